package com.pelmeto.comm

import android.content.IntentFilter
import com.pelmeto.util.SyncUtil

/**
 * The intent filters of the app's runtime receivers.
 */
class IntentFilterFactory {
    companion object {

        /**
         * Every local broadcast the home screen handles while it exists.
         */
        fun getForegroundIntentFilter(): IntentFilter {
            val filter = IntentFilter()
            filter.addAction(BcastActions.ACTION_DND_STATUS)
            filter.addAction(BcastActions.ACTION_FORCE_STOP_CCTV_OR_VIDEOMESS)
            filter.addAction(BcastActions.ACTION_SHOW_BADGE_INSIDE_APP)
            filter.addAction(BcastActions.ACTION_RELOAD_PHONEBOOKS_AND_BOOKMARKS)
            filter.addAction(BcastActions.ACTION_VOICEMAIL_STATUS)
            filter.addAction(BcastActions.ACTION_FORCE_BOOTSTRAP)
            filter.addAction(BcastActions.ACTION_VOICEMAIL_FULL)
            filter.addAction(BcastActions.ACTION_NOTIFY_STATE_FOREGROUND_NOTIFICATION)
            filter.addAction(SyncUtil.ACTION_SYNC_NICKS)
            filter.addAction(SyncUtil.ACTION_SYNC_PICG_STATUS)
            return filter
        }

        /**
         * Wi-Fi radio, Wi-Fi connection and network connectivity changes.
         */
        fun getWifiIntentFilter(): IntentFilter {
            val filter = IntentFilter()
            filter.addAction(BcastActions.ACTION_WIFI_CHANGED)
            filter.addAction(BcastActions.ACTION_WIFI_STATE_CHANGED)
            filter.addAction(BcastActions.ACTION_CONNECTIVITY_CHANGE)
            return filter
        }
    }
}
