package com.pelmeto.functions;

import android.content.ClipData;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmeto.R;
import com.pelmeto.home.HomeFuncDTO;
import com.pelmeto.persist.NameResolvMap;
import com.pelmeto.sql.ActuatorItem;
import com.pelmeto.util.ActuationsUtil;
import com.pelmeto.util.DeviceUtil;
import com.pelmeto.util.ResourcesUtil;
import com.pelmeto.util.TypefaceUtil;
import com.pelmeto.util.ViewUtil;

/**
 * Row holder of the functions list (home_func_item_layout). A tap opens the details of a
 * browseable item or triggers an actuator. A long press on an actuator starts a drag that the tab
 * bar takes as a new bookmark: the second clip item carries the actuator id as decimal text.
 */
public class FunctionsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    TextView mTitle;
    TextView mSubtitle;
    ImageView mIcon;
    ImageView mButtonIcon;

    private FunctionsAdapter mAdapter;
    private HomeFuncDTO mItem;

    public FunctionsViewHolder(View itemView, FunctionsAdapter adapter) {
        super(itemView);
        mAdapter = adapter;
        mTitle = (TextView) itemView.findViewById(R.id.func_item_title);
        mSubtitle = (TextView) itemView.findViewById(R.id.func_item_subtitle);
        mIcon = (ImageView) itemView.findViewById(R.id.func_item_icon);
        mButtonIcon = (ImageView) itemView.findViewById(R.id.func_item_button);

        TypefaceUtil.setTypeface(TypefaceUtil.segoeUiSemibold(), mTitle);
        TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(), mSubtitle);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    public void bind(HomeFuncDTO item, int position) {
        mItem = item;
        mTitle.setText(NameResolvMap.resolveName(item));

        String description = item.getDescription();
        mSubtitle.setText(description);
        ViewUtil.setShowViewGone(description != null && !description.isEmpty(), mSubtitle);

        // Actuators have no role icon; they show their button icon on the left instead.
        int iconRes = item.isActuator() ? item.getButtonIconResource() : item.getIconResource();
        mIcon.setImageResource(iconRes);
        mButtonIcon.setImageResource(item.isActuator() ? 0 : item.getButtonIconResource());

        // The selection highlight is tablet only and follows the DTO's hashCode, the id the
        // adapter and the TVCC carousel select by.
        if (DeviceUtil.isTablet()) {
            int colorId = SelectionHolder.getInstance().getCurrentSelectedItemId() == item.hashCode()
                    ? R.color.grey_selected : R.color.light_grey_three;
            itemView.setBackgroundColor(ResourcesUtil.getColor(colorId));
        }
    }

    @Override
    public void onClick(View v) {
        if (mItem == null) {
            return;
        }
        if (mItem.isBrowseable()) {
            if (DeviceUtil.isTablet()) {
                mAdapter.onItemSelected(mItem.hashCode(), getAdapterPosition());
            }
            FunctionsFragment.showDetails(mItem);
        } else if (mItem.isActuator()) {
            ActuationsUtil.triggerActuation((ActuatorItem) mItem.getObject());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only actuators can become bookmarks.
        if (mItem == null || !mItem.isActuator()) {
            return false;
        }
        ClipData dragData = ClipData.newPlainText(mItem.getName(), mItem.getName());
        dragData.addItem(new ClipData.Item(String.valueOf(mItem.getObjectId())));
        return itemView.startDrag(dragData, new FunctionsDragShadowBuilder(itemView), mItem, 0);
    }
}
