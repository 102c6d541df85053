/*
 * Builds the ordered rows of the settings menu. Each row is an icon drawable resource plus a title
 * and subtitle string resource. getSettings fixes the order of the rows and adds the audio row
 * only when the SIP registration result reports is2Fili.
 */
package com.pelmeto.settings;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.pelmeto.R;
import com.pelmeto.rx.RegisterSipResult;

import java.util.ArrayList;
import java.util.List;

public class SettingItemDescriptor {

    /**
     * All three fields hold resource ids. They stay 0 when a descriptor is made with the public
     * no-argument constructor and its setters are never called.
     */
    @StringRes
    private int mTitle;

    @StringRes
    private int mSubtitle;

    @DrawableRes
    private int mIconResId;

    public SettingItemDescriptor() {
    }

    private SettingItemDescriptor(@DrawableRes int iconResId, @StringRes int title, @StringRes int subtitle) {
        mIconResId = iconResId;
        mSubtitle = subtitle;
        mTitle = title;
    }

    public int getTitle() {
        return mTitle;
    }

    public void setTitle(int title) {
        mTitle = title;
    }

    public int getSubtitle() {
        return mSubtitle;
    }

    public void setSubtitle(int subtitle) {
        mSubtitle = subtitle;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public void setIconResId(int iconResId) {
        mIconResId = iconResId;
    }

    /**
     * The order is locale, account, ringtone, audio if present, then advanced. Row positions
     * therefore depend on the input: advanced is at index 4 when is2Fili() is true and at index 3
     * otherwise.
     */
    public static List<SettingItemDescriptor> getSettings(@NonNull RegisterSipResult register2FiliResult) {
        List<SettingItemDescriptor> list = new ArrayList<>();

        list.add(new SettingItemDescriptor(R.drawable.ic_setting_locale, R.string.settings_locale_title, R.string.settings_locale_subtitle));
        list.add(new SettingItemDescriptor(R.drawable.ic_gestione_account, R.string.settings_account_title, R.string.settings_account_subtitle));
        list.add(new SettingItemDescriptor(R.drawable.ic_setting_ringtone, R.string.settings_ringtone_title, R.string.settings_ringtone_subtitle));
        // The audio row uses the same icon as the ringtone row.
        if (register2FiliResult.is2Fili()) {
            list.add(new SettingItemDescriptor(R.drawable.ic_setting_ringtone, R.string.settings_audio_title, R.string.settings_audio_subtitle));
        }
        list.add(new SettingItemDescriptor(R.drawable.ic_setting_account, R.string.settings_locale_advanced, R.string.settings_locale_subtitle_advanced));

        return list;
    }

}
