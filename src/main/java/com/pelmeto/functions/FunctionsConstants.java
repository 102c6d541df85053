/*
 * Holds the log tag that the adapter writes its debug messages under.
 */
package com.pelmeto.functions;

public class FunctionsConstants {

    final static String TAG = "Functions";

}
