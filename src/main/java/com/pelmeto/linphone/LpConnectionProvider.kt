/*
 * Picks the Linphone connection from the saved register mode: Cloud gives FlexiLinphoneConnection,
 * and any other mode gives DefaultLinphoneConnection.
 */
package com.pelmeto.linphone

import com.pelmeto.util.PreferenceUtil
import com.pelmeto.view.ConnectionType

class LpConnectionProvider : LinphoneConnectionProvider {

    override fun getLinphoneConnection(): LinphoneConnection {
        return if (PreferenceUtil.getRegisterConnectionMode() == ConnectionType.Cloud) {
            FlexiLinphoneConnection()
        } else {
            DefaultLinphoneConnection()
        }
    }
}
