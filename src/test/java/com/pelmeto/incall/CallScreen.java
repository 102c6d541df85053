package com.pelmeto.incall;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmeto.R;
import com.pelmeto.TestPlant;
import com.pelmeto.comm.SipService;
import com.pelmeto.inbox.CallHistoryDTO;
import com.pelmeto.persist.Persistence;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The call screen as the app opens it, its buttons pressed by their labels, and the call history it writes. */
public final class CallScreen {

    private CallScreen() {
    }

    /**
     * GlobalLinphoneListener asks SipService to show an incoming call: the service command runs and
     * the screen opens from the full-screen intent of the call notification it posts.
     */
    public static InCallActivity fromSipService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<Intent> command = new AtomicReference<>();
        TestPlant.waitFor(() -> {
            Intent i;
            while (command.get() == null && (i = shadowOf(app).getNextStartedService()) != null) {
                if ("com.pelmeto.action.SipIncomingCallShowActivity".equals(i.getAction())) command.set(i);
            }
            return command.get() != null;
        });
        Robolectric.buildService(SipService.class, command.get()).create().startCommand(0, 1);
        Notification call = null;
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (n.fullScreenIntent != null) call = n;
        }
        assertNotNull("call notification", call);
        return open(shadowOf(call.fullScreenIntent).getSavedIntent()).get();
    }

    static ActivityController<InCallActivity> open(Intent intent) {
        return Robolectric.buildActivity(InCallActivity.class, intent).setup();
    }

    static String name(InCallActivity screen) {
        return ((TextView) screen.findViewById(R.id.incall_name)).getText().toString();
    }

    /** Clicks the in-call button that shows label; fails when there is none. */
    static void press(InCallActivity screen, String label) {
        RecyclerView grid = screen.findViewById(R.id.incall_buttons);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 480, grid.getMeasuredHeight());
        for (int i = 0; i < grid.getChildCount(); i++) {
            View button = grid.getChildAt(i).findViewById(R.id.in_call_button);
            if (shows(button, label)) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    public static void press(InCallActivity screen, int labelRes) {
        press(screen, screen.getString(labelRes));
    }

    private static boolean shows(View view, String label) {
        if (view instanceof TextView) return label.contentEquals(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), label)) return true;
            }
        }
        return false;
    }

    /** The inbox's call record with that Call-ID, once the app has stored it. */
    static CallHistoryDTO history(String callId) throws Exception {
        AtomicReference<CallHistoryDTO> record = new AtomicReference<>();
        TestPlant.waitFor(() -> {
            record.set(Persistence.getRealm().where(CallHistoryDTO.class).equalTo("id", callId).findFirst());
            return record.get() != null;
        });
        return record.get();
    }
}
