/*
 * Holds two integer id constants, one named for the SIP result and one for the Wi-Fi result.
 */
package com.pelmeto.persist;

public class PersistenceIds {

    public static final int ID_SIP_RESULT   = 1;
    public static final int ID_WIFI_RESULT  = 2;

}
