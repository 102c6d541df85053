/*
 * Runs one SIP registration attempt as an RxJava Single. A makeObservable overload builds the
 * RegisterSipResult, the private constructor picks a random non-negative magic number and prepares
 * a Linphone listener, and call() runs once the Single is subscribed. call() checks the
 * credentials, skips registration while a call is in progress, attaches the listener, starts
 * doRegister with the magic saved in preferences, and then blocks on a one-shot latch for up to 30
 * seconds. The listener counts the latch down on RegistrationOk or on a blocking failure code, and
 * records mSuccess and failureCode. call() turns these into a returned result or a thrown
 * exception, and its finally block removes the listener again.
 */
package com.pelmeto.rx;

import static com.pelmeto.util.UtilityKt.logdebug;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelmeto.Pelmeto;
import com.pelmeto.linphone.GlobalLinphoneListener;
import com.pelmeto.linphone.LinphoneManager;
import com.pelmeto.qr.QRComputationResult;
import com.pelmeto.util.NetworkUtil;
import com.pelmeto.util.PreferenceUtil;
import com.pelmeto.util.multiplant.PlantModel;
import com.pelmeto.view.ConnectionType;
import com.pelmeto.walkthrough.WalkthroughActivity.ErrorCodeWizard;

import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.LinphoneProxyConfig;

import rx.Single;

public class RxRegisterSip implements Callable<RegisterSipResult> {

   private static final String TAG = "RxRegisterSip";

   /**
    * Only these codes end the wait as a failure. Any other failed-registration code is logged and
    * ignored, so call() keeps waiting for success or timeout. A 503 whose message is "io error" is
    * also ignored.
    */
   private static final int[] BLOCKING_ERROR_CODES = new int[]{403, 404, 503};

   /**
    * 30 * 1000 = 30000 ms, passed to mLatch.await in call() as the whole wait for a registration
    * outcome.
    */
   private static final int REGISTER_TIMEOUT_MILLIS = 30 * 1000;
   /**
    * Count of one, created in the constructor and never reset. The first countDown from the
    * listener releases call(), and any later countDown has no effect.
    */
   private CountDownLatch mLatch;
   private Context mContext;
   private RegisterSipResult registerSipResult;
   private LinphoneCoreListener mLinphoneListener;
   private boolean mCloudRegistrar;
   /**
    * Ties registration events to this attempt. It is passed to doRegister and stored with
    * PreferenceUtil.setSipMagic, and the listener drops any event whose stored magic differs.
    */
   private int mMagic;
   private final int BLOCKING_SPECIAL_ERROR_503 = 503;
   private final String BLOCKING_SPECIAL_MSG_ERROR_503 = "io error";
   /**
    * mSuccess and failureCode are written on the listener's thread before countDown and read in
    * call() after await returns. The latch orders those writes before the reads.
    */
   private boolean mSuccess = false;
   private int failureCode = -1;

   /**
    * constructor - not permit
    *
    * @param context
    * @param registerSipResult
    * @param cloudRegistrar
    */


   private RxRegisterSip(Context context, RegisterSipResult registerSipResult, boolean cloudRegistrar) {

      logdebug(TAG, "costr. -> RxRegisterSip (..) ->" + "\nRegisterSipResult: " + RegisterSipResult.describeContents(registerSipResult) + "\nCloud: " + cloudRegistrar);

      this.mContext = context;
      this.registerSipResult = registerSipResult;
      this.mLatch = new CountDownLatch(1);
      this.mCloudRegistrar = cloudRegistrar;

      // Seeded with the current time. A negative draw is negated, so -42 becomes 42.
      Random r = new Random(System.currentTimeMillis());
      mMagic = r.nextInt();
      if (mMagic < 0) {
         mMagic *= -1;
      }

      // The manager is initialised here only when no instance exists. registerReceiver calls
      // init_v2 again on every call().
      if(LinphoneManager.getInstance() == null){
         logdebug(TAG, " -> initializeLinphoneManager");
         LinphoneManager.init_v2(context, registerSipResult);
      }

      // Sets the listener as the GlobalLinphoneListener delegate at construction time, before
      // anyone subscribes.
      initLinphoneListener(registerSipResult);

   }

   /**
    * @param context
    * @param qrComputationResult
    * @return Single RegisterSipResult
    */
   public static Single<RegisterSipResult> makeObservable(Context context, QRComputationResult qrComputationResult) {
      // Converts the QR data into a RegisterSipResult and delegates. The connection mode then
      // comes from preferences, not from the QR data.
      return makeObservable(context, RegisterSipResult.transformFromQRComputationResult(qrComputationResult));
   }

   /**
    * isCloudRegistrar only reaches the constructor through preferences. It is saved here before
    * delegating to the overload that reads it back, so this order must stay.
    */
   public static Single<RegisterSipResult> makeObservable(Context context, PlantModel plantModel, boolean isCloudRegistrar) {

      PreferenceUtil.setDeviceName(plantModel.getNameOfDevice());
      PreferenceUtil.setLastConnectedRegisterSipResult(plantModel.getRegisterSipResult());
      // 2 = cloud registrar, 1 = local registrar
      PreferenceUtil.setRegisterConnectionMode(isCloudRegistrar ? ConnectionType.Cloud : ConnectionType.Home);

      return makeObservable(context, plantModel.getRegisterSipResult());
   }
   /**
    * @param context
    * @param registerSipResult
    * @return Single RegisterSipResult
    */
   public static Single<RegisterSipResult> makeObservable(Context context, RegisterSipResult registerSipResult) {
      // The mode is read when the Single is built, not when it is subscribed.
      boolean cloudRegistrar = PreferenceUtil.getRegisterConnectionMode() == ConnectionType.Cloud;
      // fromCallable defers call() until subscription. The constructor runs now, on the caller's
      // thread, including any manager initialisation and listener setup.
      return Single.fromCallable(new RxRegisterSip(context, registerSipResult, cloudRegistrar));
   }

   /**
    * @param registerSipResult
    */
   private void initLinphoneListener(RegisterSipResult registerSipResult) {

      logdebug(TAG, "initLinphoneListener()");

      mLinphoneListener = new LinphoneCoreListenerBase() {
         @Override
         public void registrationState(LinphoneCore lc, LinphoneProxyConfig proxyConfig, LinphoneCore.RegistrationState state, String message) {

            // We use a "magic" to make sure we don't catch registration events that happened before us.
            if (!PreferenceUtil.getSipMagic().equalsIgnoreCase(String.valueOf(mMagic))) {
               return;
            }

            if (state != null && state == LinphoneCore.RegistrationState.RegistrationOk) {

               logdebug(TAG, "initLinphoneListener() -> RegistrationOk");

               // The flag is set before countDown so call() sees success. The preference save is
               // wrapped so that a failure there cannot stop the latch from being released.
               mSuccess = true;
               try { PreferenceUtil.setLastConnectedRegisterSipResult(registerSipResult); } catch (Exception e) { e.printStackTrace(); }
               // For the home registrar, the current Wi-Fi SSID is recorded with the result and
               // added to the saved SSID list.
               if (!mCloudRegistrar) {
                  String ssid = NetworkUtil.getActiveWifiNetworkName();
                  PreferenceUtil.putLastRegisterSsid(ssid, registerSipResult);
                  Log.d(TAG, "Successfully registered, last SSID=" + ssid);
                  PreferenceUtil.saveSSIDList(ssid, registerSipResult);
               }
               mLatch.countDown();

            } else if (state != null && state == LinphoneCore.RegistrationState.RegistrationFailed) {

               logdebug(TAG, "initLinphoneListener() -> RegistrationFailed");

               int code = proxyConfig.getErrorInfo().getProtocolCode();
               logdebug(TAG, "Got a " + code + " code while attempting SIP registration...");

               // Example: 403 ends the wait with failureCode 403. A 503 with message "io error"
               // falls through and the wait continues. 408 is not listed, so it is only logged and
               // the latch keeps waiting until timeout.
               for (int c : BLOCKING_ERROR_CODES) {
                  if (c == code) {
                     // if 503 is caused by io error, skip it and do keep trying
                     if (c != BLOCKING_SPECIAL_ERROR_503 || !message.equals(BLOCKING_SPECIAL_MSG_ERROR_503)) {

                        logdebug(TAG, "Message error: " + message);

                        // failureCode is set before countDown because call() switches on it right
                        // after await returns.
                        mSuccess = false;
                        failureCode = code;
                        mLatch.countDown();
                        return;
                     }
                  }
               }
               Log.d(TAG, "Ignoring status code " + code + "...");
            }
         }
      };

      GlobalLinphoneListener.setDelegate(mLinphoneListener);
   }

   /**
    * Returns false when any required field is empty and logs the reason. In cloud mode, CDOMAIN
    * and CPROXY are also required, and their message replaces an earlier one.
    */
   private boolean checkState() {
      String errorMsg = null;
      if (mContext == null) {
         errorMsg = "Please provide a valid context";
      } else if (TextUtils.isEmpty(registerSipResult.getId())) {
         errorMsg = "Invalid ID";
      } else if (TextUtils.isEmpty(registerSipResult.getProxy())) {
         errorMsg = "Invalid proxy";
      } else if (TextUtils.isEmpty(registerSipResult.getPwd())) {
         errorMsg = "Invalid password";
      } else if (TextUtils.isEmpty(registerSipResult.getDomain())) {
         errorMsg = "Invalid domain";
      } else if (TextUtils.isEmpty(registerSipResult.getGid())) {
         errorMsg = "Invalid GID";
      }

      if (mCloudRegistrar) {
         if (TextUtils.isEmpty(registerSipResult.getCloudDomain())) {
            errorMsg = "CDOMAIN not found";
         } else if (TextUtils.isEmpty(registerSipResult.getCloudProxy())) {
            errorMsg = "CPROXY not found";
         }
      }

      if (!TextUtils.isEmpty(errorMsg)) {
         Log.e("Register SIP", errorMsg);
         return false;
      }
      return true;
   }

   @Override
   public RegisterSipResult call() throws Exception {

      logdebug(TAG, "call()");

      if (!checkState()) {
         // The exception message is the ErrorCodeWizard constant's name.
         throw new IllegalStateException(ErrorCodeWizard.RegisterSip_notValid_Params.toString());
      }

      // We are currently in a call, avoid launching background registration.
      if (!TextUtils.isEmpty(PreferenceUtil.getGUICurrentVoipCallId())) {
         Log.i("RxRegisterSIP", "Skipping SIP registration for this time cuz we are currently in call ;)");
         // Returns the input unchanged without registering, so a subscriber receives the same
         // value as on success.
         return registerSipResult;
      }

      // The linphone core has active calls, so skip this try.
      int activeCalls = LinphoneManager.getInstance().getLinphoneCore().getCalls().length;
      // Active calls in the Linphone core also skip registration, returning the input unchanged.
      if (activeCalls > 0) {
         Log.i("RxRegisterSIP", "Skipping SIP registration for this time cuz linphone core is busy (" + activeCalls + " active calls)");
         return registerSipResult;
      }

      // The listener is attached before attemptRegister so no early event is lost. It sits outside
      // the try, so unregisterReceiver runs only once this call has returned.
      registerReceiver(registerSipResult);
      try {
         attemptRegister();

         logdebug(TAG, "call() -> WAITING RESPONSE");

         // await returns false only when 30000 ms pass with no countDown.
         if (!mLatch.await(REGISTER_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)) {

            logdebug(TAG, "call() -> COUNTDOWN EXPIRED");

            throw new Exception(ErrorCodeWizard.RegisterSip_Timeout.toString());

         } else if (!mSuccess) {

            logdebug(TAG, "call() -> REGISTRATION FAILED");

            // Maps the recorded failure code to the matching ErrorCodeWizard message.
            switch (failureCode) {
               case 403:
                  throw new Exception(ErrorCodeWizard.RegisterSip_error_403.toString());
               case 404:
                  throw new Exception(ErrorCodeWizard.RegisterSip_error_404.toString());
               case 503:
                  throw new Exception(ErrorCodeWizard.RegisterSip_error_503.toString());
               default:
                  String cause = "";
                  throw new Exception(cause);
            }
         }

         logdebug(TAG, "call() -> REGISTRATION SUCCESS");

         return registerSipResult;
      } finally {
         unregisterReceiver();
      }
   }

   /**
    * attempt Register via linphone manager
    */
   private void attemptRegister() {

      // Cloud mode uses the cloud proxy and domain. The cloud domain is passed as the last
      // argument in both modes.
      String useProxy = mCloudRegistrar ? registerSipResult.getCloudProxy() : registerSipResult.getProxy();
      String useDomain = mCloudRegistrar ? registerSipResult.getCloudDomain() : registerSipResult.getDomain();
      String magicString = String.valueOf(mMagic);

      Log.i("RxRegisterSip", "Attempting SIP registrar, magic = " + magicString);
      // Saved before doRegister so the listener accepts events caused by this attempt.
      PreferenceUtil.setSipMagic(magicString);

      logdebug(TAG, "attemptRegister() ->"
         + "\n mId: " + registerSipResult.getId()
         + "\n useProxy: " + useProxy
         + "\n useDomain: " + useDomain
         + "\n mPwd: ****"
         + "\n magic: " + magicString
         + "\n mCloudDomain: " + registerSipResult.getCloudDomain()
      );

      LinphoneManager.getInstance().doRegister(
         registerSipResult.getId(),
         useProxy,
         useDomain,
         registerSipResult.getPwd(),
         magicString,
         registerSipResult.getCloudDomain()
      );
   }

   /**
    * Initializes the linphone manager and adds the SIP listener to the linphone core
    */
   private void registerReceiver(RegisterSipResult registerSipResult) {
      logdebug(TAG, "registerReceiver()");
      logdebug(TAG, "registerReceiver() -> initializeLinphoneManager");
      // Uses the application context from Pelmeto, not mContext, and runs on every call().
      LinphoneManager.init_v2(Pelmeto.getAppContext(), registerSipResult);
      LinphoneManager.getInstance().getLinphoneCore().addListener(mLinphoneListener);
   }

   /**
    * Removes the SIP listener from the linphone core
    */
   private void unregisterReceiver() {
      logdebug(TAG, "unregisterReceiver()");
      // Only detaches from the core. The GlobalLinphoneListener delegate set in
      // initLinphoneListener stays in place.
      LinphoneManager.getInstance().getLinphoneCore().removeListener(mLinphoneListener);
   }

}
