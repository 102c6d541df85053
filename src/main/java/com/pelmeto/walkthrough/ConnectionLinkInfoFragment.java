package com.pelmeto.walkthrough;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmeto.R;

/**
 * Connection wizard page that only explains, in numbered steps, how to configure the app from a
 * link. It has no next step; Back leaves it. The host must implement WalkthroughCallbacks and be
 * a WalkthroughActivity.
 */
public class ConnectionLinkInfoFragment extends WizardStepFragment
{
	public ConnectionLinkInfoFragment()
	{
		super(R.string.activity_title_walkthrough_connection_step, 2, false);
	}

	public static ConnectionLinkInfoFragment create()
	{
		return new ConnectionLinkInfoFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflateNumberedStep(inflater, container,
		                           R.string.walkthrough_connection_wizard,
		                           R.string.walkthrough_configuration_by_link_content,
		                           ListItemDTO.getItemsStepLink());
	}
}
