package com.pelmeto.functions;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelmeto.PlantTestBase;
import com.pelmeto.R;
import com.pelmeto.TestPlant;
import com.pelmeto.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.linphone.core.LinphoneCall;
import org.linphone.core.MemoryLinphoneCore;
import org.linphone.core.Reason;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The CCTV carousel: a camera as a SIP video call, pause, resume, stop and the sequence. */
public class TVCCCarouselTest extends PlantTestBase.Configured {

    private ActivityController<HomeActivity> mHome;
    private FunctionsFragment mFunctions;
    private MemoryLinphoneCore mCore;
    /** The sequence's timer (Schedulers.computation) runs on this clock. */
    private final TestScheduler mClock = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        mHome = Robolectric.buildActivity(HomeActivity.class).setup();
        mFunctions = FunctionsListTest.openFunctionsTab(mHome.get());
        mCore = TestPlant.core();
    }

    @After
    public void tearDown() throws Exception {
        RxJavaHooks.reset();
    }

    /** Opens the carousel from the CCTV row of Camera 1 and makes every page's video surface ready. */
    private View openCarousel() throws Exception {
        View list = mFunctions.getChildFragmentManager().findFragmentByTag("func-list").getView();
        RecyclerView recycler = list.findViewById(R.id.recycler);
        TestPlant.waitFor(() -> recycler.getAdapter().getItemCount() > 0);
        list.findViewById(R.id.func_filter_cctv).performClick();
        TestPlant.waitFor(() -> FunctionsListTest.rows(recycler).equals(Arrays.asList("Camera 1", "Camera 2")));
        RecyclerView.ViewHolder holder = recycler.getAdapter().createViewHolder(recycler, 0);
        recycler.getAdapter().bindViewHolder(holder, 0);
        holder.itemView.performClick();
        ShadowLooper.idleMainLooper();
        Fragment carousel = mFunctions.getChildFragmentManager().findFragmentByTag("func-details");
        assertTrue(carousel instanceof TVCCCarouselDetailFragment);
        View view = carousel.getView();
        assertEquals("Camera 1", ((TextView) view.findViewById(R.id.toolbar_title)).getText().toString());
        // Robolectric never creates surfaces: tell the player's video window that each one exists.
        ViewPager pager = view.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        for (int i = 0; i < pager.getChildCount(); i++) {
            GLSurfaceView surface = pager.getChildAt(i).findViewById(R.id.videoSurface);
            for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                if (callback != surface) callback.surfaceCreated(surface.getHolder());
            }
        }
        return view;
    }

    private static List<String> labels(View carousel) {
        RecyclerView grid = carousel.findViewById(R.id.recycler);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
            grid.getAdapter().bindViewHolder(holder, i);
            out.add(text(holder.itemView));
        }
        return out;
    }

    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = text(((ViewGroup) v).getChildAt(i));
                if (t != null && !t.isEmpty()) return t;
            }
        }
        return null;
    }

    private static void click(View carousel, String label) {
        RecyclerView grid = carousel.findViewById(R.id.recycler);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
            grid.getAdapter().bindViewHolder(holder, i);
            if (label.equals(text(holder.itemView))) {
                ((ViewGroup) holder.itemView).getChildAt(0).performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label + " in " + labels(carousel));
    }

    /** The far end (the camera) answers the next video call the app places to sipId. */
    private LinphoneCall answerCamera(String sipId, int placedBefore) throws Exception {
        TestPlant.waitFor(() -> mCore.placedCalls().size() > placedBefore);
        LinphoneCall call = mCore.lastOutgoingCall();
        assertEquals(sipId, call.getRemoteAddress().getUserName());
        mCore.answerOutgoing(call);
        TestPlant.waitFor(() -> call.getState() == LinphoneCall.State.StreamsRunning);
        return call;
    }

    /** Robolectric draws no frames: run the pager's scroll frames until its scroll ends. */
    private static void settle(ViewPager pager) throws Exception {
        AtomicBoolean idle = new AtomicBoolean();
        ViewPager.OnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                idle.set(state == ViewPager.SCROLL_STATE_IDLE);
            }
        };
        pager.addOnPageChangeListener(listener);
        TestPlant.waitFor(() -> {
            pager.computeScroll();
            return idle.get();
        });
        pager.removeOnPageChangeListener(listener);
    }

    private View surfaceAt(View carousel, int position) {
        ViewPager pager = carousel.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((com.pelmeto.sql.TVCCItem) page.getTag()).getId() == position + 1) return page.findViewById(R.id.videoSurface);
        }
        throw new AssertionError("no page " + position);
    }

    @Test
    public void sequenceThenOneCameraPausedResumedAndStopped() throws Exception {
        RxJavaHooks.setOnComputationScheduler(s -> mClock);
        View carousel = openCarousel();
        ViewPager pager = carousel.findViewById(R.id.viewpager);
        assertEquals(Arrays.asList("Play video", "Play sequence"), labels(carousel));

        // Sequence: camera 1 now, camera 2 after MAX_TVCC_TIME (60 s).
        click(carousel, "Play sequence");
        mClock.triggerActions();
        LinphoneCall first = answerCamera("4001", 0);
        TestPlant.waitFor(() -> labels(carousel).equals(Arrays.asList("Pause", "Stop sequence", "Stay on camera")));
        assertTrue(mCore.isSpeakerEnabled() && mCore.isMicMuted());
        assertTrue(surfaceAt(carousel, 0).getKeepScreenOn());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, surfaceAt(carousel, 0).getLayoutParams().width);
        mClock.advanceTimeBy(60, TimeUnit.SECONDS);
        LinphoneCall second = answerCamera("4002", 1);
        assertEquals(LinphoneCall.State.CallEnd, first.getState());
        assertEquals(1, pager.getCurrentItem());
        settle(pager);

        // Stay on camera 2, pause and resume it.
        click(carousel, "Stay on camera");
        assertEquals(Arrays.asList("Pause", "Stop video"), labels(carousel));
        click(carousel, "Pause");
        TestPlant.waitFor(() -> labels(carousel).equals(Arrays.asList("Play video", "Stop video")));
        assertEquals(LinphoneCall.State.Paused, second.getState());
        click(carousel, "Play video");
        TestPlant.waitFor(() -> labels(carousel).equals(Arrays.asList("Pause", "Stop video")));
        assertEquals(LinphoneCall.State.StreamsRunning, second.getState());
        mClock.advanceTimeBy(60, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        assertEquals(2, mCore.placedCalls().size());

        // Stop: the call ends, speaker and microphone are given back, the screen may sleep, and on a
        // phone the carousel closes.
        click(carousel, "Stop video");
        TestPlant.waitFor(() -> second.getState() == LinphoneCall.State.CallEnd);
        assertFalse(mCore.isSpeakerEnabled());
        assertFalse(mCore.isMicMuted());
        assertFalse(surfaceAt(carousel, 1).getKeepScreenOn());
        assertEquals(1, surfaceAt(carousel, 1).getLayoutParams().width);
        TestPlant.waitFor(() -> mFunctions.getChildFragmentManager().findFragmentByTag("func-details") == null);
    }

    @Test
    public void sequenceSkipsAFailingCameraAndKeepsRunning() throws Exception {
        RxJavaHooks.setOnComputationScheduler(s -> mClock);
        View carousel = openCarousel();
        Fragment fragment = mFunctions.getChildFragmentManager().findFragmentByTag("func-details");
        click(carousel, "Play sequence");
        mClock.triggerActions();
        answerCamera("4001", 0);
        // Camera 2 is refused at once, while the pager is still moving to its page...
        mClock.advanceTimeBy(60, TimeUnit.SECONDS);
        TestPlant.waitFor(() -> mCore.placedCalls().size() == 2);
        mCore.refuseOutgoing(mCore.lastOutgoingCall(), Reason.NotFound);
        // ...so the sequence starts again on the next camera. When that camera's stream later ends at
        // the far end, the carousel stays open.
        TestPlant.waitFor(() -> {
            mClock.triggerActions();
            return mCore.placedCalls().size() == 3;
        });
        LinphoneCall camera = answerCamera("4001", 2);
        mCore.endCall(camera);
        TestPlant.waitFor(() -> camera.getState() == LinphoneCall.State.CallEnd);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertSame(fragment, mFunctions.getChildFragmentManager().findFragmentByTag("func-details"));
    }

    /** Left with nothing playing and come back to: when the sequence's camera stream then ends at the far end, the carousel stays open. */
    @Test
    public void sequenceAfterLeavingAndReturningKeepsTheCarouselOpen() throws Exception {
        View carousel = openCarousel();
        Fragment fragment = mFunctions.getChildFragmentManager().findFragmentByTag("func-details");
        mHome.pause().stop();
        ShadowLooper.idleMainLooper();
        mHome.restart().start().resume();
        RxJavaHooks.setOnComputationScheduler(s -> mClock);
        click(carousel, "Play sequence");
        mClock.triggerActions();
        LinphoneCall camera = answerCamera("4001", 0);
        mCore.endCall(camera);
        TestPlant.waitFor(() -> camera.getState() == LinphoneCall.State.CallEnd);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertSame(fragment, mFunctions.getChildFragmentManager().findFragmentByTag("func-details"));
    }

    /** "Play video" tapped again while the camera still rings: no second call, and the video plays once it answers. */
    @Test
    public void playTappedTwiceBeforeTheCameraAnswersPlacesOneCall() throws Exception {
        View carousel = openCarousel();
        click(carousel, "Play video");
        TestPlant.waitFor(() -> mCore.placedCalls().size() == 1);
        click(carousel, "Play video");
        ShadowLooper.idleMainLooper();
        assertEquals(1, mCore.placedCalls().size());
        answerCamera("4001", 0);
        TestPlant.waitFor(() -> labels(carousel).equals(Arrays.asList("Pause", "Stop video")));
    }
}
