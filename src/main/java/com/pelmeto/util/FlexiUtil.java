/*
 * Tells whether the last stored connection mode is the cloud mode and uses that to pick an
 * action-bar icon; also shows a one-button dialog saying an option is unavailable.
 */
package com.pelmeto.util;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.pelmeto.R;
import com.pelmeto.view.ConnectionType;

import rx.functions.Action0;

/**
 * Simple utility class
 */
public class FlexiUtil
{
	public static boolean isCurrentlyInCloudMode()
	{
		int connectionType = PreferenceUtil.getLastConnectionMode();

		// 2 is the cloud connection mode
		return connectionType == ConnectionType.Cloud;
	}

	@Deprecated
	public static void showOptionNotAvailablePopup(Context context, boolean supportsVPN, Action0 completion)
	{
		if (context == null)
		{
			return;
		}

		// supportsVPN only chooses which message is shown.
		int stringToShow = supportsVPN? R.string.str_option_not_available_atm : R.string.str_option_not_available;

		AlertDialog dialogPopup = new AlertDialog.Builder(context)
			.setTitle(R.string.str_option_not_available_title)
			.setMessage(stringToShow)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// completion runs only when OK is pressed, and never for a null context,
					// because the method returns before building the dialog.
					if (completion != null)
					{
						completion.call();
					}
				}
			})
			.show();
	}

	/**
	 * Loads the 3g or wifi icon filtering by the last connection type
	 */
	public static void loadConnectionTypeIconInUI(ImageView iv)
	{
		boolean cloudMode = isCurrentlyInCloudMode();
		if (iv != null)
		{
			// Any mode other than cloud gets the wifi drawable; a null view is ignored.
			iv.setImageResource(cloudMode ? R.drawable.ic_ab_menu_3g : R.drawable.ic_ab_menu_wifi);
		}
	}
}
