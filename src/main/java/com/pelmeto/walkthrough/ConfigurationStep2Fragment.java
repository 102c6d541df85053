package com.pelmeto.walkthrough;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmeto.R;

import java.util.List;

/**
 * Setup wizard step with the numbered instructions that bring the intercom's configuration QR
 * code on screen. Next reports onConfigurationStep2Done. The host must implement
 * WalkthroughCallbacks and be a WalkthroughActivity.
 */
public class ConfigurationStep2Fragment extends WizardStepFragment
{
	public ConfigurationStep2Fragment()
	{
		super(R.string.activity_title_walkthrough_setup_step, 3, true);
	}

	public static ConfigurationStep2Fragment create()
	{
		return new ConfigurationStep2Fragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflateNumberedStep(inflater, container,
		                           R.string.walkthrough_setup_wizard,
		                           R.string.walkthrough_setup_wizard_content_2,
		                           getItems());
	}

	private List<ListItemDTO> getItems()
	{
		return isModel2FV2() ? ListItemDTO.getItemsStep2Configuration_2FV2() : ListItemDTO.getItemsStep2Configuration();
	}

	@Override
	protected void onNext()
	{
		if (mCallbacks != null)
		{
			mCallbacks.onConfigurationStep2Done(this);
		}
	}
}
