/*
 * Shows one inbox text message and its optional image attachment, and handles the reply, delete
 * and toolbar actions for it. newInstance packs the message id, sender id, attachment name and
 * hash into arguments, and onCreate reads them back. onCreateView binds the views and fetches the
 * SIP registration data. onViewCreated then finds the stored message by id, fills the views, and
 * marks the message read if needed. The attachment is downloaded over a per-view Picasso instance,
 * and onDestroyView shuts it down. Most actions delegate to static InboxMainFragment methods.
 */
package com.pelmeto.inbox;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.pelmeto.Pelmeto;
import com.pelmeto.R;
import com.pelmeto.helper.SipHelper;
import com.pelmeto.linphone.LinphoneManager;
import com.pelmeto.persist.Persistence;
import com.pelmeto.rx.HttpClientFactory;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.util.DateTimeUtil;
import com.pelmeto.util.DeviceUtil;
import com.pelmeto.util.FlexiUtil;
import com.pelmeto.util.TypefaceUtil;
import com.pelmeto.util.ViewUtil;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.util.Date;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class MessageDetailsFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance and onCreate; changing one side alone loses the value.
     */
    private static final String ARG_MESSAGE_ID = "TextMessageDto$CallId";
    private static final String ARG_SENDER_ID = "TextMessageDto$SenderId";
    private static final String ARG_ATTACHMENT_URI = "TextMessageDto$AttachmentUri";
    private static final String ARG_HASH = "TextMessageDto$MsgHash";

    private String mMessageId;
    private String mAttachmentUri;
    private int mSenderId;
    private int mMessageHash;

    /**
     * Package-private so the view binder can assign them; they stay null until ButterKnife.bind
     * runs and after unbind.
     */
    TextView mTitle;
    TextView mContent;
    TextView mDate;
    ImageView mAttachment;

    TextView mToolbarTitle;
    View mToolbarBack;
    ImageView mToolbarComposeBtn;

    /**
     * Supplies both the proxy host for the attachment URL and the HTTP client used to fetch it, so
     * it must be set before loadAttachmentIntoUI.
     */
    RegisterSipResult registerSipResult;

    private Picasso mPicasso;

    public static MessageDetailsFragment newInstance(String messageId, int senderId, String attachmentUri, int msgHash) {
        MessageDetailsFragment fragment = new MessageDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE_ID, messageId);
        args.putInt(ARG_SENDER_ID, senderId);
        args.putString(ARG_ATTACHMENT_URI, attachmentUri);
        args.putInt(ARG_HASH, msgHash);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Assumes arguments were set by newInstance. The defaults are null for the strings and 0
        // for the ints.
        mAttachmentUri = args.getString(ARG_ATTACHMENT_URI,null);
        mMessageId = args.getString(ARG_MESSAGE_ID, null);
        mSenderId = args.getInt(ARG_SENDER_ID, 0);
        mMessageHash = args.getInt(ARG_HASH, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.message_details, container, false);
        // Must precede the typeface calls below, which dereference the bound fields.
        ButterKnife.bind(this, root);

        TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(), mContent);

        // Title and date use the regular face on tablets and the semibold face otherwise.
        Typeface boldFace = DeviceUtil.isTablet() ? TypefaceUtil.segoeUi() : TypefaceUtil.segoeUiSemibold();
        TypefaceUtil.setTypeface(boldFace, mTitle, mDate);

        // Fetched here because onViewCreated, which builds the attachment URL from it, runs after
        // onCreateView.
        registerSipResult = SipHelper.Companion.sipData_v2();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mToolbarTitle != null) {
            TypefaceUtil.setTypeface(TypefaceUtil.segoeUiSemibold(), mToolbarTitle);
            mToolbarTitle.setText(DeviceUtil.isTablet() ? R.string.inbox_message_detail_title :
                                                          R.string.activity_home_page_title_inbox);
        }

        if (mToolbarBack != null) {
            ViewUtil.setShowViewGone(!DeviceUtil.isTablet(), mToolbarBack);
        }

        if (mToolbarComposeBtn != null) {
            ViewUtil.setShowViewGone(false, mToolbarComposeBtn);
            mToolbarComposeBtn.setImageResource(R.drawable.ic_menu_compose);
        }

        // Without an id no message can be looked up, so the hosting activity is closed and nothing
        // further is set up.
        if (TextUtils.isEmpty(mMessageId)) {
            getActivity().finish();
            return;
        }

        setupMessageContent();

        if (!TextUtils.isEmpty(mAttachmentUri)) {
            loadAttachmentIntoUI();
        }
    }

    void onToolbarBackBtnClick() {
        getActivity().onBackPressed();
    }

    void onToolbarComposeBtnClick() {
        InboxMainFragment.composeMessage();
    }

    @Override
    public void onResume() {
        super.onResume();
        InboxMainFragment.refreshInboxAdapterData();
    }

    /**
     * The Picasso instance is tied to this view, so it is shut down and dropped here;
     * loadAttachmentIntoUI builds a fresh one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPicasso != null) {
            mPicasso.shutdown();
            mPicasso = null;
        }
    }

    private void showAttachmentPlaceholder() {
        if (mAttachment != null) {
            mAttachment.setImageResource(R.drawable.videomessage_placeholder);
        }
    }

    /**
     * Shows the placeholder first, so in cloud mode, or while a download is still running, the
     * placeholder remains visible.
     */
    private void loadAttachmentIntoUI() {
        showAttachmentPlaceholder();
        final boolean isInCloudMode = FlexiUtil.isCurrentlyInCloudMode();
        {
            if (isInCloudMode) {
                return;
            }
            String uri = buildAttachmentUri(mAttachmentUri);
            Log.d("Inbox", "Message-Details: loading attachment: " + uri);

            ViewUtil.setShowViewGone(true, mAttachment);
            // getContext is null when the fragment is detached, and then no download is started.
            if (getContext() != null) {
                // Any previous instance is shut down before replacing it, so repeated calls do not
                // leave old downloaders running.
                if (mPicasso != null) {
                    mPicasso.shutdown();
                }
                Picasso picasso = new Picasso.Builder(getContext())
                        .downloader(new OkHttp3Downloader(HttpClientFactory.Companion.clientSec(registerSipResult))).build();
                mPicasso = picasso;
                picasso.load(Uri.parse(uri))
                        .into(mAttachment );

            }
        }
    }

    /**
     * Joins the http scheme, the registration proxy host, the segment /attached/ and the stored
     * attachment name.
     */
    private String buildAttachmentUri(String mAttachmentUri) {
        return "http://" +registerSipResult.getProxy()+"/attached/"+ mAttachmentUri;
    }

    /**
     * Scans all stored text messages for the one whose id equals mMessageId, and takes only the
     * first match. If none matches, the views keep their layout defaults.
     */
    private void setupMessageContent() {
        Persistence.rxGetTextMessages().filter(new Func1<TextMessageDTO, Boolean>() {
            @Override
            public Boolean call(TextMessageDTO messageDto) {
                return messageDto.getId().equals(mMessageId);
            }
        }).limit(1).forEach(new Action1<TextMessageDTO>() {
            @Override
            public void call(TextMessageDTO selected) {
                mContent.setText(selected.getDigest());
                mTitle.setText(selected.getFrom());
                mDate.setText(DateTimeUtil.Companion.getFormattedDateTime(selected.getDate()));
                // Only unread messages trigger the read flag, so reopening a read message sends no
                // second notification.
                if (!selected.isRead()) {
                    setMessageRead(selected);
                }
            }
        });
    }

    /**
     * Posting to the main looper makes the read notification and the list refresh run on the UI
     * thread, whichever thread calls the completion callback.
     */
    private void setMessageRead(final TextMessageDTO selected) {
        InboxUtil.flagMessageAsRead(selected.getId(), new Action0() {
            @Override
            public void call() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        LinphoneManager.getInstance().getMessenger().sendMessageReadNotification(selected.getId());

                        InboxMainFragment.refreshInboxAdapterData();
                    }
                });
            }
        });
    }

    /**
     * Formats a date with abbreviated month and weekday, showing both date and time, using the
     * application context.
     */
    private String getFormattedDateTimeString(Date date) {
        return DateUtils.formatDateTime(Pelmeto.getAppContext(), date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);
    }

    void onReplyBtnClick() {
        InboxMainFragment.replyMessage(mSenderId);
    }

    /**
     * Pops this screen, then deletes the message from persistence. After 500 ms it tells the inbox
     * to remove the entry by id and hash. The runnable reads fields of this object, so it still
     * works after the pop.
     */
    void onDeleteBtnClick() {
        InboxMainFragment.performPopBackStack();
        Persistence.deleteMessageWithId(mMessageId);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InboxMainFragment.deleteMessage(mMessageId, mMessageHash);
            }
        }, 500);
    }

}
