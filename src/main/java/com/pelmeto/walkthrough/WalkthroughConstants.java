package com.pelmeto.walkthrough;

public class WalkthroughConstants {

    /**
     * Log tag shared by the wizard steps, separate from the activity's own TAG.
     */
    static final String TAG = "Wizard";

    /**
     * key of the SIP registration argument
     */
    static final String ARG_SIP_REGISTRATION = "Walkthrough#SIPRegistrar";
}
