/*
 * Static helpers that read device facts through the context from Pelmeto.getAppContext(): a device
 * identifier, the tablet resource flag, platform level checks, ringer state and the version text
 * of a fixed package. getDeviceId is the main path. On Android 10 (Q) and later it first returns
 * an identifier cached in the "savedIMEI" preferences file. Otherwise it tries the telephony
 * device ID, then ANDROID_ID, then a value derived from build properties. On Q and later it stores
 * the result through saveImei, so later calls take the cached branch. imeISaved, getImeISaved and
 * saveImei share that file and its "name" key.
 */
package com.pelmeto.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.pelmeto.Pelmeto;
import com.pelmeto.R;

import java.util.Locale;
import java.util.UUID;

public class DeviceUtil {

	// ---------------------------------------------------------------------------------------------
	public static boolean isTablet() {
		// Reads a boolean resource, so the answer follows whatever resource qualifiers the system
		// selects for the current configuration.
		return ResourcesUtil.getBoolean(R.bool.isTablet);
	}

	// ---------------------------------------------------------------------------------------------
	public static String getDeviceId() {

		Context context = Pelmeto.getAppContext();
		String deviceId = null;
		// May be null; the null check below then skips the telephony call and goes straight to the
		// ANDROID_ID fallback.
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// from sharedPreferences
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// The cache is consulted only from Q on; earlier levels recompute the identifier on
			// every call.
			boolean is_imei_saved = imeISaved();
			if (is_imei_saved) {
				deviceId = getImeISaved();
				if (deviceId != null) {
					return deviceId;
				}
			}
		}

		// from getDeviceId
		try {
			// A SecurityException from this call is caught below and answered with ANDROID_ID, the
			// same fallback used for an empty result.
			deviceId = telephonyManager != null ? telephonyManager.getDeviceId() : null;
			if (TextUtils.isEmpty(deviceId)) {
				Log.w("Pelmeto", "Could not find device IMEI, using ANDROID_ID instead");
				deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		} catch (SecurityException e) {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		// Settings.Secure.getString can return null, so this last fallback guarantees a non-null
		// identifier.
		if (deviceId == null) {
			Log.e("Pelmeto", "getDeviceID() is null -> try to get from uniquePseudoID()");
			deviceId = uniquePseudoID();
		}

		// save to sharedPreferences
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// The value is cached whichever source it came from, so the next call on Q and later
			// returns it without touching telephony.
			saveImei(deviceId);
		}
		return deviceId;
	}

    /**
     * Return pseudo unique ID
     * @return ID
     */
    private static String uniquePseudoID() {
        // Concatenates "35" with thirteen terms, each a length or Build.TIME reduced modulo 10;
        // e.g. a BOARD of "msm8996" contributes 7. The value depends only on build properties, so
        // every call on the same build yields the same string.
        String devIDShort = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) +
                (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.TIME % 10) + (Build.USER.length() % 10);
        String serial = null;
        String radio = Build.getRadioVersion();
        // devices without a radio report no radio version
        UUID deviceUuid = new UUID(devIDShort.hashCode(), radio != null ? radio.hashCode() : 0);
        serial = deviceUuid.toString();
        UtilityKt.logdebug("Pelmeto", "uniquePseudoID -> " + serial);
        return serial;
    }

    public static boolean imeISaved(){
        SharedPreferences pref_name = Pelmeto.getAppContext().getSharedPreferences("savedIMEI",
                Context.MODE_PRIVATE);
        return pref_name.getString("name", null) != null;
    }

    public static String getImeISaved(){
        SharedPreferences pref_name = Pelmeto.getAppContext().getSharedPreferences("savedIMEI",
                Context.MODE_PRIVATE);
        return pref_name.getString("name", null);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk asynchronously, so a
     * following imeISaved call in the same process already sees the value.
     */
    public static void saveImei(String imei){
        SharedPreferences pref_name = Pelmeto.getAppContext().getSharedPreferences("savedIMEI",
        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref_name.edit();
        editor.putString("name", imei);
        editor.apply();
    }

	// ---------------------------------------------------------------------------------------------
	public static boolean islollipopOrLater() {
		// LOLLIPOP is API 21, M is 23 and N is 24; each check passes on that level and above.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	// ---------------------------------------------------------------------------------------------
	public static boolean isMarshmallowOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	// ---------------------------------------------------------------------------------------------
	public static boolean isNougatOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	}

    // ---------------------------------------------------------------------------------------------
    public static boolean canRing() {
        AudioManager audioManager = (AudioManager) Pelmeto.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        // Only normal mode counts; vibrate and silent both return false.
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    // ---------------------------------------------------------------------------------------------
    public static boolean canVibrate() {
        AudioManager audioManager = (AudioManager) Pelmeto.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        boolean isVibrateMode = ringerMode == AudioManager.RINGER_MODE_VIBRATE;
        // Normal mode also counts as able to vibrate, so only silent mode returns false.
        return isVibrateMode || ringerMode == AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * Reads the fixed package "com.pelmeto.videodoorip", not necessarily the running package. If it
     * is not found, only the "App version: " prefix is returned; otherwise e.g. "App version: 1.2
     * 45".
     */
    public static String getVersionNameText() {
        String versionText = "App version: ";
        try {
            PackageInfo pInfo = Pelmeto.getAppContext().getPackageManager().getPackageInfo("com.pelmeto.videodoorip", 0);
            String versionName = pInfo.versionName;
            int verCode = pInfo.versionCode;
            versionText += String.format(Locale.getDefault(), "%s %d", versionName, verCode);
        } catch (PackageManager.NameNotFoundException e) {
           e.printStackTrace();
        }

        return versionText;
    }
}
