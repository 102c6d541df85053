package com.pelmeto.incall;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmeto.R;
import com.pelmeto.view.CheckablePelmetoButton;

public class CheckableInCallButtonViewHolder extends RecyclerView.ViewHolder {
    private CheckablePelmetoButton mButton;

    CheckableInCallButtonViewHolder(View itemView) {
        super(itemView);

        mButton = (CheckablePelmetoButton)itemView.findViewById(R.id.in_call_button);
    }

    /**
     * A null button leaves the previous binding in place.
     */
    void bind(InCallButton b) {
        if (b != null) {
            mButton.addCheckedChangedListener(b.getCheckedChangedListener());
            mButton.setItemDescription(b.getTitleRes());
            mButton.setSourceResId(b.getIconRes());
            mButton.setChecked(b.isChecked());
            // Inactive buttons are both disabled and dimmed to 70% opacity.
            mButton.setEnabled(b.isActive());
            mButton.setAlpha(b.isActive() ? 1.f : .7f);
        }
    }
}
