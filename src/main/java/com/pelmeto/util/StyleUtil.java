package com.pelmeto.util;

import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.pelmeto.R;

public class StyleUtil {
    /**
     * From Lollipop on, gives the window a black status bar by clearing translucent status,
     * letting the window draw system bar backgrounds and setting the color; any exception is
     * logged and ignored.
     */
    public static void setDarkColorScheme(Window window) {
        try {
            if (DeviceUtil.islollipopOrLater()) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // setStatusBarColor only takes effect while this flag is set.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ResourcesUtil.getColor(R.color.black));
            }
        } catch (Exception e) {
            Log.e("StyleUtil","setDarkColorScheme(..): could not perform operation: " + e.getMessage());
        }
    }
}
