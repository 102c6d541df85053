/*
 * Announces the start and stop of two background syncs, for nicknames and for PICG status. It does
 * this by sending local broadcasts whose intents carry EXTRA_STARTED as true or false. Receivers
 * registered with LocalBroadcastManager for the matching action can tell the two phases apart
 * through that extra.
 */
package com.pelmeto.util

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelmeto.Pelmeto

class SyncUtil {
    companion object {

        const val SYNC_CLOUD_TIMEOUT_MILLIS = 10000L

        const val ACTION_SYNC_NICKS = "SyncAsync#Nicks"

        /**
         * The result is LocalBroadcastManager's return value, which is true when at least one
         * registered receiver matched.
         */
        fun broadcastAsyncGetNicksStarted(): Boolean {
            return broadcaster().sendBroadcast(nicknames(true))
        }

        fun broadcastAsyncGetNicksStopped(): Boolean {
            return broadcaster().sendBroadcast(nicknames(false))
        }

        private fun nicknames(started: Boolean): Intent {
            return Intent(ACTION_SYNC_NICKS)
                .putExtra(EXTRA_STARTED, started)
        }

        const val ACTION_SYNC_PICG_STATUS = "SyncAsync#PICG"

        fun broadcastAsyncGetPICGStatusStarted(): Boolean {
            return broadcaster().sendBroadcast(picgStatus(true))
        }

        fun broadcastAsyncGetPICGStatusStopped(): Boolean {
            return broadcaster().sendBroadcast(picgStatus(false))
        }

        private fun picgStatus(started: Boolean): Intent {
            return Intent(ACTION_SYNC_PICG_STATUS)
                .putExtra(EXTRA_STARTED, started)
        }

        const val EXTRA_STARTED = "SyncAsync#Started"
        /**
         * This looks up the process-wide instance on each call, using the application context.
         */
        private fun broadcaster() = LocalBroadcastManager.getInstance(Pelmeto.getAppContext())
    }
}
