/*
 * Declares eight public int constants in a final class with no methods or state; the shown code
 * gives the values no meaning and never reads them.
 */
package com.google.crypto.tink.uu.xticcxodhizzecdgdcgfgdx;

public final class lyvmssmvbjmymmawwlvvjamlljblu {
  public static final int ABJWHPWQHQ = 1378722234;
  public static final int GVCAYZVUDH = 1255297305;
  public static final int HVGQPNBABC = 2145096064;
  public static final int IRRIUTUMIZ = -1180158158;
  public static final int PRHGOWHNIZ = -1456432804;
  public static final int SBFGESBZQJ = 326155660;
  public static final int SGNYMZXSIN = -575040458;
  public static final int WCLQZXPCNZ = 1332846793;
}
