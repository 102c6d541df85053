package com.pelmeto.walkthrough;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmeto.R;

import java.util.List;

/**
 * Connection wizard step with the numbered instructions for the chosen intercom model and
 * connection kind. Next reports onConnectionStep2Done with the SIP registration flag it was
 * created with. The host must implement WalkthroughCallbacks and be a WalkthroughActivity.
 */
public class ConnectionStep2Fragment extends WizardStepFragment
{
	public ConnectionStep2Fragment()
	{
		super(R.string.activity_title_walkthrough_connection_step, 2, true);
	}

	public static ConnectionStep2Fragment create(boolean sipRegistration)
	{
		Bundle args = new Bundle();
		args.putBoolean(WalkthroughConstants.ARG_SIP_REGISTRATION, sipRegistration);

		ConnectionStep2Fragment fragment = new ConnectionStep2Fragment();
		fragment.setArguments(args);
		return fragment;
	}

	private boolean isSipRegistration()
	{
		return getArguments() != null && getArguments().getBoolean(WalkthroughConstants.ARG_SIP_REGISTRATION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflateNumberedStep(inflater, container,
		                           R.string.walkthrough_connection_wizard,
		                           R.string.walkthrough_connection_wizard_content_2,
		                           getItems());
	}

	/**
	 * 40515 and 40517 have their own setup steps; the others differ by home Wi-Fi (SIP
	 * registration) or direct connection to the intercom's hotspot.
	 */
	private List<ListItemDTO> getItems()
	{
		if (isModel2FV2())
		{
			return ListItemDTO.getItemsStep2WifiSetup_2FV2();
		}
		return isSipRegistration() ? ListItemDTO.getItemsStep2WifiSetup() : ListItemDTO.getItemsStep2DirectConnection();
	}

	@Override
	protected void onNext()
	{
		if (mCallbacks != null)
		{
			mCallbacks.onConnectionStep2Done(isSipRegistration());
		}
	}
}
