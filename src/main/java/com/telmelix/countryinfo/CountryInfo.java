/*
 * Finds the device's country as an uppercase two-letter code, trying the default time zone's
 * region, then the network and SIM country from telephony, then the first configured locale; the
 * display-name method turns that code into a country name in the default locale.
 */
package com.telmelix.countryinfo;

import android.content.Context;
import android.icu.util.TimeZone;
import android.os.LocaleList;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class CountryInfo
{
    public static String getCountryCode( Context ctx )
    {
        try {
            // The time-zone region is tried first; a region that is no country (UTC's "001") and
            // any exception here fall through to telephony.
            String region = TimeZone.getRegion(TimeZone.getDefault().getID());
            if (region != null && region.length() == 2) return region.toUpperCase(Locale.ROOT);
        } catch (Exception ignored) {}

        // A null TelephonyManager, as on devices without telephony, skips straight to the locale
        // fallback.
        TelephonyManager telephonyManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            String countryCode = telephonyManager.getNetworkCountryIso();
            if (countryCode != null && !countryCode.isEmpty()) return countryCode.toUpperCase(Locale.ROOT);

            countryCode = telephonyManager.getSimCountryIso();
            if (countryCode != null && !countryCode.isEmpty()) return countryCode.toUpperCase(Locale.ROOT);
        }

        final LocaleList locales = ctx.getResources().getConfiguration().getLocales();
        final Locale locale = locales.isEmpty() ? Locale.getDefault() : locales.get(0);
        final String code = locale.getCountry();
        // Never returns null, which lets getCountryDisplayName call isEmpty on the result
        // directly.
        return code == null ? "" : code.toUpperCase(Locale.ROOT);
    }

    public static String getCountryDisplayName( Context ctx )
    {
        final String code = getCountryCode(ctx);
        if (code.isEmpty()) return "";
        // A locale with no language and only this country, e.g. "FR", gives that country's name in
        // the default display locale.
        return new Locale("", code).getDisplayCountry();
    }
}
