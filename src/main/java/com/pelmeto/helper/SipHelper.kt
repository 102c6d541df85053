package com.pelmeto.helper

import com.pelmeto.rx.RegisterSipResult
import com.pelmeto.util.PreferenceUtil

class SipHelper {
    companion object {
        private const val TAG = "SipHelper"

        /**
         * Ritorna l'ultimo risultato di registrazione salvato nelle preferenze.
         *
         * Se ritorna null, non c'è nessuna registrazione salvata.
         */
        fun sipData_v2(): RegisterSipResult? {
            val lastConnectedRegisterSipResult = PreferenceUtil.getLastConnectedRegisterSipResult()
            // Returns null when nothing is saved; otherwise the saved content is rebuilt through
            // fromContent on every call.
            lastConnectedRegisterSipResult?.let { return RegisterSipResult.fromContent(it) }
            return null
        }
    }
}
