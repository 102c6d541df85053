package com.pelmeto.linphone;

import com.pelmeto.Pelmeto;

/**
 * Files the engine and the ringing code use. They are absolute paths in the app's private files
 * directory, where LinphoneManager copies the raw resources of the same names at engine start.
 */
public class LinphoneConstants {

    private static final String FILES_DIR = Pelmeto.getAppContext().getFilesDir().getAbsolutePath();

    public static final String RINGTONE_1 = FILES_DIR + "/ringtone_1.wav";
    public static final String RINGTONE_2 = FILES_DIR + "/ringtone_2.wav";
    public static final String RINGTONE_3 = FILES_DIR + "/ringtone_3.wav";
    public static final String RINGTONE_4 = FILES_DIR + "/ringtone_4.wav";
    public static final String RINGTONE_6 = FILES_DIR + "/ringtone_6.wav";
    /** Default ring sound of a chooser row: the first ringtone. */
    public static final String RING_SOUND_FILE = RINGTONE_1;
    public static final String MESSAGE_TONE_CHAT = FILES_DIR + "/msg_chat.wav";
    public static final String MESSAGE_TONE_ALERT = FILES_DIR + "/msg_alert.wav";
    public static final String RINGBACK_SOUND_FILE = FILES_DIR + "/ringback.wav";
    /** Root CA certificate for TLS (Flexi connections). */
    public static final String CERT_FILE = FILES_DIR + "/rootca.pem";
}
