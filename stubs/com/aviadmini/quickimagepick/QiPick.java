// Stand-in for com.aviadmini.quickimagepick.QiPick (QuickImagePick v2), written from this app's
// callers (HomeFragment, FunctionDetailsFragment, TVCCCarouselDetailFragment): in(Fragment) starts a
// pick request that opens the camera or gallery pick intent, and handleActivityResult hands the
// picked Uri to a PickCallback.
package com.aviadmini.quickimagepick;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public final class QiPick {

    /** The request code of every pick; fragments allow only the lower 16 bits. */
    static final int REQUEST_CODE = 0x5A1;

    private static final String PREFS = "quickimagepick";
    private static final String KEY_CAMERA_URI = "camera_uri";

    private QiPick() {
    }

    public static PickRequest in(Fragment fragment) {
        return new PickRequest(fragment);
    }

    public static boolean handleActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data,
                                               PickCallback callback) {
        return handleActivityResult(fragment.requireContext(), requestCode, resultCode, data, callback);
    }

    /**
     * Returns false for a result that is not a pick. A result carrying data came from the gallery
     * (or a camera app that answers with its output); one without data is the camera's picture,
     * written to the Uri that the request saved.
     */
    public static boolean handleActivityResult(Context context, int requestCode, int resultCode, Intent data,
                                               PickCallback callback) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String cameraUri = prefs.getString(KEY_CAMERA_URI, null);
        prefs.edit().remove(KEY_CAMERA_URI).apply();

        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel(null, requestCode);
            return true;
        }
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null && clip.getItemCount() > 1) {
            List<Uri> uris = new ArrayList<>();
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
            callback.onMultipleImagesPicked(requestCode, uris);
            return true;
        }
        Uri uri = data == null ? null : data.getData();
        if (uri != null) {
            PickSource source = uri.toString().equals(cameraUri) ? PickSource.CAMERA : PickSource.GALLERY;
            callback.onImagePicked(source, requestCode, uri);
        } else if (cameraUri != null) {
            callback.onImagePicked(PickSource.CAMERA, requestCode, Uri.parse(cameraUri));
        } else {
            callback.onError(PickSource.CAMERA, requestCode, "No picture was returned");
        }
        return true;
    }

    static void saveCameraUri(Context context, Uri uri) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_CAMERA_URI, uri.toString()).apply();
    }
}
