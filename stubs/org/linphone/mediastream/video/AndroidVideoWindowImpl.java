/*
 * Stand-in for org.linphone.mediastream.video.AndroidVideoWindowImpl of the Linphone SDK (not served):
 * the pair of surfaces (remote video, local preview) handed to the core as its video window. It
 * tells its listener when each surface is created or destroyed, so the app can hand them to the core.
 */
package org.linphone.mediastream.video;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class AndroidVideoWindowImpl {

    public interface VideoWindowListener {
        void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

        void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw);

        void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

        void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw);
    }

    private final SurfaceView mRenderingSurface;
    private final SurfaceView mPreviewSurface;
    private final VideoWindowListener mListener;
    private SurfaceHolder.Callback mRenderingCallback;
    private SurfaceHolder.Callback mPreviewCallback;

    public AndroidVideoWindowImpl(SurfaceView renderingSurface, SurfaceView previewSurface, VideoWindowListener listener) {
        mRenderingSurface = renderingSurface;
        mPreviewSurface = previewSurface;
        mListener = listener;
        if (renderingSurface != null) {
            mRenderingCallback = new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    if (mListener != null) {
                        mListener.onVideoRenderingSurfaceReady(AndroidVideoWindowImpl.this, mRenderingSurface);
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    if (mListener != null) {
                        mListener.onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl.this);
                    }
                }
            };
            renderingSurface.getHolder().addCallback(mRenderingCallback);
        }
        if (previewSurface != null) {
            mPreviewCallback = new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    if (mListener != null) {
                        mListener.onVideoPreviewSurfaceReady(AndroidVideoWindowImpl.this, mPreviewSurface);
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    if (mListener != null) {
                        mListener.onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl.this);
                    }
                }
            };
            previewSurface.getHolder().addCallback(mPreviewCallback);
        }
    }

    /** Stops telling the listener of its surfaces' changes. */
    public void release() {
        if (mRenderingSurface != null) {
            mRenderingSurface.getHolder().removeCallback(mRenderingCallback);
        }
        if (mPreviewSurface != null) {
            mPreviewSurface.getHolder().removeCallback(mPreviewCallback);
        }
    }
}
