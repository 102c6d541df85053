/*
 * Holds one checkable in-call button in a list row and copies an InCallButton's title, icon,
 * checked state and active state onto it. Each bind swaps the checked-change listener, so the
 * button carries only the listener of the item it currently shows.
 */
package com.pelmeto.incall;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmeto.R;
import com.pelmeto.view.CheckablePelmetoButton;

public class CheckableInCallButtonViewHolder extends RecyclerView.ViewHolder {
    private CheckablePelmetoButton mButton;
    /**
     * Listener added by the last bind; kept so the next bind can remove exactly that instance
     * before adding the new one.
     */
    private CheckablePelmetoButton.OnCheckedChangedListener mBoundListener;

    CheckableInCallButtonViewHolder(View itemView) {
        super(itemView);

        mButton = (CheckablePelmetoButton)itemView.findViewById(R.id.in_call_button);
    }

    /**
     * A null button leaves the previous binding in place. A rebound holder drops the listener of
     * the button it showed before.
     */
    void bind(InCallButton b) {
        if (b != null) {
            mButton.removeCheckedChangedListener(mBoundListener);
            mBoundListener = b.getCheckedChangedListener();
            mButton.addCheckedChangedListener(mBoundListener);
            mButton.setItemDescription(b.getTitleRes());
            mButton.setSourceResId(b.getIconRes());
            mButton.setChecked(b.isChecked());
            // An inactive button is disabled and drawn at 70% opacity; an active one is fully
            // opaque.
            mButton.setEnabled(b.isActive());
            mButton.setAlpha(b.isActive() ? 1.f : .7f);
        }
    }
}
