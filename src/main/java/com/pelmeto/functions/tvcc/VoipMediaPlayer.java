/*
 * Plays a VoipMedia by placing a Linphone SIP call to its id and rendering the video into a
 * GLSurfaceView through an AndroidVideoWindowImpl. play() places the call and registers a core
 * listener bound to that call, and the listener then drives mIsPlaying and mPaused, speaker and
 * mic settings, surface visibility and listener events. CallEnd or Error clears that state,
 * removes the listener and detaches the core's video window. The surface is hidden by shrinking it
 * to 1x1 rather than by removing it. setMedia must precede play, and the domain is picked per call
 * from cloud mode.
 */
package com.pelmeto.functions.tvcc;

import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.pelmeto.helper.SipHelper;
import com.pelmeto.linphone.LinphoneManager;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.util.FlexiUtil;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;

public class VoipMediaPlayer implements AbsMediaPlayer {

    private static final String TAG = "VoipMediaPlayer";

    private LinphoneCore mLinphoneCore;
    private LinphoneCall mCall;
    private LinphoneCoreListener mLinphoneListener;

    private GLSurfaceView mDisplaySurface;

    private MediaPlayerEventListener mEventListener;
    private AndroidVideoWindowImpl mVideoWindow;

    private VoipMedia mMedia;

    /**
     * Only the call-state listener sets these flags; between placing the call and Connected,
     * mIsPlaying stays false.
     */
    private boolean mIsPlaying;
    private boolean mPaused;
    /**
     * If SipHelper returns null, both domains stay null, so doInvite never places a call and never
     * reaches sip.
     */
    private RegisterSipResult sip;
    private String mDomain;
    private String mCloudDomain;

    public VoipMediaPlayer(LinphoneCore linphoneCore, final GLSurfaceView videoSurface, SurfaceView previewSurface) {
        mLinphoneCore = linphoneCore;
        sip = SipHelper.Companion.sipData_v2();
        if (sip != null) {
            mDomain = sip.getDomain();
            mCloudDomain = sip.getCloudDomain();
        }

        // The ready callback is what sets mDisplaySurface; before it fires, show/hide requests
        // throw on the null surface and are swallowed.
        mVideoWindow = new AndroidVideoWindowImpl(videoSurface, previewSurface, new AndroidVideoWindowImpl.VideoWindowListener() {
            @Override
            public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl androidVideoWindow, SurfaceView surfaceView) {
                mDisplaySurface = videoSurface;
                Log.d(TAG, "videoSurface: " + videoSurface.hashCode() + ", surface: " + surfaceView.hashCode());
                setShowMediaPlayerDisplaySurface(false);
            }

            @Override
            public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl androidVideoWindow) {
                Log.d(TAG, "video rendering surface destroyed!");
            }

            @Override
            public void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl androidVideoWindow, SurfaceView surfaceView) {
                // The preview surface is handed straight to the core and is not tracked here.
                mLinphoneCore.setPreviewWindow(surfaceView);
            }

            @Override
            public void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl androidVideoWindow) {

            }
        });
    }

    //region AbsMediaPlayer implementation

    @Override
    public void reset() {
        if (mIsPlaying) {
            // The listener is cleared first, so the Stopped event caused by this termination is
            // not delivered to it.
            mEventListener = null;
            stop();
        }
    }

    @Override
    public void play() {
        // mCall stays set from invite until cleanupCall, so repeated play() while the call is
        // still ringing does not dial twice.
        if (!mIsPlaying && mCall == null) {
            Log.d(TAG, "Play");
            doInvite(sip);
            setShowMediaPlayerDisplaySurface(true);
        }
    }

    @Override
    public void pause() {
        // Only asks the core to pause; mPaused flips later, when the listener sees the Paused
        // state.
        if (mIsPlaying) {
            Log.d(TAG, "Pause");
            doPauseCall();
        }
    }

    @Override
    public void resume() {
        if (mIsPlaying && mPaused) {
            Log.d(TAG, "Resume");
            doResumeCall();
        }
    }

    @Override
    public void stop() {
        // Termination is asynchronous: state reset and cleanup happen in the CallEnd callback, not
        // here.
        if (mCall != null) {
            Log.d(TAG, "Stop");
            doTerminateCurrentCall();
        }
    }

    @Override
    public void setMedia(Playable playable) {
        try {
            // A non-VoipMedia is rethrown as RuntimeException; null passes the cast, and play()
            // then places no call.
            mMedia = (VoipMedia)playable;
        } catch (ClassCastException e) {
            Log.e(TAG, "SetMedia(..) error: " + e.getMessage());
            throw new RuntimeException(e.getMessage());
        }
    }

    @Override
    public void setEventListener(MediaPlayerEventListener listener) {
        mEventListener = listener;
    }

    //endregion


    public void setAsLinphoneCoreVideoWindow() {
        // cleanupCall sets the core's window to null, so this has to be called again before a
        // later call renders into this window.
        mLinphoneCore.setVideoWindow(mVideoWindow);
    }

    public LinphoneCall getCall() {
        // Returns null until the call reaches a playing state, even if a call has already been
        // placed.
        return mIsPlaying ? mCall : null;
    }

    private void notifyListenerOfEvent(MediaPlayerEvent event) {
        if (mEventListener != null) mEventListener.onEvent(this, event);
    }

    /**
     * mCall is cleared last; once it is null, play() can place a new call.
     */
    private void cleanupCall() {
        setShowMediaPlayerDisplaySurface(false);

        mLinphoneCore.setVideoWindow(null);
        mLinphoneCore.removeListener(mLinphoneListener);
        LinphoneManager.getInstance().setCoreDTMFEnabledOnCallHold(true);
        mCall = null;
    }

    private void doInvite(RegisterSipResult sip) {

        String domain;

        // In cloud mode an empty cloud domain blocks the call even when mDomain is set, and the
        // reverse holds outside cloud mode.
        if (FlexiUtil.isCurrentlyInCloudMode()) {
            domain = mCloudDomain;
        } else {
            domain = mDomain;
        }
        if (mMedia != null && !TextUtils.isEmpty(domain)) {

            // When sip.is2FiliVersione2() is true, both boolean placeCall arguments are true;
            // otherwise both are false.
            if (sip.is2FiliVersione2()) {
                mCall = LinphoneManager.getInstance().placeCall(mMedia.getValue(), domain, true, true);
            } else {
                mCall = LinphoneManager.getInstance().placeCall(mMedia.getValue(), domain, false, false);
            }
            // The listener is tied to this call object, so events of other calls reaching the core
            // are filtered out by call id.
            mLinphoneListener = getLinphoneListenerForCall(mCall);
            mLinphoneCore.addListener(mLinphoneListener);
            // DTMF on hold stays off while this call runs and is re-enabled when the call
            // ends.
            LinphoneManager.getInstance().setCoreDTMFEnabledOnCallHold(false);
        }
    }

    private void doTerminateCurrentCall() {
        if (mCall != null) {
            mLinphoneCore.terminateCall(mCall);
            // DTMF on hold is re-enabled here at once, and again in cleanupCall when CallEnd
            // arrives.
            LinphoneManager.getInstance().setCoreDTMFEnabledOnCallHold(true);
        }
    }

    private void doPauseCall() {
        // Pausing an already paused call, or a call that is not yet playing, is ignored.
        if (mCall != null && mIsPlaying && !mPaused) {
            mLinphoneCore.pauseCall(mCall);
        }
    }

    private void doResumeCall() {
        if (mCall != null && mIsPlaying && mPaused) {
            mLinphoneCore.resumeCall(mCall);
        }
    }



    /**
     * Visibility is switched by layout params; any exception, including one from a null surface,
     * is ignored.
     */
    private void setShowMediaPlayerDisplaySurface(boolean show) {

            try {
                Log.d(TAG, "show=" + show + " surface: " + mDisplaySurface.hashCode());
                mDisplaySurface.setLayoutParams(show ? DisplaySurfaceLayouts.visible : DisplaySurfaceLayouts.invisible);
            } catch (Exception ignored) {}


    }

    private void setMuteAndSpeakersEnabled(boolean enabled) {
        if (mIsPlaying) {
            // Because the same flag goes to both calls, true turns the speaker on and mutes the
            // mic, and false does the opposite; this does nothing unless mIsPlaying is set.
            mLinphoneCore.enableSpeaker(enabled);
            mLinphoneCore.muteMic(enabled);
        }
    }

    private LinphoneCoreListener getLinphoneListenerForCall(final LinphoneCall tvccCall) {
        return new LinphoneCoreListenerBase() {
            @Override
            public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State cstate, String message) {
                String thisCallId = call.getCallLog().getCallId();

                // The core reports every call, so events without a call id are dropped and the
                // rest are matched by id against the bound call.
                if (TextUtils.isEmpty(thisCallId)) return;

                if (thisCallId.equals(tvccCall.getCallLog().getCallId())) {
                    // Early media, connected and resuming all count as playing; setting mIsPlaying
                    // before setMuteAndSpeakersEnabled lets that method act.
                    if (cstate == LinphoneCall.State.CallIncomingEarlyMedia || cstate == LinphoneCall.State.Connected || cstate == LinphoneCall.State.Resuming) {
                        mIsPlaying = true;
                        mPaused = false;
                        setShowMediaPlayerDisplaySurface(true);
                        setMuteAndSpeakersEnabled(true);
                        notifyListenerOfEvent(MediaPlayerEvent.Playing);
                    } else if (cstate == LinphoneCall.State.Paused) {
                        mPaused = true;
                        notifyListenerOfEvent(MediaPlayerEvent.Paused);
                    } else if (cstate == LinphoneCall.State.PausedByRemote) {
                        // A remote pause is only logged; mPaused stays false, so resume() will not
                        // act on it.
                        Log.d(TAG, "Call " + call.getCallLog().getCallId() + " paused by remote!");
                    } else if (cstate == LinphoneCall.State.CallEnd) {
                        // Speaker and mic are reset before mIsPlaying is cleared, because
                        // setMuteAndSpeakersEnabled skips its work once that flag is false.
                        setMuteAndSpeakersEnabled(false);
                        mIsPlaying = false;
                        mPaused = false;
                        notifyListenerOfEvent(MediaPlayerEvent.Stopped);
                        cleanupCall();
                    } else if (cstate == LinphoneCall.State.Error) {
                        // Same teardown order as CallEnd, but listeners receive EncounteredError
                        // before cleanup.
                        setMuteAndSpeakersEnabled(false);
                        mIsPlaying = false;
                        mPaused = false;
                        notifyListenerOfEvent(MediaPlayerEvent.EncounteredError);
                        cleanupCall();
                    }
                }
            }
        };
    }
}
