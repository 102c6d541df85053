/*
 * Wraps Android broadcast sending: broadcast uses the process-local LocalBroadcastManager for the
 * application context, while broadcastCompat sends a normal system broadcast through the given
 * Context.
 */
package com.pelmeto.util

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.pelmeto.Pelmeto

class BroadcastFacility {

    companion object {

        private fun broadcaster(): LocalBroadcastManager =
            LocalBroadcastManager.getInstance(Pelmeto.getAppContext())

        fun broadcast(intent: Intent) = broadcaster().sendBroadcast(intent)

        fun broadcastCompat(intent: Intent, ctx: Context) = ctx.sendBroadcast(intent)
    }
}
