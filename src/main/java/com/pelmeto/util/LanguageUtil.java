/*
 * Applies the app language stored in preferences to resources and restarts activities so the
 * change shows. Also supplies the parallel resource arrays and the confirm dialog used to choose a
 * language. setLocale updates both the given activity's resources and the application context's
 * resources. Views already on screen keep their old text until one of the restart methods
 * recreates them.
 */
package com.pelmeto.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import com.pelmeto.Pelmeto;
import com.pelmeto.PelmetoActivity;
import com.pelmeto.R;
import com.pelmeto.SplashActivity;
import com.pelmeto.descriptors.LocaleDescriptor;
import com.pelmeto.dialog.SimplePopupDialog;
import com.pelmeto.home.HomeActivity;
import com.pelmeto.walkthrough.WalkthroughActivity;

import java.util.Locale;

import rx.functions.Action0;

public class LanguageUtil
{
	public static void initLocale(PelmetoActivity activity)
	{
		setLocale(activity, PreferenceUtil.getCurrentApplicationLocale());
	}

	public static void setLocale(PelmetoActivity activity, String applicationLocale)
	{
		Log.i("Pelmeto", "Setting locale to " + applicationLocale + " for " + activity.getClass().getSimpleName());

		// On N and later the configuration uses the LocaleList built from the same string, and
		// this Locale only becomes the DISPLAY default; before N it is the configuration locale
		// itself.
		Locale locale = new Locale(applicationLocale);
		Configuration config = new Configuration();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			// Choosing this language as the new default one,
			// so that it'll be considered as the current ActivityLocales
			LocaleList localeList = LocaleList.forLanguageTags(applicationLocale);
			LocaleList.setDefault(localeList);
			config.setLocales(localeList);
			Locale.setDefault(Locale.Category.DISPLAY, locale);
		}
		else
		{
			config.locale = locale;
		}

		// Makes sure that current activity got the styling of the new language
		activity.getResources().updateConfiguration(config, null);
		// Updating the application context too makes strings read through it follow the new
		// language, not only those read through this activity.
		Pelmeto.getAppContext().getResources().updateConfiguration(config, null);
	}

	/***
	 * Method that will restart a given activity so that it's object can be re-instantiated after
	 * some important event, like a change of locale.
	 *
	 * @param activity that needs to be restarted
	 */
	public static void restartActivity(PelmetoActivity activity)
	{
		Log.i("Pelmeto", "Restarting activity " + activity);

		// recreate() rebuilds the activity through its normal lifecycle, which is what puts the
		// new configuration into its views.
		activity.recreate();
	}

	public static void restartHome(PelmetoActivity activity){
		Log.i("Pelmeto", "Restarting application");
		activity.recreate();
	}

	public static void restartWholeApp(){
		try {
			// Does nothing when the home activity is gone; any exception on the way is swallowed.
			Activity currentActivityCheck = HomeActivity.getWeakReference().get();
			if(currentActivityCheck!=null ) {
				currentActivityCheck.finishAndRemoveTask();
				Intent i_activity = new Intent(Pelmeto.getAppContext(), SplashActivity.class);
				// Required because the start comes from the application context rather than from
				// an activity.
				i_activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Pelmeto.getAppContext().startActivity(i_activity);
			}
		}catch (Exception e){

		}
	}

	public static void restartWholeAppCompat(){
		Activity currentActivityCheck = HomeActivity.getWeakReference().get();
		if(currentActivityCheck!=null ) {
			currentActivityCheck.finish();
			// Started from the activity itself, so no new-task flag is needed, unlike
			// restartWholeApp.
			Intent i_activity = new Intent(currentActivityCheck, WalkthroughActivity.class);
			currentActivityCheck.startActivity(i_activity);
		}
	}

	public static String[] getSupportedLocales()
	{
		String[] languages = ResourcesUtil.getStringArray(R.array.pref_app_languages);
		return languages;
	}

	public static String[] getSupportedLocaleNames()
	{
		return ResourcesUtil.getStringArray(R.array.pref_app_languages_name);
	}

	public static String[] getSupportedLocaleDescriptions()
	{
		return ResourcesUtil.getStringArray(R.array.pref_app_languages_desc);
	}

	public static String getLocaleDescriptionForChanging(String locale)
	{
		StringBuilder sb = new StringBuilder();

		sb.append(ResourcesUtil.getString(R.string.changing_locale_to)).append(" ");
		String[] supportedLocales = getSupportedLocales();
		// Matches case-insensitively and reads the same index from the names array, so both arrays
		// must list languages in the same order. With no match only the prefix and a space are
		// returned.
		for (int i = 0; i < supportedLocales.length; i++)
		{
			String dbLocale = supportedLocales[i];
			if (dbLocale.equalsIgnoreCase(locale))
			{
				sb.append(getSupportedLocaleNames()[i]);
				break;
			}
		}

		return sb.toString();
	}

	private static String getLocaleConfirmText()
	{
		return ResourcesUtil.getString(R.string.dialog_confirm);
	}

	public static SimplePopupDialog getChangeLocaleConfirmDialog(LocaleDescriptor descriptor, Action0 successCallback)
	{
		SimplePopupDialog dialog = SimplePopupDialog.create(descriptor.getLocaleName(), getLocaleDescriptionForChanging(descriptor.getLocale()), getLocaleConfirmText(), true,
		                                                    true, false);
		dialog.setConfirmListener(new SimplePopupDialog.OnConfirmListener()
		{
			@Override
			public void onConfirm(SimplePopupDialog dialog)
			{
				// Runs only on confirm; a null callback is allowed.
				if (successCallback != null)
				{
					successCallback.call();
				}
			}
		});

		return dialog;
	}
}
