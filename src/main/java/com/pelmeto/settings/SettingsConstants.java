/*
 * Holds the log tag that settings classes pass to Log calls.
 */
package com.pelmeto.settings;

public class SettingsConstants {

    static final String TAG = "Settings";
}
