/*
 * Keeps the app's settings in one private preferences file, including connection modes, locale,
 * device and plant flags, database version strings, and JSON-serialized containers. Public
 * accessors resolve a key from a string resource, append the plant path for per-plant values, and
 * pass it to the private typed helpers. Each typed helper throws IllegalStateException while prefs
 * is unset, and each write goes through apply(). Most accessors are static synchronized, so they
 * share the class lock. migrateOldDataToDataForPlant copies each bare key onto its plant-suffixed
 * key, and gains are copied into the default preferences file.
 */
package com.pelmeto.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.pelmeto.Pelmeto;
import com.pelmeto.R;
import com.pelmeto.home.HomeActivity;
import com.pelmeto.inbox.ComposeMessageActivity;
import com.pelmeto.linphone.LinphoneManager;
import com.pelmeto.persist.HistoryEventPIContainer;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.util.multiplant.MultiPlantContainer;
import com.pelmeto.view.ConnectionType;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;

import org.linphone.core.LinphoneCore;

/**
 * Static access point for one private SharedPreferences file, PelmetoPrefs. init() must run once
 * before any read or write. Per-plant values use the base key plus plant.referencePathForDB().
 * With a null plant, getters read the bare base key, while putters always need a non-null plant.
 */
public class PreferenceUtil {

    /**
     * Returned by getVmLevel when no level has been stored.
     */
    public static final int DEFAULT_VM_LEVEL = 100;
    private static final String TAG = PreferenceUtil.class.getSimpleName();
    private static final String PREF_FILE = "PelmetoPrefs";
    /**
     * Null until init() runs. Every typed helper below checks it before touching storage.
     */
    private static SharedPreferences prefs;

    /**
     * Synchronized so two racing callers cannot both pass the null check. A second call throws
     * instead of replacing the instance. Pelmeto.getAppContext() must already return a context
     * here.
     */
    public static synchronized void init() {
        if (prefs != null)
            throw new IllegalStateException(TAG + " already initialized");

        prefs = Pelmeto.getAppContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        Log.i(TAG, "Initialization successful");
    }

    /**
     * Registers on the underlying preferences object without the init check, so a call before
     * init() fails with NullPointerException. SharedPreferences keeps listeners only weakly, so
     * the caller must hold its own reference.
     */
    public static void addPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public static void removePreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Wipes only PelmetoPrefs. Gains copied into the default shared preferences by
     * setGainsForMigrationToMultiPlant are kept. apply() writes asynchronously.
     */
    public static void clearAll() {
        prefs.edit().clear().apply();
    }

    /**
     * Returns 0 when no mode has been stored yet.
     */
    public static synchronized int getLastConnectionMode() {
        return getIntPreference(R.string.pref_key_last_connection_mode, 0);
    }

    /**
     * The switch only picks a log message. Any int is stored, including values that match neither
     * constant.
     */
    public static synchronized void setLastConnectionMode(int mode) {
        switch (mode) {
            case ConnectionType.Home:
                UtilityKt.logdebug(TAG, "setLastConnectionMode -> HOME");
                break;
            case ConnectionType.Cloud:
                UtilityKt.logdebug(TAG, "setLastConnectionMode -> CLOUD");
                break;
            default:
                UtilityKt.logdebug(TAG, "setLastConnectionMode -> UNKNOWN");
                break;
        }
        putIntPreference(R.string.pref_key_last_connection_mode, mode);
    }

    public static synchronized int getRegisterConnectionMode() {
        // Falls back to the last connection mode when no register mode is stored. Until
        // setRegisterConnectionMode is called, this value follows setLastConnectionMode. After
        // that call, the two values are independent.
        return getIntPreference(R.string.pref_key_use_connection_mode, getLastConnectionMode());
    }

    public static synchronized void setRegisterConnectionMode(int mode) {
        switch (mode) {
            case ConnectionType.Home:
                UtilityKt.logdebug(TAG, "setRegisterConnectionMode -> HOME");
                break;
            case ConnectionType.Cloud:
                UtilityKt.logdebug(TAG, "setRegisterConnectionMode -> CLOUD");
                break;
            default:
                UtilityKt.logdebug(TAG, "setRegisterConnectionMode -> UNKNOWN");
                break;
        }
        putIntPreference(R.string.pref_key_use_connection_mode, mode);
    }

    public static synchronized boolean getUsePICGAsGateway(RegisterSipResult plant) {
        // Default false. The null-plant branch reads the bare key that migration copies from.
        return plant != null ? getBooleanPreference(getString(R.string.pref_key_use_picg_as_gateway) + plant.referencePathForDB(), false) : getBooleanPreference(getString(R.string.pref_key_use_picg_as_gateway), false);
    }

    public static synchronized void putUsePICGAsGateway(boolean usePICGAsGateway, RegisterSipResult plant) {
        // plant must be non-null, because referencePathForDB() is called on it directly.
        putBooleanPreference(getString(R.string.pref_key_use_picg_as_gateway) + plant.referencePathForDB(), usePICGAsGateway);
    }

    public static synchronized String getLastRegisterSsid(RegisterSipResult plant) {
        // "--" is the placeholder when no SSID is stored, in either branch.
        return plant != null ? getStringPreference(getString(R.string.pref_key_last_register_ssid) + plant.referencePathForDB(), "--") : getStringPreference(getString(R.string.pref_key_last_register_ssid), "--");
    }

    public static synchronized void putLastRegisterSsid(String ssid, RegisterSipResult plant) {
        // A null or empty ssid is stored as "--", so the getter cannot tell a cleared SSID from
        // one never set.
        putStringPreference(getString(R.string.pref_key_last_register_ssid) + plant.referencePathForDB(), TextUtils.isEmpty(ssid) ? "--" : ssid);
    }

    public static synchronized Set<String> getListRegisterSsid(RegisterSipResult plant) {
        // Returns the stored set instance itself when the key exists, and a fresh empty HashSet
        // otherwise. Callers must not modify the result, which is why saveSSIDList copies it.
        return plant != null ? getArrayListPreference(getString(R.string.pref_key_list_register_ssid) + plant.referencePathForDB(), new HashSet<>()) : getArrayListPreference(getString(R.string.pref_key_list_register_ssid), new HashSet<>());
    }

    private static synchronized void putListRegisterSsid(Set<String> listSsid, RegisterSipResult plant) {
        // Private. Only saveSSIDList and the migration call it.
        putArrayListPreference(getString(R.string.pref_key_list_register_ssid) + plant.referencePathForDB(), listSsid);
    }

    public static synchronized void setLocaleUpdated(boolean updated) {
        putBooleanPreference(R.string.pref_key_locale_updated, updated);
    }

    public static synchronized boolean isLocaleUpdated() {
        return getBooleanPreference(R.string.pref_key_locale_updated, false);
    }

    public static synchronized boolean isDeviceConfigured() {
        return getBooleanPreference(R.string.pref_key_device_configured, false);
    }

    public static synchronized void setDeviceConfigured(boolean setUp) {
        putBooleanPreference(R.string.pref_key_device_configured, setUp);
    }

    /**
     * Only the per-plant branch is guarded. Any exception while building the key or reading it,
     * such as ClassCastException when the key holds a non-boolean, yields false. The bare-key
     * branch lets exceptions propagate.
     */
    public static synchronized boolean isCustomBookmarksSetUpOfSpecificPlant(RegisterSipResult plant) {
        if (plant != null) {
            try {
                return getBooleanPreference(getString(R.string.pref_key_custom_bookmarks_set_up) + plant.referencePathForDB(), false);
            } catch (Exception ignored) {
                return false;
            }
        }
        return getBooleanPreference(getString(R.string.pref_key_custom_bookmarks_set_up), false);
    }

    public static synchronized void setCustomBookmarksSetUpOfSpecificPlant(boolean setUp, RegisterSipResult plant) {
        putBooleanPreference(getString(R.string.pref_key_custom_bookmarks_set_up) + plant.referencePathForDB(), setUp);
    }

    public static synchronized void setDeviceSilentOfSpecificPlant(boolean isDeviceSilent, RegisterSipResult plant) {
        putBooleanPreference(getString(R.string.pref_key_device_silent) + plant.referencePathForDB(), isDeviceSilent);
    }

    public static synchronized boolean isDeviceSilentOfSpecificPlant(RegisterSipResult plant) {
        // The null branch uses the resource-id overload, which resolves to the same bare key as
        // the string overload.
        return plant != null ? getBooleanPreference(getString(R.string.pref_key_device_silent) + plant.referencePathForDB(), false) : getBooleanPreference(R.string.pref_key_device_silent, false);
    }

    public static synchronized String getCurrentApplicationLocale() {
        // When nothing is stored, the default comes from the pref_app_language_default string
        // resource.
        return getStringPreference(R.string.pref_key_app_language, getString(R.string.pref_app_language_default));
    }

    public static synchronized void setCurrentApplicationLocale(String currentApplicationLocale) {
        putStringPreference(R.string.pref_key_app_language, currentApplicationLocale);
    }

    public static synchronized String getDeviceName() {
        // Returns null, not an empty string, when no name was ever set.
        return getStringPreference(R.string.pref_key_device_name, null);
    }

    public static synchronized void setDeviceName(String name) {
        putStringPreference(R.string.pref_key_device_name, name);
    }

    public static synchronized String getCurrentApplicationLocaleName() {
        return getStringPreference(R.string.pref_key_app_language_name, getString(R.string.pref_app_language_default));
    }

    public static synchronized void setCurrentApplicationLocaleName(String currentApplicationLocaleName) {
        putStringPreference(R.string.pref_key_app_language_name, currentApplicationLocaleName);
    }

    public static synchronized void setTokenFromInitStatusReply(String token) {
        putStringPreference(R.string.pref_key_token_from_init_status_reply, token);
    }

    /**
     * Not synchronized, unlike the setter. Returns an empty string when unset.
     */
    public static String getTokenFromInitStatusReply() {
        return getStringPreference(R.string.pref_key_token_from_init_status_reply, "");
    }

    public static synchronized String getRubricaDbVersionOfSpecificPlant(RegisterSipResult plant) {
        return plant != null ? getStringPreference(getString(R.string.pref_key_rubrica_version) + plant.referencePathForDB(), "") : getStringPreference(getString(R.string.pref_key_rubrica_version), "");
    }

    public static synchronized void putRubricaDbVersionOfSpecificPlant(String newVersion, RegisterSipResult plant) {
        putStringPreference(getString(R.string.pref_key_rubrica_version) + plant.referencePathForDB(), newVersion);
    }

    public static synchronized MultiPlantContainer getMultiPlantContainer() {
        // Null when nothing is stored. Otherwise, parsing is delegated to
        // MultiPlantContainer.Companion.retrieveFromString.
        String multiPlantContainerAsJson = getStringPreference(R.string.pref_key_multi_plant_container, null);

        if (multiPlantContainerAsJson != null) {
            return MultiPlantContainer.Companion.retrieveFromString(multiPlantContainerAsJson);
        }

        return null;
    }

    public static synchronized void setMultiPlantContainer(MultiPlantContainer multiPlantContainer) {
        // Gson turns a null container into the text "null", which is then stored as a non-null
        // string.
        putStringPreference(R.string.pref_key_multi_plant_container, new Gson().toJson(multiPlantContainer));
    }

    public static synchronized String getRingtone() {
        // When no ringtone is stored, the default comes from the pref_default_ringtone string
        // resource.
        return getStringPreference(R.string.pref_key_ringtone, getString(R.string.pref_default_ringtone));
    }

    public static synchronized void putRingtone(String ringtonePath) {
        putStringPreference(R.string.pref_key_ringtone, ringtonePath);
    }

    public static synchronized String getVoicemailDbVersionOfSpecificPlant(RegisterSipResult plant) {
        return plant != null ? getStringPreference(getString(R.string.pref_key_voicemail_version) + plant.referencePathForDB(), "") : getStringPreference(getString(R.string.pref_key_voicemail_version), "");
    }

    public static synchronized void putVoicemailDbVersionOfSpecificPlant(String newVersion, RegisterSipResult plant) {
        putStringPreference(getString(R.string.pref_key_voicemail_version) + plant.referencePathForDB(), newVersion);
    }

    /**
     * Writers: apply() updates the in-memory map at once, so a following read sees the value. The
     * disk write happens asynchronously.
     */
    private static synchronized void putBooleanPreference(int resourceId, boolean value) {
        if (prefs == null)
            throw new IllegalStateException(TAG + " not initialized. Did you call init() first?");

        prefs.edit().putBoolean(getString(resourceId), value).apply();
    }

    /**
     * String-key overload, used wherever a plant path or regId is appended to the base key.
     */
    private static synchronized void putBooleanPreference(String key, boolean value) {
        if (prefs == null)
            throw new IllegalStateException(TAG + " not initialized. Did you call init() first?");

        prefs.edit().putBoolean(key, value).apply();
    }

    private static synchronized void putIntPreference(int resourceId, int value) {
        if (prefs == null)
            throw new IllegalStateException(TAG + " not initialized. Did you call init() first?");

        prefs.edit().putInt(getString(resourceId), value).apply();
    }

    private static synchronized void putStringPreference(int resourceId, String value) {
        if (prefs == null)
            throw new IllegalStateException(TAG + " not initialized. Did you call init() first?");

        prefs.edit().putString(getString(resourceId), value).apply();
    }

    private static synchronized void putStringPreference(String key, String value) {
        if (prefs == null)
            throw new IllegalStateException(TAG + " not initialized. Did you call init() first?");

        prefs.edit().putString(key, value).apply();
    }

    private static synchronized void putArrayListPreference(int resourceId, Set<String> listToSave) {
        if (prefs == null)
            throw new IllegalStateException(TAG + " not initialized. Did you call init() first?");

        prefs.edit().putStringSet(getString(resourceId), listToSave).apply();
    }

    /**
     * putStringSet stores the given set. Callers pass a fresh copy, as saveSSIDList does.
     */
    private static synchronized void putArrayListPreference(String key, Set<String> listToSave) {
        if (prefs == null)
            throw new IllegalStateException(TAG + " not initialized. Did you call init() first?");

        prefs.edit().putStringSet(key, listToSave).apply();
    }

    /**
     * Readers: getBoolean, getInt, getString and getStringSet throw ClassCastException if the key
     * holds a value of another type.
     */
    private static synchronized boolean getBooleanPreference(int resourceId, boolean defaultValue) {
        if (prefs == null)
            throw new IllegalStateException(TAG + " not initialized. Did you call init() first?");

        return prefs.getBoolean(getString(resourceId), defaultValue);
    }

    private static synchronized boolean getBooleanPreference(String key, boolean defaultValue) {
        if (prefs == null)
            throw new IllegalStateException(TAG + " not initialized. Did you call init() first?");

        return prefs.getBoolean(key, defaultValue);
    }

    private static synchronized int getIntPreference(int resourceId, int defaultValue) {
        if (prefs == null)
            throw new IllegalStateException(TAG + " not initialized. Did you call init() first?");

        return prefs.getInt(getString(resourceId), defaultValue);
    }

    private static synchronized String getStringPreference(int resourceId, String defaultValue) {
        if (prefs == null)
            throw new IllegalStateException(TAG + " not initialized. Did you call init() first?");

        return prefs.getString(getString(resourceId), defaultValue);
    }

    private static synchronized String getStringPreference(String key, String defaultValue) {
        if (prefs == null)
            throw new IllegalStateException(TAG + " not initialized. Did you call init() first?");

        return prefs.getString(key, defaultValue);
    }

    private static synchronized Set<String> getArrayListPreference(int resourceId, Set<String> defaultValues) {
        if (prefs == null)
            throw new IllegalStateException(TAG + " not initialized. Did you call init() first?");

        return prefs.getStringSet(getString(resourceId), defaultValues);
    }

    /**
     * getStringSet returns the stored instance, not a copy, whenever the key exists.
     */
    private static synchronized Set<String> getArrayListPreference(String key, Set<String> defaultValues) {
        if (prefs == null)
            throw new IllegalStateException(TAG + " not initialized. Did you call init() first?");

        return prefs.getStringSet(key, defaultValues);
    }

    /**
     * Keys are the text of string resources, resolved through the app context on every call.
     * Changing a key resource's text orphans values already stored under the old text.
     */
    private static String getString(int stringResId) {
        return Pelmeto.getAppContext().getString(stringResId);
    }

    /**
     * Defaults to true, unlike most flags, so a plant with nothing stored counts as cloud-capable.
     * Not synchronized.
     */
    public static boolean isCloudModeAvailable(RegisterSipResult plant) {
        return plant != null ? getBooleanPreference(getString(R.string.pref_key_cloud_connectivity_available) + plant.referencePathForDB(), true) : getBooleanPreference(getString(R.string.pref_key_cloud_connectivity_available), true);
    }

    public static void setCloudModeAvailable(boolean cloudModeAvailable, RegisterSipResult plant) {
        putBooleanPreference(getString(R.string.pref_key_cloud_connectivity_available) + plant.referencePathForDB(), cloudModeAvailable);
    }

    public static boolean isFlexiApp() {
        return getBooleanPreference(R.string.pref_key_app_is_flexi, false);
    }

    public static void setFlexiApp(boolean flexiApp) {
        putBooleanPreference(R.string.pref_key_app_is_flexi, flexiApp);
    }

    /**
     * Both branches sit inside the try, so any failure, including a null-plant read, returns
     * false.
     */
    public static boolean is2FiliOfSpecificPlant(RegisterSipResult plant) {
        try {
            return plant != null ? getBooleanPreference(getString(R.string.pref_key_is_2fili) + plant.referencePathForDB(), false) : getBooleanPreference(getString(R.string.pref_key_is_2fili), false);
        } catch (Exception ignored) {
            return false;
        }
    }

    public static void setIs2FiliOfSpecificPlant(boolean is2Fili, RegisterSipResult plant) {
        putBooleanPreference(getString(R.string.pref_key_is_2fili) + plant.referencePathForDB(), is2Fili);
    }

    public static boolean isDownlaoderFirstSetupFinished() {
        return getBooleanPreference(R.string.pref_key_is_downloader_finished, false);
    }

    public static void setDownloaderFirstSetupFinished(boolean finished) {
        putBooleanPreference(R.string.pref_key_is_downloader_finished, finished);
    }

    public static void setLastConnectedRegisterSipResult(RegisterSipResult registerSipResult) {
        // describeContents() is evaluated once for the log and again for the stored value.
        // getLastConnectedRegisterSipResult returns that stored string as is.
        UtilityKt.logdebug(TAG, "setLastConnectedRegisterSipResult -> " + RegisterSipResult.describeContents(registerSipResult));

        putStringPreference(R.string.pref_key_backup_register_sip_result, RegisterSipResult.describeContents(registerSipResult));
    }

    public static String getLastConnectedRegisterSipResult() {
        // Returns null when nothing was ever stored.
        return getStringPreference(R.string.pref_key_backup_register_sip_result, null);
    }

    public static void setGUICurrentVoipCallId(String voipGuiCurrentCallId) {
        Log.d(TAG, "setGUICurrentVoipCallId " + voipGuiCurrentCallId);
        // Stored unconditionally. getGUICurrentVoipCallId hides the value again when no call is
        // active.
        putStringPreference(R.string.pref_key_current_gui_call_id, voipGuiCurrentCallId);
    }

    /**
     * Adds ssid to the plant's set and writes only when it is new. With a null plant, the read
     * uses the bare key, but a new ssid then fails in putListRegisterSsid on the null plant.
     */
    public static void saveSSIDList(String ssid, RegisterSipResult plant) {
        // Work on a copy: the set returned by SharedPreferences must not be modified
        Set<String> listSSID = new HashSet<>(getListRegisterSsid(plant));
        // Skips the write when the SSID is already known. This avoids a redundant apply() and
        // change-listener callbacks.
        if(!listSSID.contains(ssid)) {
            listSSID.add(ssid);
            putListRegisterSsid(listSSID, plant);
            Log.d(TAG, "Save new SSID List");
        } else {
            Log.d(TAG, "No Save new SSID List ");
        }
    }

    public static String getGUICurrentVoipCallId() {
        // Returns the stored call id only while the Linphone core reports a call in progress. A
        // leftover id from a finished call is hidden without clearing it. A missing manager or
        // core, or any exception, yields an empty string.
        try {
            LinphoneManager linphoneManager = LinphoneManager.getInstance();
            if(linphoneManager == null) {
                return "";
            }
            LinphoneCore linphoneCore = linphoneManager.getLinphoneCore();
            if(linphoneCore == null) {
                return "";
            }
            // The stored id is read after the in-call check, and the check alone decides what is
            // returned. For example, with "42" stored and no active call, the result is "".
            boolean isThereACallInProgress = linphoneCore.isIncall();
            String backupNumberValue = getStringPreference(R.string.pref_key_current_gui_call_id, "");
            return isThereACallInProgress ? backupNumberValue : "";
        } catch (Exception ex) {
            UtilityKt.logdebug(TAG, Log.getStackTraceString(ex));
        }
        return "";
    }

    public static synchronized boolean isUpdateBookmarksNecessary(RegisterSipResult plant) {
        // Default false, in both the per-plant and the bare-key branch.
        return plant != null ? getBooleanPreference(getString(R.string.pref_key_update_bookmarks_needed) + plant.referencePathForDB(), false) : getBooleanPreference(getString(R.string.pref_key_update_bookmarks_needed), false);
    }

    public static synchronized void setUpdateBookmarksNecessary(boolean necessary, RegisterSipResult plant) {
        putBooleanPreference(getString(R.string.pref_key_update_bookmarks_needed) + plant.referencePathForDB(), necessary);
    }

    /**
     * Stored as given, with no clamping to a range.
     */
    public static void setVMLevel(int volumeLevel) {
        UtilityKt.logdebug(TAG, "setVmLevel " + volumeLevel);
        putIntPreference(R.string.pref_key_vm_level, volumeLevel);
    }

    public static int getVmLevel() {
        // Returns DEFAULT_VM_LEVEL (100) when no level is stored.
        return getIntPreference(R.string.pref_key_vm_level, DEFAULT_VM_LEVEL);
    }

    public static void setSipMagic(String sipMagic) {
        putStringPreference(R.string.pref_key_sip_register_magic, sipMagic);
    }

    public static String getSipMagic() {
        return getStringPreference(R.string.pref_key_sip_register_magic, "");
    }

    public static void setSyncFailedOnce(boolean failedOnce) {
        putBooleanPreference(R.string.pref_key_sip_failed_once_during_sync, failedOnce);
    }

    public static boolean getSyncFailedOnce() {
        return getBooleanPreference(R.string.pref_key_sip_failed_once_during_sync, false);
    }

    public static void setChangeMode(boolean changeMode) {
        putBooleanPreference(R.string.pref_key_change_mode, changeMode);
    }

    public static boolean getChangeMode() {
        return getBooleanPreference(R.string.pref_key_change_mode, false);
    }

    public static HistoryEventPIContainer getHistoryEventPIContainer() {

        // A missing key yields a new empty container instead of null. A stored value is parsed by
        // Gson into HistoryEventPIContainer.
        String containerAsJson = getStringPreference(R.string.pref_key_history_event_pi, null);

        if (containerAsJson != null) {
            return new Gson().fromJson(containerAsJson, HistoryEventPIContainer.class);
        }

        return new HistoryEventPIContainer();
    }

    public static void saveHistoryEventPIContainer(HistoryEventPIContainer container) {
        putStringPreference(R.string.pref_key_history_event_pi, new Gson().toJson(container));
    }

    public static void setStateOfHomeActivity(HomeActivity.HomeActivityState homeActivityState) {
        // Stores the enum constant's name(). A null state throws here.
        putStringPreference(R.string.pref_key_state_home_activity, homeActivityState.name());
    }

    /**
     * Only the exact BACKGROUND name maps to BACKGROUND, and a missing key defaults to it. Any
     * other stored text, such as "FOREGROUND" or an unknown string, maps to FOREGROUND.
     */
    public static HomeActivity.HomeActivityState getStateOfHomeActivity() {

        String backgroundValue = HomeActivity.HomeActivityState.BACKGROUND.name();
        String currentState = getStringPreference(R.string.pref_key_state_home_activity, backgroundValue);

        if (currentState.equals(backgroundValue)) {
            return HomeActivity.HomeActivityState.BACKGROUND;
        } else {
            return HomeActivity.HomeActivityState.FOREGROUND;
        }
    }

    public static void setStateOfComposeMessageActivity(ComposeMessageActivity.ComposeMessageActivityState homeActivityState) {
        // Stores the enum constant's name(), mirroring setStateOfHomeActivity.
        putStringPreference(R.string.pref_key_state_compose_message_activity, homeActivityState.name());
    }

    /**
     * Same mapping as getStateOfHomeActivity: BACKGROUND only for an exact name match or a missing
     * key, FOREGROUND for anything else.
     */
    public static ComposeMessageActivity.ComposeMessageActivityState getStateOfComposeMessageActivity() {

        String backgroundValue = ComposeMessageActivity.ComposeMessageActivityState.BACKGROUND.name();
        String currentState = getStringPreference(R.string.pref_key_state_compose_message_activity, backgroundValue);

        if (currentState.equals(backgroundValue)) {
            return ComposeMessageActivity.ComposeMessageActivityState.BACKGROUND;
        } else {
            return ComposeMessageActivity.ComposeMessageActivityState.FOREGROUND;
        }
    }

    /**
     * Copies the global gains from the default shared preferences, not PelmetoPrefs, into keys
     * suffixed with the plant path. Nothing happens if there is no app context.
     */
    private static void setGainsForMigrationToMultiPlant(RegisterSipResult plant) {

        // Returns without writing when there is no application context.
        Context context = Pelmeto.getAppContext();

        if (context != null) {

            SharedPreferences mDefaultPref = PreferenceManager.getDefaultSharedPreferences(context);
            // Missing global gains default to 0.0, except playGain as chosen below.
            float micGain = mDefaultPref.getFloat("micGain", 0.0f);
            float playGain;

            // The branch uses the plant's own is2Fili(), not the stored preference. For example,
            // with no global playGain saved and is2Fili() true, 5.0 is written under "playGain"
            // plus the plant path.
            if (plant.is2Fili()) {
                playGain = mDefaultPref.getFloat("playGain", 5.0f);
            } else {
                playGain = mDefaultPref.getFloat("playGain", 0.0f);
            }

            // Keys are raw literals rather than resources. Both gains go through one editor, so
            // they are applied together.
            mDefaultPref.edit()
                    .putFloat("micGain" + plant.referencePathForDB(), micGain)
                    .putFloat("playGain" + plant.referencePathForDB(), playGain)
                    .apply();
        }

    }

    public static boolean mustShowInformationActivity(String regId) {
        // The key is suffixed with regId rather than a plant path. It defaults to true, so the
        // activity shows until disabled for that regId.
        return getBooleanPreference(getString(R.string.pref_key_must_show_information_activity) + regId, true);
    }

    public static void disableMustShowInformationActivity(String regId) {
        // Only ever writes false. Within this class, only clearAll removes the flag again.
        putBooleanPreference(getString(R.string.pref_key_must_show_information_activity) + regId, false);
    }

    /**
     * Each step reads the bare, plant-less key and writes its value under the plant-suffixed key.
     * plant must be non-null. Unset bare keys copy their defaults: for example, the SSID becomes
     * "--" and cloud availability becomes true. Bare keys are left in place, so calling this again
     * overwrites any later per-plant changes.
     */
    public static void migrateOldDataToDataForPlant(RegisterSipResult plant) {

        // Because is2FiliOfSpecificPlant swallows exceptions, a mistyped bare value migrates as
        // false rather than failing the migration.
        setIs2FiliOfSpecificPlant(is2FiliOfSpecificPlant(null), plant);

        putVoicemailDbVersionOfSpecificPlant(getVoicemailDbVersionOfSpecificPlant(null), plant);

        putRubricaDbVersionOfSpecificPlant(getRubricaDbVersionOfSpecificPlant(null), plant);

        setDeviceSilentOfSpecificPlant(isDeviceSilentOfSpecificPlant(null), plant);

        setCustomBookmarksSetUpOfSpecificPlant(isCustomBookmarksSetUpOfSpecificPlant(null), plant);

        putUsePICGAsGateway(getUsePICGAsGateway(null), plant);

        putLastRegisterSsid(getLastRegisterSsid(null), plant);

        // Passes the set returned by getStringSet straight to putStringSet, and it is not modified
        // in between.
        putListRegisterSsid(getListRegisterSsid(null), plant);

        setCloudModeAvailable(isCloudModeAvailable(null), plant);

        setUpdateBookmarksNecessary(isUpdateBookmarksNecessary(null), plant);

        // Runs last and writes to the default preferences file, not PelmetoPrefs.
        setGainsForMigrationToMultiPlant(plant);

    }

}
