/*
 * Screen where the user picks one or more contacts as recipients, types a message and sends it
 * over SIP to each of them. create stores an optional default recipient id and a check flag in the
 * arguments. onCreate reads them along with the SIP registration data, and onCreateView binds
 * views and configures the token view. Its add and remove events keep mIdList, the recipient SIP
 * ids. The send button's alpha tracks canSendMessage (at least one recipient and non-empty text)
 * and is refreshed on every text and token change. Sending picks a realm, calls LinphoneManager
 * once per recipient, then animates and notifies the host callbacks.
 */
package com.pelmeto.inbox;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelmeto.Pelmeto;
import com.pelmeto.R;
import com.pelmeto.descriptors.ContactDescriptor;
import com.pelmeto.helper.SipHelper;
import com.pelmeto.linphone.LinphoneManager;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.util.FlexiUtil;
import com.pelmeto.util.MiscUtil;
import com.pelmeto.util.SimpleContactsAutocompleteAdapter;
import com.pelmeto.util.TypefaceUtil;
import com.pelmeto.util.ViewUtil;
import com.pelmeto.view.ContactsCompletionView;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * The ComposeMessageFragment class provides the user a way to compose and send message to up to
 * multiple remote addressee
 */
public class ComposeMessageFragment extends Fragment implements TokenCompleteTextView.TokenListener<ContactDescriptor> {

    private static final String ARG_CHECK_DEFAULT_ADDRESSEE = "ComposeMessageFragment$ShouldCheckDefaultAddresseeAvailability";
    private static final String ARG_DEFAULT_ADDRESSEE = "ComposeMessageFragment$ToWho?";

    /**
     * Typing ';' in the contacts view ends the current token.
     */
    private static final char TOKEN_SPLIT_CHAR = ';';

    TextView mToolbarTitle;

    ImageView mToolbarSendMsgBtn;

    ImageView mToolbarBack;

    EditText mMessageEditText;
    ContactsCompletionView mContactsCompletionView;

    TextView mPrefix;

    private RegisterSipResult registerSipResult;

    /**
     * SIP ids of the tokens currently in the contacts view, maintained by onTokenAdded and
     * onTokenRemoved; cleared in setupAutocomplete so a recreated view starts empty before tokens
     * are re-added.
     */
    private List<Integer> mIdList = new ArrayList<>();
    /**
     * -1 means no default recipient; only values above 0 are looked up.
     */
    private int mDefaultAddressee;
    /**
     * Set in onAttach when the host implements the interface, or through setCallbacks; nulled in
     * onDetach, so every use checks for null.
     */
    private ComposeMessageCallbacks mCallbacks;
    private Unbinder mUnbinder;


    public interface ComposeMessageCallbacks {
        void onErrorFinish(ComposeMessageFragment sender);

        void onMessageSent(ComposeMessageFragment sender);
    }

    public static ComposeMessageFragment create() {
        // -1 and false: no default recipient and no validity check.
        return create(-1, false);
    }

    public static ComposeMessageFragment create(int toWhoSipId, boolean shouldCheckDefaultSipAvailability) {
        final ComposeMessageFragment cmf = new ComposeMessageFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_DEFAULT_ADDRESSEE, toWhoSipId);
        args.putBoolean(ARG_CHECK_DEFAULT_ADDRESSEE, shouldCheckDefaultSipAvailability);

        cmf.setArguments(args);

        return cmf;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host without the interface only logs, leaving callbacks null unless setCallbacks
            // is used later.
            mCallbacks = (ComposeMessageCallbacks) context;
        } catch (ClassCastException cce) {
            Log.w("Inbox", "ComposeMessageFragment could not init callbacks: is it standalone?");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get our arguments
        final Bundle args = getArguments();

        mDefaultAddressee = args.getInt(ARG_DEFAULT_ADDRESSEE, -1);
        // Fetched once and used both for the contact list and for the send realm; when it is null,
        // doSendMessage sends nothing.
        registerSipResult = SipHelper.Companion.sipData_v2();

        final boolean shouldCheckDefaultAddressee = args.getBoolean(ARG_CHECK_DEFAULT_ADDRESSEE, false);
        // Runs before any view exists, so a non-positive default id is reported to the host before
        // the UI is built.
        if (shouldCheckDefaultAddressee) {
            checkAddressee();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_compose, container, false);
        // Binding must come before the typeface and autocomplete setup below, because both read
        // the bound fields.
        mUnbinder = ButterKnife.bind(this, view);

        TypefaceUtil.setTypeface(TypefaceUtil.segoeUiSemibold(), mPrefix);
        TypefaceUtil.setTypeface(TypefaceUtil.segoeUiLight(), mMessageEditText);

        setupAutocomplete();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null title means the layout has no toolbar, so the toolbar setup is skipped. Otherwise
        // back is hidden and send starts at 0.5 alpha, the value invalidateToolbar uses when
        // sending is not possible.
        if (mToolbarTitle != null) {
            TypefaceUtil.setTypeface(TypefaceUtil.segoeUiSemibold(), mToolbarTitle);
            mToolbarTitle.setText(R.string.activity_inbox_compose);

            ViewUtil.setShowViewGone(true, mToolbarBack);

            mToolbarSendMsgBtn.setImageResource(R.drawable.ic_ac_send_msg);
            ViewUtil.setShowView(true, mToolbarSendMsgBtn);
            mToolbarSendMsgBtn.setAlpha(0.5f);
        }

        // If we explicitly say we need to check for the default alias then we
        // most probably need to bring up the IME for this particular case
        // so do so after a slight delay
        final Bundle args = getArguments();
        final boolean shouldCheckDefaultAddressee = args.getBoolean(ARG_CHECK_DEFAULT_ADDRESSEE, false);
        if (shouldCheckDefaultAddressee) {
            mMessageEditText.requestFocus();
            final EditText messageEditText = mMessageEditText;
            // The field is copied to a local so the runnable still has the view if unbinding
            // clears the field during the 500 ms delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final Context c = Pelmeto.getAppContext();
                    final InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(messageEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 500);
        }
    }

    private void showDropDown() {
        if (mContactsCompletionView != null) {
            mContactsCompletionView.showDropDown();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Hides the keyboard before unbinding, while mMessageEditText is still set.
        MiscUtil.hideSoftKeyboard(getContext(), mMessageEditText);

        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            mMessageEditText.requestFocus();
        }
    }

    private void setupAutocomplete() {
        mIdList.clear();

        // Uses the same contact source that findAndAddDefaultContactWithId searches, so a default
        // id can only match a contact that is also offered as a suggestion.
        final SimpleContactsAutocompleteAdapter adapter = new SimpleContactsAutocompleteAdapter(getContext(), ContactDescriptor.getContactsForMessage(registerSipResult));

        // Without duplicates a contact cannot be added twice to mIdList. Tapping a token deletes
        // it, and a threshold of 1 shows suggestions after the first typed character.
        mContactsCompletionView.allowDuplicates(false);
        mContactsCompletionView.allowCollapse(false);
        mContactsCompletionView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Delete);
        mContactsCompletionView.setTokenListener(this);
        mContactsCompletionView.setThreshold(1);
        mContactsCompletionView.setSplitChar(TOKEN_SPLIT_CHAR);
        mContactsCompletionView.setAdapter(adapter);

        // Adding the default token fires onTokenAdded, which puts its id into mIdList.
        if (mDefaultAddressee > 0) {
            findAndAddDefaultContactWithId(mDefaultAddressee);
        }
    }

    /**
     * Searches the contacts for the id. firstOrDefault(null) emits null when nothing matches, so
     * onNext handles both the found and the not-found case.
     */
    private void findAndAddDefaultContactWithId(final int id) {
        Observable.from(ContactDescriptor.getContactsForMessage(registerSipResult))
                .filter(new Func1<ContactDescriptor, Boolean>() {
                    @Override
                    public Boolean call(ContactDescriptor contactDescriptor) {
                        return (id == contactDescriptor.getSipId());
                    }
                })
                .firstOrDefault(null)
                .subscribe(new Subscriber<ContactDescriptor>() {
                    @Override
                    public void onCompleted() {
                        // no-op
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("Inbox", "Compose: could not find SIP id, activity will now finish()");

                        onErrorFinish();
                    }

                    @Override
                    public void onNext(ContactDescriptor contactDescriptor) {
                        if (contactDescriptor != null) { // found the specified contact for given alias
                            mContactsCompletionView.addObject(contactDescriptor);
                        } else { // didn't find the specified contact for given alias, create a faux entry
                            // do this for numeric aliases (60991 - 60999)
                            if (id >= 60991 && id <= 60999) {
                                final ContactDescriptor faux = new ContactDescriptor();
                                faux.setDisplayName("" + id);
                                faux.setSipId(id);

                                mContactsCompletionView.addObject(faux);
                            }
                        }
                    }
                });
    }

    private void checkAddressee() {
        // safety check
        if (mDefaultAddressee <= 0) {
            Log.e("Inbox", "Compose: invalid addressee SIP ID: " + mDefaultAddressee + ". Activity will now finish()");
            onErrorFinish();
        }
    }

    private void onErrorFinish() {
        if (mCallbacks != null) {
            mCallbacks.onErrorFinish(this);
        }
    }

    private void onSuccessFinish() {
        // The listener does nothing, so the host is notified right after the animation starts
        // rather than when it ends.
        final Animation zoomPush = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_and_push_top);
        zoomPush.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        getView().startAnimation(zoomPush);

        if (mCallbacks != null) {
            mCallbacks.onMessageSent(this);
        }
    }

    void onToolbarSendBtnClicked() {
        MiscUtil.hideSoftKeyboard(getContext(), mMessageEditText);
        doSendMessage();
    }

    void onToolbarBackClicked() {
        MiscUtil.hideSoftKeyboard(getContext(), mMessageEditText);
        getActivity().onBackPressed();
    }

    void onContactsViewClicked() {
        showDropDown();
    }

    void onMessageTextChanged() {
        invalidateToolbar();
    }

    private void invalidateToolbar() {
        if (mToolbarSendMsgBtn != null) {
            final boolean canSend = canSendMessage();
            mToolbarSendMsgBtn.setAlpha(canSend ? 1.0f : 0.5f);
        }
    }

    private boolean canSendMessage() {
        // Example: one recipient and the text "hi" gives true, so alpha is 1.0; removing the last
        // recipient gives false and alpha 0.5.
        return mIdList.size() > 0 && !TextUtils.isEmpty(mMessageEditText.getText());
    }

    private void doSendMessage() {
        // Re-checked here because the dimmed button still receives clicks.
        if (!canSendMessage()) {
            return;
        }

        Log.d("Inbox", "doSendMessage() called");

        if (registerSipResult != null) {
            String realm;
            // The cloud domain is used only in cloud mode and when it is set; otherwise the
            // regular domain is used.
            if (FlexiUtil.isCurrentlyInCloudMode() && registerSipResult.getCloudDomain() != null) {
                realm = registerSipResult.getCloudDomain();
            } else {
                realm = registerSipResult.getDomain();
            }

            // One send per recipient with the same text, so three tokens produce three sendMessage
            // calls.
            for (int sipId : mIdList) {
                LinphoneManager.getInstance().sendMessage(sipId, realm, getMessageContent());
            }

            // Reached only when registration data exists, after every send has been issued.
            onSuccessFinish();
        }
    }

    public String getMessageContent() {
        return mMessageEditText.getText().toString();
    }

    @Override
    public void onTokenAdded(ContactDescriptor token) {
        mIdList.add(token.getSipId());
        invalidateToolbar();
    }

    @Override
    public void onTokenRemoved(ContactDescriptor token) {
        // Integer.valueOf selects List.remove(Object), so the id value is removed rather than the
        // element at that index.
        mIdList.remove(Integer.valueOf(token.getSipId()));
        invalidateToolbar();
    }

    /**
     * Replaces whatever onAttach assigned, including null when the host lacks the interface.
     */
    public void setCallbacks(ComposeMessageCallbacks callbacks) {
        mCallbacks = callbacks;
    }
}
