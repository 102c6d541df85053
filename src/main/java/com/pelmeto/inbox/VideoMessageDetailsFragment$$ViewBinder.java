/*
 * Wires a VideoMessageDetailsFragment to the views of an inflated layout by id and attaches
 * debounced click listeners that call the fragment's handlers. bind looks up each view through the
 * Finder, casts it into the matching fragment field, and records every view that got a listener in
 * an InnerUnbinder. That unbinder is returned so a later unbind can detach those listeners and
 * null the fields. The title, back and action1 views are optional and may be absent; all the
 * others are looked up as required.
 */
package com.pelmeto.inbox;

import android.view.View;

import com.pelmeto.R;

public class VideoMessageDetailsFragment$$ViewBinder<T extends com.pelmeto.inbox.VideoMessageDetailsFragment> extends Object implements butterknife.internal.ViewBinder<T> {


    public VideoMessageDetailsFragment$$ViewBinder() {
    }

    /**
     * Each required lookup passes a description naming the field or method it serves, for use when
     * the view is missing. The unbinder is created first so each listener view can be recorded as
     * soon as its listener is set.
     */
    public butterknife.Unbinder bind(butterknife.internal.Finder finder, T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        target.mTitle = finder.castView(finder.<android.view.View>findRequiredView(source, R.id.messageFrom, "field 'mTitle'"), R.id.messageFrom, "field 'mTitle'");
        target.mPreviewImage = finder.castView(finder.<android.view.View>findRequiredView(source, R.id.videoPreviewImage, "field 'mPreviewImage'"), R.id.videoPreviewImage, "field 'mPreviewImage'");
        target.mDate = finder.castView(finder.<android.view.View>findRequiredView(source, R.id.messageTimestamp, "field 'mDate'"), R.id.messageTimestamp, "field 'mDate'");
        android.view.View view;
        // The view local is shared by the play and delete buttons; the play button's view also
        // becomes the mPlayBtn field.
        view = finder.findRequiredView(source, R.id.playBtn, "field 'mPlayBtn' and method 'onPlayBtnClick'");
        target.mPlayBtn = finder.castView(view, R.id.playBtn, "field 'mPlayBtn'");
        unbinder.playBtnView = view;
        // The debouncing listener drops a click that follows another one too quickly, so a fast
        // double tap cannot toggle playback twice.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onPlayBtnClick();
            }
        });
        target.mMessageDisplaySurface = finder.castView(finder.<android.view.View>findRequiredView(source, R.id.previewSurface, "field 'mMessageDisplaySurface'"), R.id.previewSurface, "field 'mMessageDisplaySurface'");
        target.mCameraPreviewSurface = finder.castView(finder.<android.view.View>findRequiredView(source, R.id.surfaceView, "field 'mCameraPreviewSurface'"), R.id.surfaceView, "field 'mCameraPreviewSurface'");
        android.view.View backView;
        // Despite its name, backView holds each optional view in turn (title, back, action1), and
        // each may be null.
        backView = finder.findOptionalView(source, R.id.toolbar_title, null);
        target.mToolbarTitle = finder.castView(backView, R.id.toolbar_title, "field 'mToolbarTitle'");
        backView = finder.findOptionalView(source, R.id.back, null);
        target.mToolbarBack = backView;
        // The listener is attached and the view recorded only when the view exists, so the
        // unbinder's null checks skip absent toolbar buttons.
        if (backView != null) {
            unbinder.backView = backView;
            backView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(android.view.View p0) {
                    target.onToolbarBackBtnClick();
                }
            });
        }
        backView = finder.findOptionalView(source, R.id.action1, null);
        target.mToolbarComposeBtn = finder.castView(backView, R.id.action1, "field 'mToolbarComposeBtn'");
        if (backView != null) {
            unbinder.composeBtnView = backView;
            backView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(android.view.View p0) {
                    target.onToolbarComposeBtnClick();
                }
            });
        }
        // The delete button has no field on the target, only a click handler, but it is still
        // recorded so its listener can be removed.
        view = finder.findRequiredView(source, R.id.deleteBtn, "method 'onDeleteBtnClick'");
        unbinder.deleteBtnView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onDeleteBtnClick();
            }
        });
        return unbinder;
    }

    /**
     * Overridable hook that supplies the unbinder bind fills in.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    /**
     * Holds the target and the views with listeners until unbind runs; it may be unbound only
     * once.
     */
    protected static class InnerUnbinder<T extends com.pelmeto.inbox.VideoMessageDetailsFragment> implements butterknife.Unbinder {
        private T target;
        View deleteBtnView;
        View playBtnView;
        View backView;
        View composeBtnView;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // target is nulled after the first unbind, so a second call throws instead of clearing
            // twice.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            this.target = null;
        }

        /**
         * The play and delete views are used without null checks because bind always sets them
         * from required lookups; back and compose may be null.
         */
        protected void unbind(T target) {
            target.mTitle = null;
            target.mPreviewImage = null;
            target.mDate = null;
            playBtnView.setOnClickListener(null);
            target.mPlayBtn = null;
            target.mMessageDisplaySurface = null;
            target.mCameraPreviewSurface = null;
            target.mToolbarTitle = null;
            if (backView != null) {
                backView.setOnClickListener(null);
            }
            target.mToolbarBack = null;
            if (composeBtnView != null) {
                composeBtnView.setOnClickListener(null);
            }
            target.mToolbarComposeBtn = null;
            deleteBtnView.setOnClickListener(null);
        }
    }
}
