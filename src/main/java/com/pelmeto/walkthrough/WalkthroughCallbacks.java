/*
 * Contract through which each wizard fragment reports its step result to the hosting activity.
 * WalkthroughActivity answers each call by choosing and pushing the next fragment, chaining the
 * connection steps and the configuration steps into one flow.
 */
package com.pelmeto.walkthrough;

import com.pelmeto.util.multiplant.PlantModel;
import com.journeyapps.barcodescanner.BarcodeResult;

/**
 * This interface is used to communicate between all the Fragments of Wizard and Walkthrough Activity
 */
public interface WalkthroughCallbacks {
    /**
     * The implementation only asks for confirmation here; the locale is applied on confirm.
     */
    void onLocaleSelected(LanguageChooserFragment fragment, String locale, String localeName);

    void onLocaleGoToNextStep(LanguageChooserFragment fragment);

    void onConnectionStep0Chosen(ListItemDTO o);

    void onIntercomModelChosen(ListItemDTO object);

    void onConnectionStep1Done(boolean sipRegistration);

    void onConnectionStep2Done(boolean sipRegistration);

    /**
     * Receives the raw scan; WalkthroughActivity decodes it off the main thread before continuing.
     */
    void onConnectionStep3Done(QRReaderFragment qrcodefragment, BarcodeResult qrcode);

    void onConnectionStep4Done(SpinningWheelFragment fragment, boolean success);

    void onConnectionStep4RetryRequested(SpinningWheelFragment fragment);

    void onConfigurationStep0Done(ConfigurationStep0Fragment fragment, String name, PlantModel.PlantIconType iconType);

    void onConfigurationStep1Done(ConfigurationStep1Fragment fragment, String deviceName);

    void onConfigurationStep2Done(ConfigurationStep2Fragment fragment);

    void onConfigurationStep3Done(QRReaderFragment fragment, BarcodeResult qrcode);

    void onConfigurationStep4Done(SpinningWheelFragment spinningWheelFragment);

    void onConfigurationStep4RetryRequested(SpinningWheelFragment fragment);

    void onConfigurationStep5Done();

    /**
     * Lets fragments read the intercom code stored by onIntercomModelChosen; it is 0 before a
     * model is chosen.
     */
    int getIntercomModelChoosen();
}
