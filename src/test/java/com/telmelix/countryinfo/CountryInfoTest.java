/*
 * Checks the order in which CountryInfo tries its sources: the default time zone's region, then
 * the network country, then the SIM country, then the locale. Each test sets the zone and the
 * telephony values on the application context. The zone is process-wide, so it is restored after
 * every test.
 */
package com.telmelix.countryinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.icu.util.TimeZone;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CountryInfoTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private final TimeZone defaultZone = TimeZone.getDefault();

  @After
  public void restoreZone() {
    TimeZone.setDefault(defaultZone);
  }

  private void telephony(String network, String sim) {
    TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
    shadowOf(telephony).setNetworkCountryIso(network);
    shadowOf(telephony).setSimCountryIso(sim);
  }

  @Test
  public void timeZoneRegionComesFirst() {
    // Paris has the region FR, which wins over the network and SIM values.
    TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
    telephony("de", "it");
    assertEquals("FR", CountryInfo.getCountryCode(context));
    assertEquals("France", CountryInfo.getCountryDisplayName(context));
  }

  @Test
  @Config(qualifiers = "es-rMX")
  public void withoutARegionTheNetworkThenTheSimThenTheLocaleAnswer() {
    // A fixed offset has no region, so the network answers. An empty network counts as none and
    // the SIM answers, and with neither the es-MX locale gives MX.
    TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
    telephony("de", "it");
    assertEquals("DE", CountryInfo.getCountryCode(context));
    telephony("", "it");
    assertEquals("IT", CountryInfo.getCountryCode(context));
    telephony(null, null);
    assertEquals("MX", CountryInfo.getCountryCode(context));

    // UTC has no region either.
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    telephony("de", "it");
    assertEquals("DE", CountryInfo.getCountryCode(context));
  }

  @Test
  @Config(qualifiers = "en")
  public void noCountryAnywhereGivesAnEmptyName() {
    TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
    telephony(null, null);
    assertEquals("", CountryInfo.getCountryDisplayName(context));
  }
}
