/*
 * Shows one list entry in a RecyclerView row. The constructor binds the views, and bind fills them
 * from a ListItemDTO. bind also keeps the item for getBoundItem and puts it in the row's tag. The
 * number and intercom views may be absent from the layout and are skipped when null, while the
 * description and tick views are used without checks.
 */
package com.pelmeto.walkthrough;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.pelmeto.R;
import com.pelmeto.util.TypefaceUtil;
import com.pelmeto.util.ViewUtil;

public class ListItemViewHolder extends RecyclerView.ViewHolder {
    TextView mNumber;
    ImageView mImgIntercom;
    TextView mDescription;
    ImageView mTick;

    private ListItemDTO mBoundItem;

    public ListItemViewHolder(View itemView) {
        super(itemView);
        // Fills the four view fields through the generated binder, which bind relies on.
        ButterKnife.bind(this, itemView);
    }

    public void bind(int position, ListItemDTO item) {
        mBoundItem = item;
        // Tag and mBoundItem are set even for a null item, but in that case the views keep
        // whatever the previous item put in them.
        itemView.setTag(item);

        if (item != null) {
            if (mNumber != null) {
                ViewUtil.setShowViewGone(item.getNumber() > 0, mNumber);
                mNumber.setText(String.valueOf(item.getNumber()));
                TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(), mNumber);
            }
            // picks the intercom sample image for the device number
            if (mImgIntercom != null) {
                // The foreground drawable is cleared first, so a number that matches no case shows
                // no image drawable from this item.
                mImgIntercom.setImageDrawable(null);
                switch (item.getNumber()) {
                    // The first two codes set a background resource, while the other two set the
                    // image drawable loaded from the row's context.
                    case ListItemDTO.intercomCode_IP: {
                        mImgIntercom.setBackgroundResource(R.drawable.intercom_40607);
                        break;
                    }
                    case ListItemDTO.intercomCode_2F: {
                        mImgIntercom.setBackgroundResource(R.drawable.intercom_40507);
                        break;
                    }
                    case ListItemDTO.intercomCode_40517: {
                        mImgIntercom.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.intercom_40517));
                        break;
                    }
                    case ListItemDTO.intercomCode_40515: {
                        mImgIntercom.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.intercom_40515));
                        break;
                    }
                }
            }
            mDescription.setText(item.getDescription());
            TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(), mDescription);

            // WRT tick
            ViewUtil.setShowView(item.isBrowseable(), mTick);
        }
    }

    public ListItemDTO getBoundItem() {
        return mBoundItem;
    }
}
