/*
 * Stand-in for the Linphone SDK's engine (liblinphone behind LinphoneCore), which is not served. It is
 * no SIP stack and sends nothing on a network: it keeps what the app gives it (proxy configs, auth
 * infos, calls with their params, chat rooms and messages with their custom headers, call logs, gains,
 * ports, codecs, video windows) and, as the engine does, reports states to the listener given at
 * creation and to every added listener from iterate() only:
 *  - registration: every proxy config with register enabled that was added, done() or refreshed is
 *    registered at the next iterate() while the network is reachable: RegistrationProgress, then
 *    RegistrationFailed 503 "Service Unavailable" when it has no proxy, RegistrationFailed 403
 *    "Forbidden" when no auth info has the identity's user name, else the registrar's answer
 *    (setRegistrarAnswer; 200 "Registration successful" by default: RegistrationOk).
 *  - outgoing calls: OutgoingInit, OutgoingProgress, OutgoingRinging, then what the far end does.
 *    acceptCall/terminateCall/declineCall/pauseCall/resumeCall give Connected+StreamsRunning, CallEnd,
 *    Paused, Resuming+StreamsRunning. A call that ends leaves getCalls() and its log gets its status:
 *    Success once connected, else Declined (refused by either side), Missed (incoming call the far end
 *    gave up) or Aborted (outgoing call the app gave up).
 *  - messages sent: InProgress, then Delivered, or NotDelivered with the far end's reason.
 *
 * The far end (the intercom, its gateway or the cloud) is played by whoever drives this class, a test
 * or a run, with the public methods below "Far end". Reach the core with
 * (MemoryLinphoneCore) LinphoneManager.getInstance().getLinphoneCore(). All of them only queue events:
 * the app sees them at its next iterate() (LinphoneManager's timer posts it to the main looper).
 *  - receiveCall(user, domain, callId, headers): an incoming INVITE from sip:user@domain (Call-ID
 *    made up when null; a "Replaces" header holding a live call's Call-ID makes it replace that call;
 *    a "To" header "sip:user@domain" sets its log's To, else the default identity). Beyond the max
 *    calls it is refused Busy and never reported.
 *  - receiveMessage(user, domain, text, headers): an incoming MESSAGE with its custom headers (Panda,
 *    Koala, ...; Call-ID made up when absent).
 *  - answerOutgoing(call), refuseOutgoing(call, reason), endCall(call) (hang up any call; an incoming
 *    one not answered becomes Missed), lastOutgoingCall().
 *  - setRegistrarAnswer(code, message), setMessageAnswer(reasonOrNull).
 *  - what the app sent: registrations() (each REGISTER's ProxyConfig), placedCalls() (Call: params,
 *    transfer target, reason), sentMessages() (Message: peer, headers, state), getAuthInfos(),
 *    callLogs(); and the settings it made: gains, ports, root CA, user agent, codecs, speaker, mic,
 *    video window, tones, network and keep-alive.
 */
package org.linphone.core;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class MemoryLinphoneCore implements LinphoneCore {

    private final List<LinphoneCoreListener> listeners = new CopyOnWriteArrayList<>();
    private final ArrayDeque<Runnable> events = new ArrayDeque<>();
    private final List<ProxyConfig> proxies = new ArrayList<>();
    private final List<AuthInfo> authInfos = new ArrayList<>();
    private final List<Call> calls = new ArrayList<>();
    private final List<LinphoneCallLog> callLogs = new ArrayList<>();
    private final Map<String, ChatRoom> chatRooms = new TreeMap<>();
    private final List<ProxyConfig> registrations = new ArrayList<>();
    private final List<Call> placedCalls = new ArrayList<>();
    private final List<Message> sentMessages = new ArrayList<>();
    private final Payload[] audioCodecs = {new Payload("opus", 48000), new Payload("speex", 16000),
            new Payload("speex", 8000), new Payload("PCMU", 8000), new Payload("PCMA", 8000),
            new Payload("G722", 8000), new Payload("GSM", 8000)};
    private final Payload[] videoCodecs = {new Payload("VP8", 90000), new Payload("H264", 90000)};
    private final Map<ToneID, String> tones = new EnumMap<>(ToneID.class);
    private ProxyConfig defaultProxy;
    private Call currentCall;
    private PresenceModel presence = new Presence();
    private boolean destroyed;
    private int maxCalls = 5;
    private String ringback, rootCA, userAgent;
    private String[] dnsServers = new String[0];
    private Transports ports = new Transports();
    private boolean networkReachable = true, keepAlive, speaker, micMuted, videoCapture, videoDisplay;
    private int downloadBandwidth;
    private float micGain, playbackGain;
    private Object videoWindow, previewWindow;
    private int registrarCode = 200;
    private String registrarMessage = "Registration successful";
    private Reason messageAnswer;

    MemoryLinphoneCore(LinphoneCoreListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        events.add(new Runnable() {
            @Override
            public void run() {
                log("global state GlobalOn");
                for (LinphoneCoreListener l : listeners) {
                    l.globalState(MemoryLinphoneCore.this, GlobalState.GlobalOn, "Ready");
                }
            }
        });
    }

    // ---------------------------------------------------------------- engine loop

    @Override
    public void iterate() {
        synchronized (this) {
            if (destroyed) {
                return;
            }
            startRegistrations();
        }
        Runnable event;
        while ((event = nextEvent()) != null) {
            event.run();
        }
    }

    private synchronized Runnable nextEvent() {
        return destroyed ? null : events.poll();
    }

    private synchronized void post(Runnable event) {
        if (!destroyed) {
            events.add(event);
        }
    }

    private static void log(String text) {
        String tag = LinphoneCoreFactory.debugTag;
        if (tag != null) {
            Log.d(tag, text);
        }
    }

    /** One REGISTER per pending proxy config; its answer follows at once (the registrar is local). */
    private void startRegistrations() {
        if (!networkReachable) {
            return;
        }
        for (final ProxyConfig cfg : proxies) {
            if (!cfg.pending) {
                continue;
            }
            cfg.pending = false;
            registrations.add(cfg);
            final int code;
            final String message;
            if (cfg.proxy == null || cfg.proxy.isEmpty()) {
                code = 503;
                message = "Service Unavailable";
            } else if (!hasAuthInfoFor(cfg)) {
                code = 403;
                message = "Forbidden";
            } else {
                code = registrarCode;
                message = registrarMessage;
            }
            postRegistration(cfg, RegistrationState.RegistrationProgress, "Registration in progress", 0);
            postRegistration(cfg, code >= 200 && code < 300 ? RegistrationState.RegistrationOk
                    : RegistrationState.RegistrationFailed, message, code);
        }
    }

    private boolean hasAuthInfoFor(ProxyConfig cfg) {
        LinphoneAddress identity = cfg.getAddress();
        for (AuthInfo info : authInfos) {
            if (identity != null && info.username != null && info.username.equals(identity.getUserName())) {
                return true;
            }
        }
        return false;
    }

    private void postRegistration(final ProxyConfig cfg, final RegistrationState state, final String message, final int code) {
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (MemoryLinphoneCore.this) {
                    if (!proxies.contains(cfg)) {
                        return; // removed before the answer came
                    }
                    if (code != 0) {
                        cfg.errorCode = code;
                        cfg.registered = state == RegistrationState.RegistrationOk;
                    }
                }
                log("registration " + state + " " + cfg.getIdentity() + ": " + code + " " + message);
                for (LinphoneCoreListener l : listeners) {
                    l.registrationState(MemoryLinphoneCore.this, cfg, state, message);
                }
            }
        });
    }

    /**
     * Queues a call state. When it is delivered the call takes it; CallEnd and Error take the call
     * off the core and file its log with endStatus.
     */
    private void postCallState(final Call call, final LinphoneCall.State state, final String message,
                               final LinphoneCallLog.CallStatus endStatus) {
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (MemoryLinphoneCore.this) {
                    call.state = state;
                    if (state == LinphoneCall.State.Connected) {
                        call.log.status = LinphoneCallLog.CallStatus.Success;
                    } else if (state == LinphoneCall.State.Paused && currentCall == call) {
                        currentCall = null;
                    } else if (state == LinphoneCall.State.Resuming) {
                        currentCall = call;
                    } else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error) {
                        call.log.status = endStatus;
                        calls.remove(call);
                        callLogs.add(call.log);
                        if (currentCall == call) {
                            currentCall = null;
                        }
                    }
                }
                log("call " + call.log.callId + " " + state + " " + message);
                for (LinphoneCoreListener l : listeners) {
                    l.callState(MemoryLinphoneCore.this, call, state, message);
                }
            }
        });
    }

    private void postMessageState(final Message msg, final LinphoneChatMessage.State state, final Reason reason) {
        post(new Runnable() {
            @Override
            public void run() {
                LinphoneChatMessage.LinphoneChatMessageListener listener;
                synchronized (MemoryLinphoneCore.this) {
                    msg.state = state;
                    msg.reason = reason;
                    listener = msg.listener;
                }
                log("message to " + msg.to.asString() + " " + state);
                if (listener != null) {
                    listener.onLinphoneChatMessageStateChanged(msg, state);
                }
            }
        });
    }

    /** The call ends (CallEnd); its status comes from who ended it and whether it was answered. */
    private void endCallWith(Call call, Reason reason, LinphoneCallLog.CallStatus unansweredStatus) {
        if (call.ending) {
            return;
        }
        call.ending = true;
        call.reason = reason;
        postCallState(call, LinphoneCall.State.CallEnd, "Call ended",
                call.answered ? LinphoneCallLog.CallStatus.Success : unansweredStatus);
    }

    private Address localAddress() {
        ProxyConfig cfg = defaultProxy != null ? defaultProxy : (proxies.isEmpty() ? null : proxies.get(0));
        return cfg == null ? null : (Address) cfg.getAddress();
    }

    private static String newCallId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 20);
    }

    /** "sip:user@domain;params" or "<sip:...>" or a bare user name. */
    private static Address parseAddress(String text, String defaultDomain) {
        String s = text.replace("<", "").replace(">", "").replace("sip:", "");
        int semicolon = s.indexOf(';');
        if (semicolon >= 0) {
            s = s.substring(0, semicolon);
        }
        int at = s.indexOf('@');
        return at < 0 ? new Address(s.trim(), defaultDomain) : new Address(s.substring(0, at).trim(), s.substring(at + 1).trim());
    }

    // ---------------------------------------------------------------- LinphoneCore

    @Override
    public void addListener(LinphoneCoreListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(LinphoneCoreListener listener) {
        listeners.remove(listener);
    }

    @Override
    public synchronized void destroy() {
        destroyed = true;
        events.clear();
        calls.clear();
        currentCall = null;
        proxies.clear();
        defaultProxy = null;
        authInfos.clear();
        listeners.clear();
    }

    @Override
    public String getVersion() {
        return "standin-1.0";
    }

    @Override
    public synchronized void setMaxCalls(int max) {
        maxCalls = max;
    }

    @Override
    public synchronized void setRingback(String path) {
        ringback = path;
    }

    @Override
    public synchronized void setTone(ToneID id, String path) {
        tones.put(id, path);
    }

    @Override
    public synchronized void setRootCA(String path) {
        rootCA = path;
    }

    @Override
    public synchronized void setUserAgent(String name, String version) {
        userAgent = name + "/" + version;
    }

    @Override
    public synchronized void setSignalingTransportPorts(Transports transports) {
        ports = new Transports();
        ports.udp = transports.udp;
        ports.tcp = transports.tcp;
        ports.tls = transports.tls;
    }

    @Override
    public synchronized void setDnsServers(String[] servers) {
        dnsServers = servers == null ? new String[0] : servers.clone();
    }

    @Override
    public synchronized void setNetworkReachable(boolean reachable) {
        if (reachable && !networkReachable) {
            for (ProxyConfig cfg : proxies) {
                cfg.pending = cfg.registerEnabled;
            }
        } else if (!reachable) {
            for (ProxyConfig cfg : proxies) {
                cfg.registered = false;
            }
        }
        networkReachable = reachable;
    }

    @Override
    public synchronized void enableKeepAlive(boolean enable) {
        keepAlive = enable;
    }

    @Override
    public synchronized void setDownloadBandwidth(int kbps) {
        downloadBandwidth = kbps;
    }

    @Override
    public synchronized void setMicrophoneGain(float gain) {
        micGain = gain;
    }

    @Override
    public synchronized void setPlaybackGain(float gain) {
        playbackGain = gain;
    }

    @Override
    public synchronized void enableSpeaker(boolean enable) {
        speaker = enable;
    }

    @Override
    public synchronized void muteMic(boolean mute) {
        micMuted = mute;
    }

    @Override
    public synchronized void enableVideo(boolean capture, boolean display) {
        videoCapture = capture;
        videoDisplay = display;
    }

    @Override
    public synchronized void setVideoWindow(Object window) {
        videoWindow = window;
    }

    @Override
    public synchronized void setPreviewWindow(Object window) {
        previewWindow = window;
    }

    @Override
    public PayloadType[] getAudioCodecs() {
        return audioCodecs.clone();
    }

    @Override
    public PayloadType[] getVideoCodecs() {
        return videoCodecs.clone();
    }

    @Override
    public synchronized void enablePayloadType(PayloadType pt, boolean enable) throws LinphoneCoreException {
        for (Payload p : audioCodecs) {
            if (p == pt) {
                p.enabled = enable;
                return;
            }
        }
        for (Payload p : videoCodecs) {
            if (p == pt) {
                p.enabled = enable;
                return;
            }
        }
        throw new LinphoneCoreException("payload type not supported by this core: " + (pt == null ? null : pt.getMime()));
    }

    @Override
    public LinphoneProxyConfig createProxyConfig() {
        return new ProxyConfig(this);
    }

    @Override
    public synchronized void addProxyConfig(LinphoneProxyConfig cfg) throws LinphoneCoreException {
        if (!(cfg instanceof ProxyConfig)) {
            throw new LinphoneCoreException("not a proxy config of this core");
        }
        ProxyConfig p = (ProxyConfig) cfg;
        if (!proxies.contains(p)) {
            proxies.add(p);
        }
        p.pending = p.registerEnabled;
    }

    @Override
    public synchronized void setDefaultProxyConfig(LinphoneProxyConfig cfg) {
        defaultProxy = (ProxyConfig) cfg;
    }

    @Override
    public synchronized LinphoneProxyConfig getDefaultProxyConfig() {
        return defaultProxy;
    }

    @Override
    public synchronized LinphoneProxyConfig[] getProxyConfigList() {
        return proxies.toArray(new LinphoneProxyConfig[0]);
    }

    @Override
    public synchronized void clearProxyConfigs() {
        proxies.clear();
        defaultProxy = null;
    }

    @Override
    public synchronized void addAuthInfo(LinphoneAuthInfo info) {
        if (info != null) {
            authInfos.add((AuthInfo) info);
        }
    }

    @Override
    public synchronized void clearAuthInfos() {
        authInfos.clear();
    }

    @Override
    public synchronized void refreshRegisters() {
        for (ProxyConfig cfg : proxies) {
            cfg.pending = cfg.registerEnabled;
        }
    }

    @Override
    public synchronized PresenceModel getPresenceModel() {
        return presence;
    }

    @Override
    public synchronized void setPresenceModel(PresenceModel model) {
        presence = model;
    }

    @Override
    public synchronized LinphoneCallParams createCallParams(LinphoneCall call) {
        CallParams params = new CallParams();
        if (call != null) {
            CallParams from = ((Call) call).params;
            params.videoEnabled = from.videoEnabled;
            params.videoDirection = from.videoDirection;
            params.audioDirection = from.audioDirection;
            params.headers.putAll(from.headers);
        } else {
            params.videoEnabled = videoCapture || videoDisplay;
        }
        return params;
    }

    @Override
    public synchronized LinphoneCall inviteAddressWithParams(LinphoneAddress to, LinphoneCallParams params) throws LinphoneCoreException {
        if (destroyed || !networkReachable) {
            throw new LinphoneCoreException("network unreachable");
        }
        if (calls.size() >= maxCalls) {
            throw new LinphoneCoreException("max calls reached (" + maxCalls + ")");
        }
        Call call = new Call(CallDirection.Outgoing, (Address) to, (CallParams) params, newCallId(), to);
        call.state = LinphoneCall.State.OutgoingInit;
        calls.add(call);
        placedCalls.add(call);
        currentCall = call;
        postCallState(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call", null);
        postCallState(call, LinphoneCall.State.OutgoingProgress, "Outgoing call in progress", null);
        postCallState(call, LinphoneCall.State.OutgoingRinging, "Remote ringing", null);
        return call;
    }

    @Override
    public synchronized void acceptCall(LinphoneCall call) throws LinphoneCoreException {
        Call c = (Call) call;
        if (c == null || !calls.contains(c) || c.ending || c.answered || c.direction != CallDirection.Incoming) {
            throw new LinphoneCoreException("no incoming call to accept");
        }
        c.answered = true;
        currentCall = c;
        postCallState(c, LinphoneCall.State.Connected, "Connected", null);
        postCallState(c, LinphoneCall.State.StreamsRunning, "Streams running", null);
    }

    @Override
    public synchronized void declineCall(LinphoneCall call, Reason reason) {
        Call c = (Call) call;
        if (c != null && calls.contains(c)) {
            endCallWith(c, reason, c.direction == CallDirection.Incoming
                    ? LinphoneCallLog.CallStatus.Declined : LinphoneCallLog.CallStatus.Aborted);
        }
    }

    @Override
    public synchronized void terminateCall(LinphoneCall call) {
        Call c = (Call) call;
        if (c != null && calls.contains(c)) {
            endCallWith(c, c.direction == CallDirection.Incoming && !c.answered ? Reason.Declined : Reason.None,
                    c.direction == CallDirection.Incoming ? LinphoneCallLog.CallStatus.Declined : LinphoneCallLog.CallStatus.Aborted);
        }
    }

    @Override
    public synchronized int pauseCall(LinphoneCall call) {
        Call c = (Call) call;
        if (c == null || !calls.contains(c) || c.ending || !c.answered) {
            return -1;
        }
        postCallState(c, LinphoneCall.State.Paused, "Call paused", null);
        return 0;
    }

    @Override
    public synchronized int resumeCall(LinphoneCall call) {
        Call c = (Call) call;
        if (c == null || !calls.contains(c) || c.ending || c.state != LinphoneCall.State.Paused) {
            return -1;
        }
        postCallState(c, LinphoneCall.State.Resuming, "Resuming", null);
        postCallState(c, LinphoneCall.State.StreamsRunning, "Streams running", null);
        return 0;
    }

    @Override
    public synchronized void transferCall(LinphoneCall call, String referTo) {
        ((Call) call).transferTarget = referTo;
    }

    @Override
    public synchronized LinphoneCall[] getCalls() {
        return calls.toArray(new LinphoneCall[0]);
    }

    @Override
    public synchronized LinphoneCall getCurrentCall() {
        return currentCall;
    }

    @Override
    public synchronized boolean isIncall() {
        return currentCall != null;
    }

    @Override
    public synchronized LinphoneChatRoom getOrCreateChatRoom(String to) {
        Address peer = parseAddress(to, null);
        ChatRoom room = chatRooms.get(peer.asString());
        if (room == null) {
            room = new ChatRoom(this, peer);
            chatRooms.put(peer.asString(), room);
        }
        return room;
    }

    synchronized void send(Message msg) {
        sentMessages.add(msg);
        postMessageState(msg, LinphoneChatMessage.State.InProgress, Reason.None);
        if (messageAnswer == null) {
            postMessageState(msg, LinphoneChatMessage.State.Delivered, Reason.None);
        } else {
            postMessageState(msg, LinphoneChatMessage.State.NotDelivered, messageAnswer);
        }
    }

    // ---------------------------------------------------------------- Far end

    public synchronized LinphoneCall receiveCall(String user, String domain, String callId, Map<String, String> headers) {
        CallParams params = new CallParams();
        if (headers != null) {
            params.headers.putAll(headers);
        }
        String toHeader = params.headers.get("To");
        LinphoneAddress to = toHeader != null ? parseAddress(toHeader, domain) : localAddress();
        Call call = new Call(CallDirection.Incoming, new Address(user, domain), params,
                callId != null ? callId : newCallId(), to);
        String replaces = params.headers.get("Replaces");
        if (replaces != null) {
            String replacedId = replaces.split(";")[0].trim();
            for (Call c : calls) {
                if (c.log.callId.equals(replacedId)) {
                    call.replaced = c;
                }
            }
        }
        if (destroyed || calls.size() >= maxCalls) {
            // refused Busy by the engine itself: the app hears nothing of it
            call.ending = true;
            call.reason = Reason.Busy;
            call.state = LinphoneCall.State.CallEnd;
            call.log.status = LinphoneCallLog.CallStatus.Declined;
            callLogs.add(call.log);
            return call;
        }
        call.state = LinphoneCall.State.IncomingReceived;
        calls.add(call);
        postCallState(call, LinphoneCall.State.IncomingReceived, "Incoming call", null);
        return call;
    }

    public synchronized LinphoneChatMessage receiveMessage(String user, String domain, String text, Map<String, String> headers) {
        Address from = new Address(user, domain);
        final ChatRoom room = (ChatRoom) getOrCreateChatRoom(from.asString());
        final Message msg = new Message(text, from, localAddress());
        if (headers != null) {
            msg.headers.putAll(headers);
        }
        if (!msg.headers.containsKey("Call-ID")) {
            msg.headers.put("Call-ID", newCallId());
        }
        post(new Runnable() {
            @Override
            public void run() {
                log("message received from " + msg.from.asString() + ": " + msg.text);
                for (LinphoneCoreListener l : listeners) {
                    l.messageReceived(MemoryLinphoneCore.this, room, msg);
                }
            }
        });
        return msg;
    }

    /** The far end picks up an outgoing call. */
    public synchronized void answerOutgoing(LinphoneCall call) {
        Call c = (Call) call;
        if (c.direction == CallDirection.Outgoing && !c.ending && !c.answered && calls.contains(c)) {
            c.answered = true;
            postCallState(c, LinphoneCall.State.Connected, "Connected", null);
            postCallState(c, LinphoneCall.State.StreamsRunning, "Streams running", null);
        }
    }

    /** The far end refuses an outgoing call (e.g. Busy, Declined, NotFound): Error, log Declined. */
    public synchronized void refuseOutgoing(LinphoneCall call, Reason reason) {
        Call c = (Call) call;
        if (c.direction == CallDirection.Outgoing && !c.ending && !c.answered && calls.contains(c)) {
            c.ending = true;
            c.reason = reason;
            postCallState(c, LinphoneCall.State.Error, String.valueOf(reason), LinphoneCallLog.CallStatus.Declined);
        }
    }

    /** The far end hangs up (an incoming call not yet answered is then Missed). */
    public synchronized void endCall(LinphoneCall call) {
        Call c = (Call) call;
        if (calls.contains(c)) {
            endCallWith(c, Reason.None, c.direction == CallDirection.Incoming
                    ? LinphoneCallLog.CallStatus.Missed : LinphoneCallLog.CallStatus.Aborted);
        }
    }

    public synchronized Call lastOutgoingCall() {
        return placedCalls.isEmpty() ? null : placedCalls.get(placedCalls.size() - 1);
    }

    /** Answer of the registrar to the next REGISTERs that have a proxy and credentials. */
    public synchronized void setRegistrarAnswer(int code, String message) {
        registrarCode = code;
        registrarMessage = message;
    }

    /** null: MESSAGEs sent from now on are Delivered; else they are NotDelivered for this reason. */
    public synchronized void setMessageAnswer(Reason reasonOrNull) {
        messageAnswer = reasonOrNull;
    }

    public synchronized List<ProxyConfig> registrations() {
        return new ArrayList<>(registrations);
    }

    public synchronized List<Call> placedCalls() {
        return new ArrayList<>(placedCalls);
    }

    public synchronized List<Message> sentMessages() {
        return new ArrayList<>(sentMessages);
    }

    public synchronized List<AuthInfo> getAuthInfos() {
        return new ArrayList<>(authInfos);
    }

    public synchronized List<LinphoneCallLog> callLogs() {
        return new ArrayList<>(callLogs);
    }

    public synchronized float getMicrophoneGain() {
        return micGain;
    }

    public synchronized float getPlaybackGain() {
        return playbackGain;
    }

    public synchronized Transports getSignalingTransportPorts() {
        return ports;
    }

    public synchronized String getRootCA() {
        return rootCA;
    }

    public synchronized String getUserAgent() {
        return userAgent;
    }

    public synchronized boolean isPayloadTypeEnabled(PayloadType pt) {
        return ((Payload) pt).enabled;
    }

    public synchronized boolean isSpeakerEnabled() {
        return speaker;
    }

    public synchronized boolean isMicMuted() {
        return micMuted;
    }

    public synchronized Object getVideoWindow() {
        return videoWindow;
    }

    public synchronized String getTone(ToneID id) {
        return tones.get(id);
    }

    public synchronized boolean isNetworkReachable() {
        return networkReachable;
    }

    public synchronized boolean isKeepAliveEnabled() {
        return keepAlive;
    }

    // ---------------------------------------------------------------- the engine's objects

    public static class Address implements LinphoneAddress {
        private final String user;
        private final String domain;
        private TransportType transport;

        Address(String user, String domain) {
            this.user = user;
            this.domain = domain;
        }

        @Override
        public String getUserName() {
            return user;
        }

        @Override
        public String getDomain() {
            return domain;
        }

        @Override
        public String asString() {
            String s = "sip:" + user + "@" + domain;
            if (transport == TransportType.LinphoneTransportTcp) {
                s += ";transport=tcp";
            } else if (transport == TransportType.LinphoneTransportTls) {
                s += ";transport=tls";
            }
            return s;
        }

        @Override
        public void setTransport(TransportType transport) {
            this.transport = transport;
        }

        @Override
        public String toString() {
            return asString();
        }
    }

    public static class AuthInfo implements LinphoneAuthInfo {
        final String username, userid, password, ha1, realm, domain;

        AuthInfo(String username, String userid, String password, String ha1, String realm, String domain) {
            this.username = username;
            this.userid = userid;
            this.password = password;
            this.ha1 = ha1;
            this.realm = realm;
            this.domain = domain;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        public String getDomain() {
            return domain;
        }
    }

    public static class ProxyConfig implements LinphoneProxyConfig {
        private final MemoryLinphoneCore core;
        private String identity, proxy, route, realm, contactParameters, contactUriParameters;
        private LinphoneAddress address;
        private int expires = 3600;
        private boolean registerEnabled = true, publishEnabled;
        private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        private Object userData;
        boolean pending, registered;
        int errorCode;

        ProxyConfig(MemoryLinphoneCore core) {
            this.core = core;
        }

        @Override
        public String getIdentity() {
            return identity;
        }

        @Override
        public void setIdentity(String identity) {
            this.identity = identity;
        }

        @Override
        public LinphoneAddress getAddress() {
            return address != null ? address : (identity != null ? parseAddress(identity, null) : null);
        }

        @Override
        public void setAddress(LinphoneAddress address) {
            this.address = address;
        }

        @Override
        public boolean isRegistered() {
            synchronized (core) {
                return registered;
            }
        }

        @Override
        public LinphoneProxyConfig edit() {
            return this;
        }

        @Override
        public void done() {
            synchronized (core) {
                pending = registerEnabled;
                if (!registerEnabled) {
                    registered = false;
                }
            }
        }

        @Override
        public LinphoneProxyConfig enableRegister(boolean enable) {
            registerEnabled = enable;
            return this;
        }

        @Override
        public void enablePublish(boolean enable) {
            publishEnabled = enable;
        }

        @Override
        public void setExpires(int seconds) {
            expires = seconds;
        }

        @Override
        public void setProxy(String proxy) {
            this.proxy = proxy;
        }

        @Override
        public void setRoute(String route) {
            this.route = route;
        }

        @Override
        public void setRealm(String realm) {
            this.realm = realm;
        }

        @Override
        public void setContactParameters(String params) {
            contactParameters = params;
        }

        @Override
        public void setContactUriParameters(String params) {
            contactUriParameters = params;
        }

        @Override
        public void setCustomHeader(String name, String value) {
            headers.put(name, value);
        }

        @Override
        public void setUserData(Object data) {
            userData = data;
        }

        @Override
        public ErrorInfo getErrorInfo() {
            synchronized (core) {
                final int code = errorCode;
                return new ErrorInfo() {
                    @Override
                    public int getProtocolCode() {
                        return code;
                    }
                };
            }
        }

        public String getProxy() {
            return proxy;
        }

        public String getRoute() {
            return route;
        }

        public String getRealm() {
            return realm;
        }

        public int getExpires() {
            return expires;
        }

        public boolean isRegisterEnabled() {
            return registerEnabled;
        }

        public boolean isPublishEnabled() {
            return publishEnabled;
        }

        public String getCustomHeader(String name) {
            return headers.get(name);
        }

        public String getContactParameters() {
            return contactParameters;
        }

        public String getContactUriParameters() {
            return contactUriParameters;
        }

        public Object getUserData() {
            return userData;
        }
    }

    public static class CallParams implements LinphoneCallParams {
        private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        private boolean videoEnabled;
        private MediaDirection videoDirection = MediaDirection.SendRecv;
        private MediaDirection audioDirection = MediaDirection.SendRecv;

        @Override
        public void addCustomHeader(String name, String value) {
            headers.put(name, value);
        }

        @Override
        public String getCustomHeader(String name) {
            return headers.get(name);
        }

        @Override
        public void setVideoEnabled(boolean enabled) {
            videoEnabled = enabled;
        }

        @Override
        public boolean getVideoEnabled() {
            return videoEnabled;
        }

        @Override
        public void setVideoDirection(MediaDirection direction) {
            videoDirection = direction;
        }

        @Override
        public MediaDirection getVideoDirection() {
            return videoDirection;
        }

        @Override
        public void setAudioDirection(MediaDirection direction) {
            audioDirection = direction;
        }

        @Override
        public MediaDirection getAudioDirection() {
            return audioDirection;
        }
    }

    public static class CallLog implements LinphoneCallLog {
        final String callId;
        final LinphoneAddress to;
        final long timestamp = System.currentTimeMillis();
        volatile CallStatus status = CallStatus.Aborted;

        CallLog(String callId, LinphoneAddress to) {
            this.callId = callId;
            this.to = to;
        }

        @Override
        public String getCallId() {
            return callId;
        }

        @Override
        public CallStatus getStatus() {
            return status;
        }

        @Override
        public LinphoneAddress getTo() {
            return to;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }
    }

    public static class Call implements LinphoneCall {
        final CallDirection direction;
        final Address remote;
        final CallParams params;
        final CallLog log;
        volatile State state;
        volatile Call replaced;
        volatile boolean answered, ending;
        volatile Reason reason = Reason.None;
        volatile String transferTarget;

        Call(CallDirection direction, Address remote, CallParams params, String callId, LinphoneAddress to) {
            this.direction = direction;
            this.remote = remote;
            this.params = params;
            this.log = new CallLog(callId, to);
        }

        @Override
        public LinphoneCallLog getCallLog() {
            return log;
        }

        @Override
        public LinphoneAddress getRemoteAddress() {
            return remote;
        }

        @Override
        public LinphoneCall getReplacedCall() {
            return replaced;
        }

        @Override
        public State getState() {
            return state;
        }

        @Override
        public CallDirection getDirection() {
            return direction;
        }

        /** The params the call was placed with (headers, media directions). */
        public LinphoneCallParams getParams() {
            return params;
        }

        /** Why the call ended (as the side that ended it said). */
        public Reason getReason() {
            return reason;
        }

        /** The REFER target the app gave with transferCall, or null. */
        public String getTransferTarget() {
            return transferTarget;
        }
    }

    public static class ChatRoom implements LinphoneChatRoom {
        private final MemoryLinphoneCore core;
        private final Address peer;

        ChatRoom(MemoryLinphoneCore core, Address peer) {
            this.core = core;
            this.peer = peer;
        }

        @Override
        public LinphoneChatMessage createLinphoneChatMessage(String text) {
            synchronized (core) {
                return new Message(text, core.localAddress(), peer);
            }
        }

        @Override
        public void sendChatMessage(LinphoneChatMessage message) {
            core.send((Message) message);
        }
    }

    public static class Message implements LinphoneChatMessage {
        final String text;
        final Address from, to;
        final long time = System.currentTimeMillis();
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        volatile State state;
        volatile Reason reason = Reason.None;
        volatile LinphoneChatMessageListener listener;

        Message(String text, Address from, Address to) {
            this.text = text;
            this.from = from;
            this.to = to;
        }

        @Override
        public String getCustomHeader(String name) {
            return headers.get(name);
        }

        @Override
        public void addCustomHeader(String name, String value) {
            headers.put(name, value);
        }

        @Override
        public void setListener(LinphoneChatMessageListener listener) {
            this.listener = listener;
        }

        @Override
        public String getText() {
            return text;
        }

        @Override
        public LinphoneAddress getFrom() {
            return from;
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public Reason getReason() {
            return reason;
        }

        /** The peer a sent message went to (sip:user@domain). */
        public LinphoneAddress getTo() {
            return to;
        }

        public State getState() {
            return state;
        }
    }

    public static class Payload implements PayloadType {
        private final String mime;
        private final int clockRate;
        boolean enabled = true;

        Payload(String mime, int clockRate) {
            this.mime = mime;
            this.clockRate = clockRate;
        }

        @Override
        public String getMime() {
            return mime;
        }

        @Override
        public String toString() {
            return mime + "/" + clockRate;
        }
    }

    public static class Presence implements PresenceModel {
        private PresenceActivityType activity = PresenceActivityType.Online;
        private String description = "online";

        @Override
        public synchronized void setActivity(PresenceActivityType activity, String description) {
            this.activity = activity;
            this.description = description;
        }

        public synchronized PresenceActivityType getActivity() {
            return activity;
        }

        public synchronized String getDescription() {
            return description;
        }
    }
}
