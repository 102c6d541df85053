/*
 * Shows one call history row and routes its taps to InboxAdapter. The delete button removes the
 * call through deleteCall, while a tap on the front layer only clears the inbox selection. The
 * view fields are filled by ButterKnife.bind in the constructor, so fonts and listeners are set
 * after it. bind then fills the title, the formatted date and two icons from a CallHistoryDTO.
 */
package com.pelmeto.inbox;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.pelmeto.R;
import com.pelmeto.util.DateTimeUtil;
import com.pelmeto.util.TypefaceUtil;

import java.util.Date;

/**
 * Holder class. Manages GUI bindings, handles user actions. Provides summary data for inbox call items.
 */
public class InboxCallViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Package-private so the binder in this package can assign them; null until ButterKnife.bind
     * runs.
     */
    TextView mTitle;
    TextView mDate;
    ImageView mIcon1;
    ImageView mIcon2;
    SwipeLayout mSwipeLayout;
    ImageView mDeleteItemBtn;
    RelativeLayout mFrontMatter;

    private InboxAdapter mAdapter;

    public InboxCallViewHolder(View itemView, InboxAdapter adapter) {
        super(itemView);
        mAdapter = adapter;
        ButterKnife.bind(this, itemView);
        TypefaceUtil.setTypeface(TypefaceUtil.segoeUiSemibold(), mDate);
        TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(), mTitle);
        mDeleteItemBtn.setOnClickListener(this);
        mFrontMatter.setOnClickListener(this);
    }

    public void bind(CallHistoryDTO call) {
        mTitle.setText(call.getTitle());
        mDate.setText(getFormattedDateString(call.getDate()));
        mIcon1.setImageResource(call.getIconRes1());
        mIcon2.setImageResource(call.getIconRes2());
    }

    private String getFormattedDateString(Date date) {
        return DateTimeUtil.Companion.getFormattedDateTime(date);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id because one listener serves both the delete button and the front
        // layer.
        if (v.getId() == R.id.btnDelete) {
            onDeleteItemRequest();
        } else if (v.getId() == R.id.top_layer) {
            onInvalidateSelection();
        }
    }

    private void onDeleteItemRequest() {
        mAdapter.deleteCall(this);
    }

    private void onInvalidateSelection() {
        InboxMainFragment.invalidateSelection();
    }
}
