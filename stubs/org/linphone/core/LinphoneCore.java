/*
 * Stand-in for org.linphone.core.LinphoneCore of the Linphone SDK (not served): the SIP and media
 * engine the app drives. Its only implementation here is MemoryLinphoneCore, made by
 * LinphoneCoreFactory.createLinphoneCore.
 */
package org.linphone.core;

public interface LinphoneCore {

    class Transports {
        public int udp;
        public int tcp;
        public int tls;

        public Transports() {
        }
    }

    enum GlobalState {
        GlobalOn
    }

    enum RegistrationState {
        RegistrationProgress, RegistrationOk, RegistrationFailed
    }

    enum MediaDirection {
        RecvOnly, SendRecv
    }

    /** Delivers to the listeners every event queued since the last call. */
    void iterate();

    void addListener(LinphoneCoreListener listener);

    void removeListener(LinphoneCoreListener listener);

    void destroy();

    String getVersion();

    void setMaxCalls(int max);

    void setRingback(String path);

    void setTone(ToneID id, String path);

    void setRootCA(String path);

    void setUserAgent(String name, String version);

    void setSignalingTransportPorts(Transports transports);

    void setDnsServers(String[] servers);

    void setNetworkReachable(boolean reachable);

    void enableKeepAlive(boolean enable);

    void setDownloadBandwidth(int kbps);

    void setMicrophoneGain(float gain);

    void setPlaybackGain(float gain);

    void enableSpeaker(boolean enable);

    void muteMic(boolean mute);

    void enableVideo(boolean capture, boolean display);

    void setVideoWindow(Object window);

    void setPreviewWindow(Object window);

    PayloadType[] getAudioCodecs();

    PayloadType[] getVideoCodecs();

    void enablePayloadType(PayloadType pt, boolean enable) throws LinphoneCoreException;

    LinphoneProxyConfig createProxyConfig();

    void addProxyConfig(LinphoneProxyConfig cfg) throws LinphoneCoreException;

    void setDefaultProxyConfig(LinphoneProxyConfig cfg);

    LinphoneProxyConfig getDefaultProxyConfig();

    LinphoneProxyConfig[] getProxyConfigList();

    void clearProxyConfigs();

    void addAuthInfo(LinphoneAuthInfo info);

    void clearAuthInfos();

    void refreshRegisters();

    PresenceModel getPresenceModel();

    void setPresenceModel(PresenceModel model);

    LinphoneCallParams createCallParams(LinphoneCall call);

    LinphoneCall inviteAddressWithParams(LinphoneAddress to, LinphoneCallParams params) throws LinphoneCoreException;

    void acceptCall(LinphoneCall call) throws LinphoneCoreException;

    void declineCall(LinphoneCall call, Reason reason);

    void terminateCall(LinphoneCall call);

    int pauseCall(LinphoneCall call);

    int resumeCall(LinphoneCall call);

    void transferCall(LinphoneCall call, String referTo);

    LinphoneCall[] getCalls();

    LinphoneCall getCurrentCall();

    boolean isIncall();

    LinphoneChatRoom getOrCreateChatRoom(String to);
}
