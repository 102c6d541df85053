/*
 * Builds paths under the app's internal files directory for a RegisterSipResult and checks there
 * for "rubrica.db" (with its ".bak" companion) and "mailbox.db". copy duplicates one file into
 * another.
 */
package com.pelmeto.util;

import android.content.Context;

import com.pelmeto.Pelmeto;
import com.pelmeto.rx.RegisterSipResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
	public static boolean hasDatabaseForMultiPlant(RegisterSipResult item){
		// No separator is inserted between the value from referencePathForDB and the file name.
		File dbFile = new File(getFilesDirMultiPlant(item)+ "rubrica.db");
		File bakFile = new File(getFilesDirMultiPlant(item)+ "rubrica.db.bak");
        // Net rule: false when neither file exists; otherwise true only if every file that exists
        // is non-empty. E.g. an empty rubrica.db with no .bak gives false, while a non-empty .bak
        // alone gives true.
        boolean result = dbFile.exists() || bakFile.exists();
        boolean result_bool = result;
        if (dbFile.exists()) {
            result_bool = (!(dbFile.length() == 0));
			UtilityKt.logdebug(FileUtil.class.getSimpleName(), "hasDatabaseForMultiPlant(..) -> dbFile.exists() -> " + result_bool + " on path -> " + dbFile +" dimensionDB: ~ "+dbFile.length()+" byte");
        }
        result = result_bool;
        if (bakFile.exists()) {
            result_bool = result && (!(bakFile.length() == 0));
			UtilityKt.logdebug(FileUtil.class.getSimpleName(), "hasDatabaseForMultiPlant(..) -> bakFile.exists() -> " + result_bool + " on path -> " + bakFile +" dimensionDB: ~ "+bakFile.length()+" byte");
            result = result_bool;
        }
        UtilityKt.logdebug(FileUtil.class.getSimpleName(), "hasDatabaseForMultiPlant(..) -> return " + result);
        return result;
	}

    public static boolean hasVoicemailDatabaseForMultiPlant(RegisterSipResult item){
        File voicemailFile = new File(getFilesDirMultiPlant(item)+ "mailbox.db");
        // Unlike the rubrica check, a zero-length file counts here; it only has to exist and be
        // readable.
        return voicemailFile.exists() && voicemailFile.canRead();
    }

	public static String getFilesDirMultiPlant(RegisterSipResult item){
		return getFilesDir(Pelmeto.getAppContext())+item.referencePathForDB();
	}

    public static String getFilesDirRootOfAllFiles(){
		return getFilesDir(Pelmeto.getAppContext());
	}

	/**
	 * Returns the absolute path to the directory on the filesystem where files
	 * created with {@link Context#openFileOutput(String, int)} are stored.
	 *
	 * @param context
	 *            {@link Context}
	 * @return Directory on filesystem
	 */
	private static String getFilesDir(Context context) {
		// The trailing separator lets callers append a relative path or a file name directly.
		return context.getFilesDir() + File.separator;
	}

    /**
     * Overwrites dst if it exists. Both streams are closed by try-with-resources even when a read
     * or write throws, and the IOException reaches the caller.
     */
    public static void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop; each pass moves at most
                // 1024 bytes.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }
}
