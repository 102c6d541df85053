/*
 * Turns the image picker's four callbacks into one overridable hook, onImagePicked(callback, uri),
 * which by default only logs. Single and multiple picks both reach that hook, while errors and
 * cancellation are only logged.
 */
package com.pelmeto.util;

import android.net.Uri;
import android.util.Log;

import com.aviadmini.quickimagepick.PickCallback;
import com.aviadmini.quickimagepick.PickSource;

import java.util.Iterator;
import java.util.List;

public class SimplePickCallback implements PickCallback {

    private static final String TAG = SimplePickCallback.class.getSimpleName();

    @Override
    public void onImagePicked(PickSource source, int requestId, Uri uri) {
        // Passes itself as the callback argument, so a subclass overriding the two-argument method
        // receives the picked image.
        SimplePickCallback.this.onImagePicked(SimplePickCallback.this, uri);
    }

    @Override
    public void onMultipleImagesPicked(int requestId, List<Uri> uris) {
        Log.d(TAG, "Multiple images picked");
        // Only the first picked image is handled
        Iterator<Uri> iterator = uris.iterator();
        // An empty list leads to no call at all.
        if (iterator.hasNext()) {
            SimplePickCallback.this.onImagePicked(SimplePickCallback.this, iterator.next());
        }
    }

    @Override
    public void onError(PickSource source, int requestId, String message) {
        Log.e(TAG, "Image picker error: " + message);
    }

    @Override
    public void onCancel(PickSource source, int requestId) {
        Log.d(TAG, "Image picker canceled");
    }

    /**
     * Default only logs the Uri; override to act on the picked image.
     */
    public void onImagePicked(PickCallback callback, Uri uri) {
        Log.d(TAG, "Image picked: uri: " + uri);
    }
}
