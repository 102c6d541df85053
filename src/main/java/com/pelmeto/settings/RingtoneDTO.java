/*
 * A mutable item for one ringtone row. It holds the preference key saved when the row is chosen,
 * the title shown, the file played, and whether the row's radio is checked.
 */
package com.pelmeto.settings;

import com.pelmeto.linphone.LinphoneConstants;

public class RingtoneDTO {

    private String mPrefKey;
    private String mTitle;
    /**
     * If setFilePath is never called, this default is the file that gets played.
     */
    private String mFilePath = LinphoneConstants.RING_SOUND_FILE;
    /**
     * RingtoneAdapter.setChecked sets this flag to true for at most one entry in the list.
     */
    private boolean mChecked;

    public String getPrefKey() {
        return mPrefKey;
    }

    public void setPrefKey(String prefKey) {
        mPrefKey = prefKey;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }
}
