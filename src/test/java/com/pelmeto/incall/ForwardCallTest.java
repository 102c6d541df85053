package com.pelmeto.incall;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmeto.PlantTestBase;
import com.pelmeto.R;
import com.pelmeto.TestPlant;

import org.junit.Test;
import org.linphone.core.LinphoneCall;
import org.linphone.core.MemoryLinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An answered call forwarded to a contact picked in ForwardCallActivity; the original call hangs up. */
public class ForwardCallTest extends PlantTestBase {

    @Test
    public void callIsTransferredToThePickedContactAndEnds() throws Exception {
        mPlant = TestPlant.create(false);
        // the plant server's address, for contacts outside the apartment
        mPlant.gateway().rubricaRow("SYSTEM", "ID", 4, "PARAM", "VIP", "VALUE", mPlant.sip().getProxy());
        mPlant.save();
        MemoryLinphoneCore core = TestPlant.core();
        MemoryLinphoneCore.Call call = (MemoryLinphoneCore.Call) core.receiveCall("10", mPlant.sip().getDomain(), null, null);
        InCallActivity screen = CallScreen.fromSipService();
        CallScreen.press(screen, R.string.activity_incall_btn_answer);
        TestPlant.waitFor(() -> call.getState() == LinphoneCall.State.StreamsRunning);

        CallScreen.press(screen, R.string.activity_incall_btn_forward);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        ForwardCallActivity forward = Robolectric.buildActivity(ForwardCallActivity.class, request.intent).setup().get();
        // the same query filtered again, as when a pending query is typed back to the same text: its contacts stay
        RecyclerView list = forward.findViewById(R.id.recycler);
        AtomicInteger published = new AtomicInteger();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                published.incrementAndGet();
            }
        });
        TextView filter = forward.findViewById(R.id.filter_edittext);
        filter.setText("n");
        TestPlant.waitFor(() -> published.get() == 1);
        filter.setText("n");
        TestPlant.waitFor(() -> published.get() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        // two contacts tapped within 350 ms: the call goes to the first
        pick(forward, "Neighbour");
        pick(forward, "Main door");
        TestPlant.waitFor(forward::isFinishing);

        assertEquals("sip:6@" + mPlant.sip().getDomain(), call.getTransferTarget());
        assertEquals(LinphoneCall.State.CallEnd, call.getState());
        assertEquals(Activity.RESULT_OK, shadowOf(forward).getResultCode());
        assertEquals("Neighbour", shadowOf(forward).getResultIntent().getStringExtra(ForwardCallActivity.ARG_RETURN_FWD_USERNAME));
        shadowOf(screen).receiveResult(request.intent, shadowOf(forward).getResultCode(), shadowOf(forward).getResultIntent());
        assertTrue(screen.isFinishing());
    }

    private static void pick(ForwardCallActivity forward, String name) {
        RecyclerView list = forward.findViewById(R.id.recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            CharSequence text = ((TextView) row.findViewById(R.id.text1)).getText();
            if (name.contentEquals(text)) {
                row.performClick();
                return;
            }
            shown.append(text).append(", ");
        }
        throw new AssertionError("no contact " + name + " in " + shown);
    }
}
