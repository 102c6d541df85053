// Stand-in for com.aviadmini.quickimagepick.PickCallback (QuickImagePick v2), written from this
// app's implementer util/SimplePickCallback: what QiPick.handleActivityResult reports.
package com.aviadmini.quickimagepick;

import android.net.Uri;

import java.util.List;

public interface PickCallback {

    void onImagePicked(PickSource source, int requestId, Uri uri);

    void onMultipleImagesPicked(int requestId, List<Uri> uris);

    void onError(PickSource source, int requestId, String message);

    /** source is null when the chooser itself was dismissed. */
    void onCancel(PickSource source, int requestId);
}
