package com.pelmeto.walkthrough;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelmeto.R;
import com.pelmeto.util.MiscUtil;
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
public class ConfigurationStep1Fragment extends Fragment
{
	private WalkthroughCallbacks mCallbacks;

	private EditText mDeviceNameInput;

	private final TextWatcher mWatcher = new SimpleTextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			requireActivity().invalidateOptionsMenu();
		}
	};

	public static ConfigurationStep1Fragment create()
	{
		return new ConfigurationStep1Fragment();
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		try
		{
			mCallbacks = (WalkthroughCallbacks) context;
		}
		catch (ClassCastException e)
		{
			throw new IllegalArgumentException("Context " + context + " should implement "
			                                   + WalkthroughCallbacks.class.getSimpleName());
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		mCallbacks = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_configuration_step1, container, false);

		MiscUtil.setupWizardHeader(view.findViewById(R.id.header),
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
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		WalkthroughActivity activity = (WalkthroughActivity) getActivity();
		activity.setTitle(R.string.activity_title_walkthrough_setup_step);
		activity.setActionBarBackEnabled(true);
		activity.setOverviewHighlightUpToIndex(3);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.walkthrough_step_2, menu);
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
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_next_step)
		{
			if (validateInput())
			{
				goNext();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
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
