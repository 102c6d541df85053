/*
 * Shared log tag, database file names with their backup names, and a persistence key.
 */
package com.pelmeto.home;

public class PelmetoConstants
{
    static final String TAG = "Home";
    public  static final String RUBRICA_DB_FILENAME = "rubrica.db";
    /**
     * Backup names append ".bak", giving "rubrica.db.bak".
     */
    public  static final String RUBRICA_DB_FILENAME_BACKUP = RUBRICA_DB_FILENAME + ".bak";
    public  static final String MAILBOX_DB_FILENAME = "mailbox.db";
    public  static final String MAILBOX_DB_FILENAME_BACKUP = MAILBOX_DB_FILENAME + ".bak";
    public static final String PERSISTENCE_COVER_KEY = "Pelmeto$$Home$$CoverKey";
}
