/*
 * Supplies the LinphoneConnection that describes which transport and ports to use.
 */
package com.pelmeto.linphone;

public interface LinphoneConnectionProvider {

    LinphoneConnection getLinphoneConnection();

}
