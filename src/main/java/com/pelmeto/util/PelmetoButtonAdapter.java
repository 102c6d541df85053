/*
 * RecyclerView adapter that shows each PelmetoButtonDescriptor as a PelmetoButton inside a wrapper
 * frame. It keeps a drag mode flag that the view holders read while binding. Changing the flag
 * through setDragModeEnabled or toggleDragMode rebinds every item and notifies the optional
 * DragModeListener. Subclasses that return true from isDragModeSupported get a delete icon in each
 * item, and taps on it arrive in onDragModeActionClickRequest.
 */
package com.pelmeto.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeto.R;
import com.pelmeto.descriptors.PelmetoButtonDescriptor;
import com.pelmeto.view.PelmetoButton;

import java.util.List;

/**
 * RecyclerView adapter for Pelmeto buttons. The list is kept by reference, not copied, so the
 * caller's changes appear once the adapter is notified.
 */
public class PelmetoButtonAdapter extends RecyclerView.Adapter<PelmetoButtonViewHolder>
{
    // --------------------------
    protected List<PelmetoButtonDescriptor> mItems;
    /**
     * Used to build item views; getItemView creates fresh views from it on every call.
     */
    private Context mContext;
    /**
     * Held for callers that attach it to the list; this class only stores and returns it.
     */
    private ItemTouchHelper mTouchHelper;
    /**
     * Read by each view holder in bind, so it should change only through setDragModeEnabled, which
     * rebinds the items.
     */
    private boolean mIsInDragMode;

    // --------------------------
    public interface DragModeListener
    {
        /**
         * Called with the adapter and the new state, and only when the state actually changes.
         */
        void onDragModeStatusChanged(PelmetoButtonAdapter adapter, boolean isInDragMode);
    }

    private DragModeListener mDragModeListener;

    // ---------------------------------------------------------------------------------------------
    public PelmetoButtonAdapter(Context context, List<PelmetoButtonDescriptor> items)
    {
        mContext = context;
        mItems = items;
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public PelmetoButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // viewType is ignored; every item gets the same layout.
        View view = getItemView();
        return new PelmetoButtonViewHolder(view, this);
    }

    // ---------------------------------------------------------------------------------------------
    private View getItemView()
    {
        FrameLayout wrapperFrame = new FrameLayout(mContext);
        // Clipping is off so the shaking button and the corner icon can draw past the frame's
        // bounds.
        wrapperFrame.setClipChildren(false);
        wrapperFrame.setClipToPadding(false);

        PelmetoButton button = new PelmetoButton(mContext);
        // Child order is a contract: the button sits at index 0 and the delete icon at index 1.
        wrapperFrame.addView(button);

        // When supported, the icon is added to every item; the view holder hides it outside drag
        // mode and for items that cannot be deleted.
        if (isDragModeSupported())
        {
            ImageView deleteIcon = new ImageView(mContext);
            deleteIcon.setImageResource(R.drawable.ic_close_delete);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.TOP | Gravity.END;
            // The 5 dp margins are converted to pixels for the screen density.
            layoutParams.topMargin = ViewUtil.dpToPx(5);
            layoutParams.rightMargin = ViewUtil.dpToPx(5);
            deleteIcon.setLayoutParams(layoutParams);
            wrapperFrame.addView(deleteIcon);
        }

        return wrapperFrame;
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public void onBindViewHolder(PelmetoButtonViewHolder holder, int position)
    {
        PelmetoButtonDescriptor descriptor = mItems.get(position);
        holder.bind(descriptor);
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public int getItemCount()
    {
        // Counts the shared list at call time, so the caller's additions need a notify call before
        // the list view sees them.
        return mItems.size();
    }

    // ---------------------------------------------------------------------------------------------
    public boolean isInDragMode()
    {
        return mIsInDragMode;
    }

    // ---------------------------------------------------------------------------------------------
    public boolean isDragModeSupported()
    {
        return false;
    }

    // ---------------------------------------------------------------------------------------------
    public void setDragModeEnabled(boolean dragModeEnabled)
    {
        // Skipping an unchanged value avoids a full rebind and a duplicate listener call.
        if (mIsInDragMode != dragModeEnabled)
        {
            mIsInDragMode = dragModeEnabled;

            // repaint the items in order to add the close icon
            notifyDataSetChanged();

            if (mDragModeListener != null)
            {
                mDragModeListener.onDragModeStatusChanged(this, mIsInDragMode);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    public void toggleDragMode()
    {
        // The view holder's long press calls this only outside drag mode, so from there it can
        // only switch drag mode on.
        setDragModeEnabled(!isInDragMode());
    }

    // ---------------------------------------------------------------------------------------------
    public void onDragModeActionClickRequest(int itemPosition)
    {
        // TO BE OVERRIDDEN
    }

    // ---------------------------------------------------------------------------------------------
    public List<PelmetoButtonDescriptor> getItems()
    {
        // DraggablePelmetoButtonAdapter reads moved items through this list after swapping them.
        return mItems;
    }

    // ---------------------------------------------------------------------------------------------
    public ItemTouchHelper getTouchHelper()
    {
        return mTouchHelper;
    }

    // ---------------------------------------------------------------------------------------------
    public void setTouchHelper(ItemTouchHelper touchHelper)
    {
        mTouchHelper = touchHelper;
    }

    // ---------------------------------------------------------------------------------------------
    public DragModeListener getDragModeListener()
    {
        return mDragModeListener;
    }

    // ---------------------------------------------------------------------------------------------
    public void setDragModeListener(DragModeListener dragModeListener)
    {
        mDragModeListener = dragModeListener;
    }
}
