/*
 * Static helpers that read strings, colors, booleans, bitmaps, drawables and raw streams from the
 * application's resources, and copy a raw resource into the app's private files. One Resources
 * instance is taken from the application context when the class is loaded and shared by most
 * lookups, while getColor and getDrawable also ask the context for color handling or the theme on
 * each call. copyFileIfNotExists checks a path and hands only its file name to copyFromPackage,
 * which streams the raw resource into a private file.
 */
package com.pelmeto.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.pelmeto.Pelmeto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourcesUtil {

    /**
     * Read in the static initialiser, so the first use of any member of this class needs
     * Pelmeto.getAppContext() to return a context already.
     */
    private static final Resources resources = Pelmeto.getAppContext().getResources();


    public static String getString(int id) {
        return resources.getString(id);
    }

    public static String[] getStringArray(int id) {
        return resources.getStringArray(id);
    }

    public static int getColor(int id) {
        return ContextCompat.getColor(Pelmeto.getAppContext(), id);
    }

    public static boolean getBoolean(int id) {
        return resources.getBoolean(id);
    }

    public static Bitmap getBitmap(int id) {
        return BitmapFactory.decodeResource(resources, id);
    }

    public static InputStream openRawResource(int id) {
        return resources.openRawResource(id);
    }

    /**
     * Copies in chunks of up to 8048 bytes, writing only the count each read returned, so a short
     * last chunk is not padded; target is a file name in the app's private files directory, and
     * MODE_PRIVATE replaces any existing file of that name.
     */
    public static void copyFromPackage(int resourceId, String target) throws IOException {
        try (FileOutputStream lOutputStream = Pelmeto.getAppContext().openFileOutput(target, Context.MODE_PRIVATE);
             InputStream lInputStream = openRawResource(resourceId)) {
            int readByte;
            byte[] buff = new byte[8048];
            while ((readByte = lInputStream.read(buff)) != -1) {
                lOutputStream.write(buff, 0, readByte);
            }
            lOutputStream.flush();
            lOutputStream.close();
            lInputStream.close();
        }
    }

    /**
     * The existence check uses target as a full path, but only its last name component is passed
     * on; for example target "/data/x/files/ring.wav" checks that path and copies to "ring.wav" in
     * the private files directory.
     */
    public static void copyFileIfNotExists(int resourceId, String target) throws IOException {
        File lToCopy = new File(target);
        if (!lToCopy.exists()) {
            copyFromPackage(resourceId, lToCopy.getName());
        }
    }

    public static Drawable getDrawable(int resId) {
        // The themed overload is used from Lollipop on; older versions fall back to the unthemed
        // call.
        return DeviceUtil.islollipopOrLater() ? resources.getDrawable(resId, Pelmeto.getAppContext().getTheme()) :
                resources.getDrawable(resId);
    }


    public static int getDrawableId(String name) {
        // Resources.getIdentifier returns 0 when no drawable of that name exists in this package.
        return resources.getIdentifier(name, "drawable", Pelmeto.getAppContext().getPackageName());
    }
}
