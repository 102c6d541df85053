/*
 * Sends an actuator command as a SIP message through LinphoneManager to an actuator's target
 * group, on the cloud domain or the local domain depending on the current mode. The delivery
 * callbacks show a notification with the actuator's icon and name on the call screen, or on the
 * home screen if that fails. createFakeSerratura wraps a door-type actuator built in code in a
 * call button whose click runs the same send.
 */
package com.pelmeto.util;

import android.util.Log;
import android.view.View;

import com.pelmeto.R;
import com.pelmeto.helper.SipHelper;
import com.pelmeto.home.HomeActivity;
import com.pelmeto.incall.InCallActivity;
import com.pelmeto.incall.InCallButton;
import com.pelmeto.linphone.LinphoneManager;
import com.pelmeto.linphone.SimpleMessageListener;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.sql.ActuatorItem;

import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.Reason;

public class ActuationsUtil
{
    public static void triggerActuation(final ActuatorItem actuatorItem)
    {
        final int gid = actuatorItem.getTargaGroupId();
        final boolean isCloudMode = FlexiUtil.isCurrentlyInCloudMode();
        final String message = actuatorItem.getMessage();
        // Both domains come from one SIP data snapshot taken per call, so a mode change afterwards
        // does not affect a message already being sent.
        RegisterSipResult sipData = SipHelper.Companion.sipData_v2();
        String domain = isCloudMode ? sipData.getCloudDomain() :  sipData.getDomain();

        // The group id is sent as its decimal text, and the listener is built with the same id.
        LinphoneManager.getInstance().sendActuatorMessage(String.valueOf(gid), domain, message, new SimpleMessageListener(gid)
        {
            @Override
            public void onMessageDelivered(LinphoneChatMessage message, int req)
            {
                Log.d("Pelmeto", "Message delivered req="+req+", msg="+message);

                final int drawableRes =  actuatorItem.getButtonIconResource();
                final String name = actuatorItem.getName();
                // fall back to the home screen when no call screen shows the notification
                if (!InCallActivity.showNotification(drawableRes, R.drawable.ic_check_ok, name))
                {
                    HomeActivity.showNotification(drawableRes, R.drawable.ic_check_ok, name);
                }
            }

            @Override
            public void onMessageDeliveryError(LinphoneChatMessage message, int req, Reason r)
            {
                Log.w("Pelmeto", "Message delivery error req="+req+", reason="+r);

                final int drawableRes =  actuatorItem.getButtonIconResource();
                final String name = actuatorItem.getName();
                if (!InCallActivity.showNotification(drawableRes, R.drawable.ic_close_cancel, name))
                {
                    HomeActivity.showNotification(drawableRes, R.drawable.ic_close_cancel, name);
                }
            }
        });
    }

    /**
     * Builds the actuator from the given gid and message, with the door icon type and the
     * localized open-door label. The button reuses that name and icon, so it looks like a listed
     * actuator.
     */
    public static InCallButton createFakeSerratura(Integer gid, String message)
    {
        final ActuatorItem actuatorItem = new ActuatorItem();
        actuatorItem.setTargaGroupId(gid);
        actuatorItem.setMessage(message);
        actuatorItem.setIconType(ActuatorItem.Companion.getICON_TYPE_DOOR());
        actuatorItem.setName(ResourcesUtil.getString(R.string.activity_incall_pe_open_door));

        InCallButton inCallButton = new InCallButton();
        inCallButton.setActuator(true);
        inCallButton.setActuatorName(actuatorItem.getName());
        inCallButton.setIconRes(actuatorItem.getButtonIconResource());

        inCallButton.setClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The same ActuatorItem is captured for every click, so repeated taps send the
                // same message each time.
                triggerActuation(actuatorItem);
            }
        });

        return inCallButton;
    }
}
