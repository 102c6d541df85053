/*
 * Stand-in for org.linphone.core.LinphoneCoreFactory of the Linphone SDK (not served): makes the core
 * (an in-memory MemoryLinphoneCore) and the address, credential and presence objects handed to it.
 */
package org.linphone.core;

public class LinphoneCoreFactory {

    private static final LinphoneCoreFactory INSTANCE = new LinphoneCoreFactory();

    /** Tag the cores log their events under; null while debug mode is off. */
    static volatile String debugTag;

    public static LinphoneCoreFactory instance() {
        return INSTANCE;
    }

    public LinphoneCore createLinphoneCore(LinphoneCoreListener listener, Object context) throws LinphoneCoreException {
        return new MemoryLinphoneCore(listener);
    }

    public void setDebugMode(boolean enable, String tag) {
        debugTag = enable ? tag : null;
    }

    public LinphoneAddress createLinphoneAddress(String username, String domain, String displayName) {
        return new MemoryLinphoneCore.Address(username, domain);
    }

    public LinphoneAuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain) {
        return new MemoryLinphoneCore.AuthInfo(username, userid, passwd, ha1, realm, domain);
    }

    public PresenceModel createPresenceModel(PresenceActivityType type, String description) {
        MemoryLinphoneCore.Presence model = new MemoryLinphoneCore.Presence();
        model.setActivity(type, description);
        return model;
    }
}
