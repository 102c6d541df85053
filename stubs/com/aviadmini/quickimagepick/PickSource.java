// Stand-in for com.aviadmini.quickimagepick.PickSource (QuickImagePick v2), written from this app's
// callers: the sources a pick request offers.
package com.aviadmini.quickimagepick;

public enum PickSource {
    CAMERA,
    GALLERY
}
