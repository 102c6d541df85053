package com.pelmeto.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.pelmeto.Pelmeto;
import com.pelmeto.PowerSaverHelper;
import com.pelmeto.R;
import com.pelmeto.util.TypefaceUtil;
import com.pelmeto.util.ViewUtil;

/**
 * Settings screen for battery-optimization whitelisting, the auto-restart flag and the system
 * app-details page. Fields are filled by AdvancedSettingsFragment$$ViewBinder.
 */
public class AdvancedSettingsFragment extends Fragment {


   private String TAG = "AdvancedSettingsFragment";
   private Intent alertSystem;
   private SharedPreferences.Editor autoStart;

   TextView mToolbarTitle;

   TextView mHeaderSubTitle;

   TextView mRunsInBackgroundTextView;
   TextView mSubRunsInBackgroundTextView;

   TextView mAutoRunBackgroundTextView;
   TextView mSubAutoRunBackgroundTextView;

   TextView mSystemSettingsTextView;
   TextView mSubSystemSettingsTextView;



   View mToolbarBack;
   View mOptimizationLayout;
   Switch optimizationSwitch;
   View mAutoRestart;
   Switch autoRestartSwitch;
   View mSettingsApp;


   public static AdvancedSettingsFragment newInstance() {
      return new AdvancedSettingsFragment();
   }

   @Override public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // One editor is reused for every toggle. The file and the key are both "auto_restart", and
      // the value is stored as the string "true" or "false".
      autoStart = Pelmeto.getAppContext().getSharedPreferences("auto_restart", Context.MODE_PRIVATE).edit();
   }

   @Nullable @Override
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_advanced_settings, container, false);
      ButterKnife.bind(this, view);
      return view;
   }

   @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      // Text views are optional bindings and may be null. The switches and layouts are required
      // bindings.
      if (mToolbarTitle != null) {
         TypefaceUtil.setTypeface(TypefaceUtil.segoeUiSemibold(), mToolbarTitle);
         mToolbarTitle.setText(R.string.settings_locale_advanced);
      }

      if (mHeaderSubTitle != null) {
         TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(), mHeaderSubTitle);
      }

      // Only the first view of each group is null-checked. The other two are assumed present
      // whenever the first one is.
      if (mRunsInBackgroundTextView != null) {
         TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(), mRunsInBackgroundTextView, mAutoRunBackgroundTextView, mSystemSettingsTextView);
      }

      if (mSubRunsInBackgroundTextView != null) {
         TypefaceUtil.setTypeface(TypefaceUtil.segoeUiBold(), mSubRunsInBackgroundTextView, mSubAutoRunBackgroundTextView, mSubSystemSettingsTextView);
      }

      if(mToolbarBack != null) {
         ViewUtil.setShowViewGone(true, mToolbarBack);
      }

      String packageName = Pelmeto.getAppContext().getPackageName();
      PowerManager pm = (PowerManager) Pelmeto.getAppContext().getSystemService(Context.POWER_SERVICE);

      //Per Android 6 e successivi
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         if (pm.isIgnoringBatteryOptimizations(packageName)) {
            optimizationSwitch.setChecked(true);
         } else {
            optimizationSwitch.setChecked(false);
         }
      } else {
         disableBatteryOptimisationButton();
      }

      SharedPreferences mPrefs = Pelmeto.getAppContext().getSharedPreferences("auto_restart", Context.MODE_PRIVATE);
      String restartAuto = mPrefs.getString("auto_restart", null);

      // Only a stored "true" checks the switch. A missing key or any other value leaves the switch
      // as the layout set it.
      if (restartAuto != null && restartAuto.equals("true")) {
         autoRestartSwitch.setChecked(true);
      }
   }

   //Disabilita il pulsante per l'ottimizzazione della batteria e lo imposta come non attivo
   public void disableBatteryOptimisationButton() {
      mOptimizationLayout.setBackgroundColor(Color.LTGRAY);
      mOptimizationLayout.setAlpha(0.5f);
      mOptimizationLayout.setClickable(false);
      optimizationSwitch.setChecked(false);
   }

   //Ogni volta che si torna da altri Activity controllo se l'ottimizzazione del Servizio è stata abilitata dall'utente
   @Override public void onResume() {
      super.onResume();
      String packageName = Pelmeto.getAppContext().getPackageName();
      PowerManager pm = (PowerManager) Pelmeto.getAppContext().getSystemService(Context.POWER_SERVICE);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

         if (pm.isIgnoringBatteryOptimizations(packageName)) {
            optimizationSwitch.setChecked(true);
         } else {
            optimizationSwitch.setChecked(false);
         }
      }
   }

   //Function onClick Back button
   void onToolbarBackClicked() {
      getActivity().onBackPressed();
   }

   //Function onClick layout Optimization
   void onBatteryOptimizationLayoutBtnClick() {
      Boolean switchOptimization = optimizationSwitch.isChecked();

      //Apro la finestra per abilitare o disabilitare l'ottimizzazione del servizio
      if (switchOptimization) {
         setStatusBatteryOptimization(!switchOptimization);

         //Prepare an dispatch the new Intent, the flag confirmed is to settup
         Intent dispatchIntent = PowerSaverHelper.prepareIntentForWhiteListingOfBatteryOptimization(
            Pelmeto.getAppContext(),
            Pelmeto.getAppContext().getApplicationContext().getPackageName(), true
         );
         startActivityForResult(dispatchIntent, 1);

      } else {

         // Below API 23 a click on an unchecked switch does nothing.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {

               //Controllo se è in esecuzione questa app in modo da chiedere
               // se si vuole abilitare l'ottimizzazione del servizio e controllare poi al ritorno con onActivityResult lo stato
               if (alertSystem == null) {
                  alertSystem = new Intent();
               }
               String packageName = Pelmeto.getAppContext().getPackageName();
               PowerManager pm = (PowerManager) Pelmeto.getAppContext().getSystemService(Context.POWER_SERVICE);

               // Nothing is requested when the app is already whitelisted. The stale switch is
               // corrected on the next onResume().
               if (pm.isIgnoringBatteryOptimizations(packageName)) {
                  //Non chiedo il permesso perche l'app è già stata abilitata
               } else {
                  //Chiedo il permesso di abilitare il servizio in background ed funzionamento del servizio
                  alertSystem.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                  alertSystem.setData(Uri.parse("package:" + packageName));
                  try {
                     // If no activity handles the request, the row is disabled so it cannot be
                     // tapped again.
                     startActivityForResult(alertSystem, 1);
                  } catch (ActivityNotFoundException e) {
                     //Qualora l'attività non viene riconosciuta come valida
                     //si disabilita il pulsante che attiva il permesso del servizio in quanto non presente
                     disableBatteryOptimisationButton();
                     Log.e(TAG, e.getLocalizedMessage() + "");
                  }
               }
            } catch (Exception e) {
               Log.d(TAG, "Pass" + e.getLocalizedMessage());
            }
         }
      }
   }


   //Recover data from other Activity result
   @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
      String packageName;
      PowerManager pm;

      Log.d(TAG, "Pass");

      //Activity change
      if (requestCode == 1) {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            packageName = Pelmeto.getAppContext().getPackageName();
            pm = (PowerManager) Pelmeto.getAppContext().getSystemService(Context.POWER_SERVICE);

            //Controllo se è stata abilitata l'ottimizzazione del servizio
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
               setStatusBatteryOptimization(false);
            } else {
               setStatusBatteryOptimization(true);
            }
         }
      }
   }

   //Set Status Optimization
   private void setStatusBatteryOptimization(Boolean state) {
      optimizationSwitch.setChecked(state);
   }

   //Function onClick layout Auto Restart
   void onAutoRestartLayoutBtnClick() {
      if (autoRestartSwitch.isChecked()) {
         autoRestartSwitch.setChecked(false);
         autoStart.putString("auto_restart", "false");
         autoStart.apply();
      } else {
         autoRestartSwitch.setChecked(true);
         autoStart.putString("auto_restart", "true");
         autoStart.apply();
      }
   }

   //Function onClick layout Settings
   void onSettingsLayoutBtnClick() {
      Intent intent = new Intent();
      intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      Uri uri = Uri.fromParts("package", Pelmeto.getAppContext().getPackageName(), null);
      intent.setData(uri);
      startActivity(intent);
   }

}
