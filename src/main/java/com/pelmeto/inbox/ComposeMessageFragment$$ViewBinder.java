/*
 * Wires the compose fragment's views and listeners to its layout. bind looks up each view by id in
 * source, stores it in the fragment's package-private field, and attaches debounced click
 * listeners or a text watcher that forward events to the fragment's handler methods. Each view
 * that gets a listener is recorded in an InnerUnbinder. The toolbar title, send and back views are
 * optional, so their listeners are attached only when found. The returned unbinder reverses the
 * work once: it detaches the listeners and clears the fields.
 */
package com.pelmeto.inbox;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelmeto.R;
import com.pelmeto.view.ContactsCompletionView;

public class ComposeMessageFragment$$ViewBinder<T extends ComposeMessageFragment> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        // Created before any lookup so each listener-bearing view can be recorded as soon as it is
        // bound; createUnbinder is protected so a subclass can supply its own InnerUnbinder.
        InnerUnbinder<T> unbinder = createUnbinder(target);

        // Optional lookup, so the field may be null; the fragment's onViewCreated checks this
        // field before styling the toolbar.
        target.mToolbarTitle = (TextView) finder.castView((View) finder.findOptionalView(source, R.id.toolbar_title, null), R.id.toolbar_title, "field 'mToolbarTitle'");

        View view;
        view = (View) finder.findOptionalView(source, R.id.action1, null);
        target.mToolbarSendMsgBtn = (ImageView) finder.castView(view, R.id.action1, "field 'mToolbarSendMsgBtn'");

        // The listener and the unbinder record are set only when the view exists, which is why
        // unbind null-checks this view before detaching.
        if (view != null) {
            unbinder.toolbarSendMsgBtnView = view;
            // The debouncing listener swallows rapid repeat taps, so a double tap triggers a
            // single send attempt.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onToolbarSendBtnClicked();
                }
            });
        }

        view = (View) finder.findOptionalView(source, R.id.back, null);
        target.mToolbarBack = (ImageView) finder.castView(view, R.id.back, "field 'mToolbarBack'");

        if (view != null) {
            unbinder.toolbarBackView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onToolbarBackClicked();
                }
            });
        }

        // Required lookup; the description names both the field and the handler method so a
        // missing view produces a clear error.
        view = (View) finder.findRequiredView(source, R.id.messageEditText, "field 'mMessageEditText' and method 'onMessageTextChanged'");
        target.mMessageEditText = (EditText) finder.castView(view, R.id.messageEditText, "field 'mMessageEditText'");
        unbinder.messageEditTextView = view;

        // Only onTextChanged forwards, so the fragment re-evaluates the send button on every edit;
        // the other two callbacks are intentionally empty.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }

            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.onMessageTextChanged();
            }

            @Override
            public void afterTextChanged(Editable p0) {
            }
        };
        ((TextView) view).addTextChangedListener(watcher);
        // The exact watcher instance is kept because removeTextChangedListener needs the same
        // object that was added.
        unbinder.messageEditTextViewTextWatcher = watcher;

        view = (View) finder.findRequiredView(source, R.id.contactsView, "field 'mContactsCompletionView' and method 'onContactsViewClicked'");
        target.mContactsCompletionView = (ContactsCompletionView) finder.castView(view, R.id.contactsView, "field 'mContactsCompletionView'");
        unbinder.contactsViewView = view;

        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onContactsViewClicked();
            }
        });

        // mPrefix gets no listener, so nothing is recorded on the unbinder and unbind only nulls
        // the field.
        view = (View) finder.findRequiredView(source, R.id.prefix, "field 'mPrefix'");
        target.mPrefix = (TextView) finder.castView(view, R.id.prefix, "field 'mPrefix'");

        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    /**
     * Holds the target plus every view that received a listener during bind; the package-private
     * fields are filled in by bind.
     */
    protected static class InnerUnbinder<T extends ComposeMessageFragment> implements Unbinder {
        private T target;
        View toolbarSendMsgBtnView;
        View toolbarBackView;
        View messageEditTextView;
        TextWatcher messageEditTextViewTextWatcher;
        View contactsViewView;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        /**
         * Final so the once-only guard cannot be bypassed; a second call throws because target was
         * nulled by the first.
         */
        @Override
        public final void unbind() {
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            unbind(target);
            target = null;
        }

        /**
         * For each view the listener is detached before the field is cleared; the message and
         * contacts views are used without null checks because bind required them.
         */
        protected void unbind(T target) {
            target.mToolbarTitle = null;
            View view;
            view = toolbarSendMsgBtnView;
            if (view != null) {
                view.setOnClickListener(null);
            }
            target.mToolbarSendMsgBtn = null;
            view = toolbarBackView;
            if (view != null) {
                view.setOnClickListener(null);
            }
            target.mToolbarBack = null;
            ((TextView) messageEditTextView).removeTextChangedListener(messageEditTextViewTextWatcher);
            target.mMessageEditText = null;
            contactsViewView.setOnClickListener(null);
            target.mContactsCompletionView = null;
            target.mPrefix = null;
        }
    }
}
