/*
 * Shows one text message as a swipeable RecyclerView row. The constructor binds the views and
 * registers the front layer for clicks. bind fills the sender, formatted date and icons, picks the
 * font from the read state and, on tablets, highlights the row whose message hashCode matches the
 * SelectionHolder selection. Clicks on the delete button or the front layer go to onClick, which
 * hands this holder to the adapter.
 */
package com.pelmeto.inbox;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.pelmeto.R;
import com.pelmeto.util.DateTimeUtil;
import com.pelmeto.util.DeviceUtil;
import com.pelmeto.util.ResourcesUtil;
import com.pelmeto.util.TypefaceUtil;
import com.pelmeto.util.ViewUtil;

import java.util.Date;

public class InboxMessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    @BindView(R.id.title) TextView mTitle;
    @BindView(R.id.date) TextView mDate;
    @BindView(R.id.icon1) ImageView mIcon1;
    @BindView(R.id.icon2) ImageView mIcon2;
    @BindView(R.id.swipeLayout) SwipeLayout mSwipeLayout;
    @BindView(R.id.btnDelete) ImageView mDeleteItemBtn;
    @BindView(R.id.top_layer) RelativeLayout mFrontMatter;

    /**
     * Receives delete and open requests; the holder passes itself, not a message, to the adapter.
     */
    private InboxAdapter mAdapter;

    public InboxMessageViewHolder(View itemView, InboxAdapter adapter) {
        super(itemView);
        mAdapter = adapter;
        // The annotated fields stay null until this call, so it must come before the typeface and
        // click listener below.
        ButterKnife.bind(this, itemView);

        TypefaceUtil.setTypeface(TypefaceUtil.segoeUiSemibold(), mDate);
        mFrontMatter.setOnClickListener(this);
    }

    public void bind(final TextMessageDTO mMessageDTO) {

        mTitle.setText(mMessageDTO.getFrom());
        mDate.setText(getFormattedDateString(mMessageDTO.getDate()));
        mIcon1.setImageResource(R.drawable.ic_envelope);

        boolean read = mMessageDTO.isRead();
        // The second icon appears only for unread messages.
        ViewUtil.setShowView(!read, mIcon2);

        TypefaceUtil.setTypeface(read ? TypefaceUtil.segoeUi() : TypefaceUtil.segoeUiSemibold(), mTitle);

        // Set on every bind, while the front layer's listener is set once in the constructor; both
        // go to onClick.
        mDeleteItemBtn.setOnClickListener(this);

        // Both colours are set explicitly because rows are recycled, and a reused row would
        // otherwise keep an earlier highlight.
        if (DeviceUtil.isTablet()) {
            int colorId;
            if (SelectionHolder.getInstance().getCurrentSelectedItemId() == mMessageDTO.hashCode()) {
                colorId = R.color.grey_selected;
            } else {
                colorId = R.color.light_grey_three;
            }
            if (mFrontMatter != null) {
                mFrontMatter.setBackgroundColor(ResourcesUtil.getColor(colorId));
            }
        }
    }

    private String getFormattedDateString(final Date date) {
        return DateTimeUtil.Companion.getFormattedDateTime(date);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; clicks from any other view are ignored.
        int id = v.getId();
        if (id == R.id.btnDelete) {
            onDeleteItemRequest();
        } else if (id == R.id.top_layer) {
            onShowMessageDetailsAndSetRead();
        }
    }

    private void onDeleteItemRequest() {
        mAdapter.deleteMessage(this);
    }

    private void onShowMessageDetailsAndSetRead() {
        mAdapter.showMessageAndSetRead(this);
    }

}
