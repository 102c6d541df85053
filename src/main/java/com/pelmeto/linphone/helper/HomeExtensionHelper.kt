/*
 * Home-extension variant of MessagingHelper. Status replies are only logged and change nothing,
 * while any nickname reply routed here throws NotImplementedError.
 */
package com.pelmeto.linphone.helper

import android.util.Log

import com.pelmeto.linphone.LpSipMessenger
import com.pelmeto.rx.RegisterSipResult

class HomeExtensionHelper(messenger: LpSipMessenger) : MessagingHelper(messenger) {

    override fun handlePicgGetStatusReply(
        jsonReply: String,
        registerSipResult: RegisterSipResult
    ) {
        //Valid for home extension. Should be ignored
        Log.d(TAG, "Got PICG status: $jsonReply")
    }

    override fun handleGetNicknamesReply(jsonReply: String) {
        throw NotImplementedError("Not implemented")
    }

    companion object {
        val TAG = "Sync"
    }
}
