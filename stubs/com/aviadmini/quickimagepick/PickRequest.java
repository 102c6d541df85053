// Stand-in for com.aviadmini.quickimagepick.PickRequest (QuickImagePick v2), written from this
// app's callers: collects the options of one pick and starts the chooser of camera and gallery.
// The camera writes to a cache file shared through androidx FileProvider under the authority
// <package>.qip_file_provider (the manifest declares it, with res/xml/file_provider_paths).
package com.aviadmini.quickimagepick;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PickRequest {

    private final Fragment mFragment;
    private boolean mLocalOnly;
    private String[] mMimeTypes = {"image/*"};

    PickRequest(Fragment fragment) {
        mFragment = fragment;
    }

    public PickRequest allowOnlyLocalContent(boolean localOnly) {
        mLocalOnly = localOnly;
        return this;
    }

    public PickRequest withAllowedMimeTypes(String... mimeTypes) {
        mMimeTypes = mimeTypes;
        return this;
    }

    /** Starts the chooser and returns the request code its result comes back with. */
    public int fromMultipleSources(CharSequence title, PickSource... sources) {
        Context context = mFragment.requireContext();
        List<Intent> intents = new ArrayList<>();
        for (PickSource source : sources) {
            intents.add(source == PickSource.CAMERA ? cameraIntent(context) : galleryIntent());
        }
        Intent chooser = Intent.createChooser(intents.remove(0), title);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[0]));
        mFragment.startActivityForResult(chooser, QiPick.REQUEST_CODE);
        return QiPick.REQUEST_CODE;
    }

    private Intent galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mMimeTypes.length == 1 ? mMimeTypes[0] : "image/*");
        if (mMimeTypes.length > 1) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mMimeTypes);
        }
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, mLocalOnly);
        return intent;
    }

    private Intent cameraIntent(Context context) {
        File dir = new File(context.getCacheDir(), "qip");
        dir.mkdirs();
        File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".qip_file_provider", file);
        QiPick.saveCameraUri(context, uri);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
