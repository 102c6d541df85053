package com.pelmeto.inbox;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.pelmeto.R;
import com.pelmeto.util.DateTimeUtil;
import com.pelmeto.util.DeviceUtil;
import com.pelmeto.util.ResourcesUtil;
import com.pelmeto.util.TypefaceUtil;
import com.pelmeto.util.ViewUtil;

import java.util.Date;

/**
 * Row holder for one video message, on the message_item layout shared with text messages. A tap
 * on the top layer opens the preview, the delete button removes the message; both go back to the
 * adapter together with this holder.
 */
public class InboxVideoMessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    TextView mTitle;
    TextView mDate;
    ImageView mIcon1;
    ImageView mIcon2;
    SwipeLayout mSwipeLayout;
    ImageView mDeleteItemBtn;
    RelativeLayout mFrontMatter;

    private InboxAdapter mAdapter;

    public InboxVideoMessageViewHolder(View itemView, InboxAdapter adapter) {
        super(itemView);
        mAdapter = adapter;
        // No view binder exists for this holder, so the views are looked up directly.
        mTitle = (TextView) itemView.findViewById(R.id.title);
        mDate = (TextView) itemView.findViewById(R.id.date);
        mIcon1 = (ImageView) itemView.findViewById(R.id.icon1);
        mIcon2 = (ImageView) itemView.findViewById(R.id.icon2);
        mSwipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipeLayout);
        mDeleteItemBtn = (ImageView) itemView.findViewById(R.id.btnDelete);
        mFrontMatter = (RelativeLayout) itemView.findViewById(R.id.top_layer);

        TypefaceUtil.setTypeface(TypefaceUtil.segoeUiSemibold(), mDate);
        mDeleteItemBtn.setOnClickListener(this);
        mFrontMatter.setOnClickListener(this);
    }

    public void bind(VideoMessageDTO videoMessage) {
        mTitle.setText(videoMessage.getFrom());
        mDate.setText(getFormattedDateString(videoMessage.getDate()));
        mIcon1.setImageResource(R.drawable.ic_videomessage);

        boolean read = videoMessage.isRead();
        // The second icon marks unread video messages and is hidden once read.
        ViewUtil.setShowView(!read, mIcon2);

        TypefaceUtil.setTypeface(read ? TypefaceUtil.segoeUi() : TypefaceUtil.segoeUiSemibold(), mTitle);

        // The selection highlight is tablet only and follows the DTO's hashCode, as for text
        // messages.
        if (DeviceUtil.isTablet()) {
            int colorId;
            if (SelectionHolder.getInstance().getCurrentSelectedItemId() == videoMessage.hashCode()) {
                colorId = R.color.grey_selected;
            } else {
                colorId = R.color.light_grey_three;
            }
            mFrontMatter.setBackgroundColor(ResourcesUtil.getColor(colorId));
        }
    }

    private String getFormattedDateString(Date date) {
        return DateTimeUtil.Companion.getFormattedDateTime(date);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnDelete) {
            mAdapter.deleteVideoMessage(this);
        } else if (id == R.id.top_layer) {
            mAdapter.showVideoMessageAndSetRead(this);
        }
    }
}
