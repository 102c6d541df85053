/*
 * Builds the list of selectable ringtones from two parallel string-array resources and the saved
 * ringtone preference, and maps the keys "1" to "4" to sound file names from LinphoneConstants.
 * getAvailableRingtones pairs entry i of each array into one RingtoneDTO, resolves its file
 * through getRingtoneFileName, and marks as checked the entry whose key matches the saved
 * preference. The remaining getters return fixed file names for message tones and the ringback
 * sound.
 */
package com.pelmeto.util;

import com.pelmeto.R;
import com.pelmeto.linphone.LinphoneConstants;
import com.pelmeto.settings.RingtoneDTO;

import java.util.ArrayList;
import java.util.List;

public class RingtoneUtil {

    public static List<RingtoneDTO> getAvailableRingtones() {
        List<RingtoneDTO> ringtones = new ArrayList<>();
        String[] prefValues = ResourcesUtil.getStringArray(R.array.pref_ringtones);
        String[] prefTitles = ResourcesUtil.getStringArray(R.array.pref_ringtone_values);
        String checkedRingtone = PreferenceUtil.getRingtone();
        // The loop is bounded by prefTitles, so pref_ringtones needs at least as many entries or
        // reading prefValues[i] throws; the saved preference must be non-null for
        // equalsIgnoreCase.
        for (int i = 0; i < prefTitles.length; i++) {
            RingtoneDTO ringtoneDTO = new RingtoneDTO();
            String prefKey = prefValues[i];
            ringtoneDTO.setPrefKey(prefKey);
            ringtoneDTO.setTitle(prefTitles[i]);
            ringtoneDTO.setFilePath(getRingtoneFileName(prefKey));
            ringtoneDTO.setChecked(checkedRingtone.equalsIgnoreCase(prefKey));
            ringtones.add(ringtoneDTO);
        }
        return ringtones;
    }

    public static String getRingtoneFileName(String key) {
        // Unknown keys fall back to the first ringtone, so "7" gives RINGTONE_1 just as "1" does;
        // a null key throws, because switching on a String dereferences it.
        switch (key) {
            case "1":
                return LinphoneConstants.RINGTONE_1;
            case "2":
                return LinphoneConstants.RINGTONE_2;
            case "3":
                return LinphoneConstants.RINGTONE_3;
            case "4":
                return LinphoneConstants.RINGTONE_4;
            default:
                return LinphoneConstants.RINGTONE_1;
        }
    }

    public static String getMessageToneChatFilename() {
        return LinphoneConstants.MESSAGE_TONE_CHAT;
    }

    public static String getMessageToneAlertFileName() {
        return LinphoneConstants.MESSAGE_TONE_ALERT;
    }

    public static String getRingbackFileName() {
        return LinphoneConstants.RINGBACK_SOUND_FILE;
    }
}
