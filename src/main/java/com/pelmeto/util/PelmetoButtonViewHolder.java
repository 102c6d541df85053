/*
 * Holds one item view built by PelmetoButtonAdapter and rebinds it from a descriptor each time the
 * adapter binds it. The adapter's drag mode flag decides click handling, the delete icon and the
 * shake animation. When drag mode is supported, a long press outside drag mode switches it on, and
 * a tap on the delete icon sends the current position to the adapter.
 */
package com.pelmeto.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmeto.Pelmeto;
import com.pelmeto.R;
import com.pelmeto.descriptors.PelmetoButtonDescriptor;
import com.pelmeto.view.PelmetoButton;

/**
 * Binds the item views built by PelmetoButtonAdapter. A long press enters drag mode.
 */
public class PelmetoButtonViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener
{
    // ---------------------------------------------------------------------------------------------
    private PelmetoButtonAdapter mButtonsAdapter;
    /**
     * Both view fields are reassigned from the item view's children on every bind.
     */
    private ImageView mIcon;
    private PelmetoButton mButton;
    private Animation mShakeAnimation;

    // ---------------------------------------------------------------------------------------------
    public PelmetoButtonViewHolder(View itemView, PelmetoButtonAdapter adapter)
    {
        super(itemView);

        mButtonsAdapter = adapter;
        // Loaded once per holder and reused on every bind.
        mShakeAnimation = AnimationUtils.loadAnimation(Pelmeto.getAppContext(), R.anim.shake);
    }

    // ---------------------------------------------------------------------------------------------
    public void bind(PelmetoButtonDescriptor item)
    {
        // Children are read by index, following the layout from PelmetoButtonAdapter.getItemView.
        ViewGroup vg = (ViewGroup) itemView;

        mButton = (PelmetoButton) vg.getChildAt(0);
        mButton.setSourceResId(item.getIconResourceId());
        mButton.setItemDescription(item.getText());
        mButton.setDescriptionTextColor(ResourcesUtil.getColor(item.getTextColorResourceId()));
        // Disabled descriptors are only dimmed to 70% opacity; their click listener is still
        // attached.
        mButton.setAlpha(item.isEnabled() ? 1f : 0.7f);
        mButton.setOnClickListener(mButtonsAdapter.isInDragMode() ? null : item.getClickListener());

        if (mButtonsAdapter.isDragModeSupported())
        {
            // Disabling the button in drag mode also stops its clicks; the long-click listener is
            // attached in both modes.
            mButton.setEnabled(!mButtonsAdapter.isInDragMode());
            mButton.setOnLongClickListener(this);

            mIcon = (ImageView) vg.getChildAt(1);
            // getChildAt returns null when the frame has no second child.
            if (mIcon != null)
            {
                ViewUtil.setShowViewGone(mButtonsAdapter.isInDragMode() && item.canDelete(), mIcon);
                mIcon.setOnClickListener(mButtonsAdapter.isInDragMode() ? mDragModeIconClickListener : null);
            }

            applyIOSLikeAnimation(mButton, mButtonsAdapter.isInDragMode());
        }
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public boolean onLongClick(View v)
    {
        if (mButtonsAdapter != null && !mButtonsAdapter.isInDragMode())
        {
            mButtonsAdapter.toggleDragMode();

            // Returning true consumes the long press so no click follows; in drag mode it returns
            // false and leaves the mode on.
            return true;
        }

        return false;
    }

    // ---------------------------------------------------------------------------------------------
    private View.OnClickListener mDragModeIconClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            onDragModeActionClick();
        }
    };

    // ---------------------------------------------------------------------------------------------
    private void onDragModeActionClick()
    {
        if (mButtonsAdapter != null)
        {
            // Reading the position at click time keeps it correct after moves made since the last
            // bind; it can be RecyclerView.NO_POSITION while the item is being removed.
            mButtonsAdapter.onDragModeActionClickRequest(getAdapterPosition());
        }
    }

    // ---------------------------------------------------------------------------------------------
    private void applyIOSLikeAnimation(View b, boolean on)
    {
        if (on)
        {
            b.setAnimation(mShakeAnimation);
        }
        else
        {
            // Clearing the animation after detaching it stops a shake already in progress.
            b.setAnimation(null);
            b.clearAnimation();
        }
    }
}
