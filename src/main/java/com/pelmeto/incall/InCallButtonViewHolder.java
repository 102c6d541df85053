/*
 * Binds one InCallButton onto the PelmetoButton found in the inflated layout, setting its
 * listener, icon, enabled state, dimming and label.
 */
package com.pelmeto.incall;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmeto.R;
import com.pelmeto.view.PelmetoButton;

public class InCallButtonViewHolder extends RecyclerView.ViewHolder {

    private PelmetoButton mButton;

    InCallButtonViewHolder(View view) {
        super(view);
        mButton = view.findViewById(R.id.in_call_button);
    }

    void bind(InCallButton button) {
        // A null item leaves the recycled view showing whatever it showed before.
        if (button != null) {
            mButton.setOnClickListener(button.getClickListener());
            mButton.setSourceResId(button.getIconRes());
            mButton.setEnabled(button.isActive());
            mButton.setAlpha(button.isActive() ? 1.0f : 0.7f);
            // Actuator buttons take a runtime name string; all others use the title resource id.
            if (button.isActuator()) {
                mButton.setItemDescription(button.getActuatorName());
            } else {
                mButton.setItemDescription(button.getTitleRes());
            }
        }
    }
}
