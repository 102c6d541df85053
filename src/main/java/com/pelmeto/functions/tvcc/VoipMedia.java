/*
 * Playable wrapping an integer SIP id; its value is that id in decimal, so 42 gives "42".
 */
package com.pelmeto.functions.tvcc;

public class VoipMedia implements Playable {

    private int mSipId;

    public VoipMedia(int id) {
        mSipId = id;
    }

    @Override
    public String getValue() {
        return String.valueOf(mSipId);
    }
}
