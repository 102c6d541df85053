/*
 * Feeds a list of InCallButton items to a RecyclerView and picks one of two layouts and holder
 * classes from each item's checkable flag. getItemViewType decides the type, and
 * onCreateViewHolder inflates the matching layout and holder. onBindViewHolder then casts back to
 * that same holder to bind. The list passed to the constructor is stored by reference.
 */
package com.pelmeto.incall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeto.R;

import java.util.List;

public class InCallButtonsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_CHECKABLE = 1;
    private static final int VIEW_TYPE_STANDARD = 2;
    private Context mContext;
    private List<InCallButton> mButtons;

    public InCallButtonsAdapter(Context context, List<InCallButton> buttons) {
        mContext = context;
        mButtons = buttons;
    }

    public InCallButton getItem(int position) {
        // Out-of-range positions give null instead of throwing, and so does any position when the
        // list is null.
        return position >= 0 && position < getItemCount() ? mButtons.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // Precondition: the position must lie inside the list.
        return getItem(position).isCheckable() ? VIEW_TYPE_CHECKABLE : VIEW_TYPE_STANDARD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(
                viewType == VIEW_TYPE_CHECKABLE ? R.layout.checkable_in_call_button_layout : R.layout.in_call_button_layout,
                parent, false);
        return viewType == VIEW_TYPE_CHECKABLE
                ? new CheckableInCallButtonViewHolder(v)
                : new InCallButtonViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Recomputes the type from the item so the cast matches the holder class that
        // onCreateViewHolder created for that type.
        if (getItemViewType(position) == VIEW_TYPE_CHECKABLE) {
            ((CheckableInCallButtonViewHolder) viewHolder).bind(getItem(position));
        } else {
            ((InCallButtonViewHolder) viewHolder).bind(getItem(position));
        }
    }

    @Override
    public int getItemCount() {
        return mButtons == null ? 0 : mButtons.size();
    }
}
