package com.pelmeto;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * Builds the intents that let the user change the battery optimization exemption of the app.
 */
public class PowerSaverHelper {

    /**
     * For an app already exempt, and alsoWhenWhiteListed set, the battery optimization list of
     * the system settings (there the exemption can be taken back); otherwise the request to
     * exempt packageName. Null below M, where there is no such setting.
     */
    public static Intent prepareIntentForWhiteListingOfBatteryOptimization(Context context, String packageName, boolean alsoWhenWhiteListed) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean whiteListed = pm != null && pm.isIgnoringBatteryOptimizations(packageName);

        if (whiteListed && alsoWhenWhiteListed) {
            return new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        }
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + packageName));
        return intent;
    }
}
