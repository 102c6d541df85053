package com.pelmeto.walkthrough;

import android.os.Build;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmeto.R;
import com.pelmeto.util.PreferenceUtil;
import com.pelmeto.util.SimpleTextWatcher;
import com.pelmeto.util.TypefaceUtil;
import com.pelmeto.util.UtilityKt;

/**
 * Setup wizard step asking the name of this phone, as the intercom will show it. It starts with
 * the stored device name, or the phone model. Next (shown only for a name that is not blank) or
 * Done on the keyboard reports onConfigurationStep1Done. The host must implement
 * WalkthroughCallbacks and be a WalkthroughActivity.
 */
public class ConfigurationStep1Fragment extends WizardStepFragment
{
	private EditText mDeviceNameInput;

	private final TextWatcher mWatcher = new SimpleTextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			requireActivity().invalidateOptionsMenu();
		}
	};

	public ConfigurationStep1Fragment()
	{
		super(R.string.activity_title_walkthrough_setup_step, 3, true);
	}

	public static ConfigurationStep1Fragment create()
	{
		return new ConfigurationStep1Fragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflateStep(inflater, container, R.layout.fragment_configuration_step1,
		                        R.string.walkthrough_setup_wizard,
		                        R.string.walkthrough_setup_wizard_content_1);

		mDeviceNameInput = view.findViewById(R.id.deviceNameInput);
		TypefaceUtil.setTypeface(TypefaceUtil.segoeUiLight(), mDeviceNameInput);

		String deviceName = PreferenceUtil.getDeviceName();
		mDeviceNameInput.setText(deviceName != null ? deviceName : Build.MODEL);
		mDeviceNameInput.addTextChangedListener(mWatcher);
		mDeviceNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_DONE && validateInput())
				{
					goNext();
					return true;
				}
				return false;
			}
		});

		return view;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		mDeviceNameInput.removeTextChangedListener(mWatcher);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);

		MenuItem nextItem = menu.findItem(R.id.menu_next_step);
		if (nextItem != null)
		{
			nextItem.setVisible(validateInput());
		}
	}

	@Override
	protected void onNext()
	{
		if (validateInput())
		{
			goNext();
		}
	}

	private boolean validateInput()
	{
		return mDeviceNameInput != null && mDeviceNameInput.getText().toString().trim().length() > 0;
	}

	private void goNext()
	{
		UtilityKt.closeKeyboard(getActivity());
		if (mCallbacks != null)
		{
			mCallbacks.onConfigurationStep1Done(this, mDeviceNameInput.getText().toString().trim());
		}
	}
}
