/*
 * Drives the fake call service and its call screens together. A ringing start intent makes the
 * service launch the screen for the call object's style. The test builds that screen, and button
 * taps on it queue commands back to the service, which the test runs by hand. The checks cover
 * vibration, voice playback, the per-second call timer, speaker volume, the notification that
 * reopens the screen in its current state, ending after an answer, ending unanswered after the
 * ring time, and each of fourteen styles. One service controller is kept per call, so every
 * command reaches the same service instance.
 */
package com.drarovex.koreatech.tools.fakecall.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.graphics.ColorFilter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovex.koreatech.tools.fakecall.R;
import com.drarovex.koreatech.tools.fakecall.callutils.CallObj;
import com.drarovex.koreatech.tools.fakecall.devicestyle.A20StyleActivity;
import com.drarovex.koreatech.tools.fakecall.devicestyle.A50StyleActivity;
import com.drarovex.koreatech.tools.fakecall.devicestyle.A7StyleActivity;
import com.drarovex.koreatech.tools.fakecall.devicestyle.DefaultStyleActivity;
import com.drarovex.koreatech.tools.fakecall.devicestyle.HuaweiStyleActivity;
import com.drarovex.koreatech.tools.fakecall.devicestyle.IOS12StyleActivity;
import com.drarovex.koreatech.tools.fakecall.devicestyle.LG1StyleActivity;
import com.drarovex.koreatech.tools.fakecall.devicestyle.LG2StyleActivity;
import com.drarovex.koreatech.tools.fakecall.devicestyle.M20StyleActivity;
import com.drarovex.koreatech.tools.fakecall.devicestyle.Note10StyleActivity;
import com.drarovex.koreatech.tools.fakecall.devicestyle.OppoStyleActivity;
import com.drarovex.koreatech.tools.fakecall.devicestyle.S6StyleActivity;
import com.drarovex.koreatech.tools.fakecall.devicestyle.S7StyleActivity;
import com.drarovex.koreatech.tools.fakecall.devicestyle.XiaoMi10StyleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FakeCallServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built on the first start and reused afterwards, so later commands reach the same instance.
     * Setting it to null begins a fresh call.
     */
    private ServiceController<FakeCallService> service;
    /**
     * Incremented before each start, so every command gets its own start id, as it would from the
     * system.
     */
    private int startId;

    /** Hands a start intent to the service, as the system does for startForegroundService. */
    private FakeCallService start(Intent intent) {
        if (service == null) {
            service = Robolectric.buildService(FakeCallService.class, intent).create();
        }
        // withIntent swaps in this command's intent before onStartCommand runs on the existing
        // service.
        service.withIntent(intent).startCommand(0, ++startId);
        return service.get();
    }

    private Intent ring(CallObj callObj) {
        Intent intent = new Intent(app, FakeCallService.class);
        intent.putExtra(FakeCallService.SERVICE_COMMAND_EXTRAS, FakeCallService.COMMAND_RINGING);
        intent.putExtra("CallObject", callObj);
        return intent;
    }

    /** Runs the command that the screen just sent to the service. */
    private Intent runSentCommand(int expected) {
        // Takes the oldest queued service start, which must be the command the last tap sent. Any
        // other command fails here.
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(expected, sent.getIntExtra(FakeCallService.SERVICE_COMMAND_EXTRAS, -1));
        start(sent);
        return sent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the service's next timer tick to reach the screen, and gives its text. */
    private static String nextTick(Activity activity) throws InterruptedException {
        String before = text(activity, R.id.tvCallSate);
        // Polls up to 60 times at 50 ms, about three seconds, sleeping in real time between idles
        // of the main looper. This lets a clock-driven tick land and its text reach the label.
        for (int i = 0; i < 60 && before.equals(text(activity, R.id.tvCallSate)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If no tick arrived in time, the unchanged text is returned and the caller's assertion
        // fails.
        return text(activity, R.id.tvCallSate);
    }

    @Test
    public void ringAnswerSpeakerReopenAndEnd() throws Exception {
        String voice = "/sdcard/voice.mp3";
        // The player shadow is given a 60-second clip for this path, so answering can prepare and
        // play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(voice)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        FakeCallService svc = start(ring(new CallObj("", "Alice", "0101234", voice, "default_style")));

        // Ringing launches the screen for the default style, carrying the call's name and number.
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(DefaultStyleActivity.class.getName(), screen.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(DefaultStyleActivity.class, screen).setup().get();
        assertEquals("Alice", text(activity, R.id.tvContactName));
        assertEquals("0101234", text(activity, R.id.tvContactNumber));
        // The service runs in the foreground under notification id 101, and the phone vibrates
        // while ringing.
        assertEquals(101, shadowOf(svc).getLastForegroundNotificationId());
        assertTrue(shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        activity.findViewById(R.id.btnAnswerCall).performClick();
        // Answering stops the vibration, shows the in-call buttons and starts the voice clip.
        runSentCommand(FakeCallService.COMMAND_ANSWER_CALL);
        assertFalse(shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutMoreBtn).getVisibility());
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(svc, "mediaPlayer")).isPlaying());
        // The timer shows minutes and seconds, counting 00:01 and then 00:02.
        assertEquals("00:01", nextTick(activity));
        assertEquals("00:02", nextTick(activity));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        activity.findViewById(R.id.imBgSpeaker).performClick();
        runSentCommand(FakeCallService.COMMAND_SPEAKER);
        // Turning the speaker on raises the music stream to its maximum.
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The notification reopens the screen in its current state: answered, speaker on.
        Notification notification = shadowOf(svc).getLastForegroundNotification();
        // The notification's content intent carries the call state; after answering it is 1.
        Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(1, reopen.getIntExtra("CurrentState", -1));
        // A screen rebuilt from that intent opens in the answered layout, with the ringing
        // controls hidden.
        Activity reopened = Robolectric.buildActivity(DefaultStyleActivity.class, reopen).setup().get();
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.layoutMoreBtn).getVisibility());
        assertEquals(View.GONE, reopened.findViewById(R.id.layoutGroupRinging).getVisibility());
        assertTrue(reopen.getBooleanExtra("isSpeakerOn", false));

        reopened.findViewById(R.id.imBgSpeaker).performClick();
        runSentCommand(FakeCallService.COMMAND_SPEAKER);
        // Turning the speaker off sets a third of the maximum with integer division. For example,
        // a maximum of 15 would give 5.
        assertEquals(max / 3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        reopened.findViewById(R.id.btnEndCall).performClick();
        runSentCommand(FakeCallService.COMMAND_END_CALL);
        assertTrue(shadowOf(svc).isStoppedBySelf());
        // The end-call text shows at once, and the screen closes within two seconds of looper
        // time.
        assertEquals(app.getString(R.string.end_call), text(reopened, R.id.tvCallSate));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(reopened.isFinishing());
    }

    @Test
    public void answeredCallGoesOnWhenItsVoiceClipCannotOpen() throws Exception {
        String voice = "/sdcard/gone.mp3";
        // Opening this path makes the player shadow throw IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(voice)), new IOException("gone"));
        // As on a device, starting a player that is not prepared throws.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        FakeCallService svc = start(ring(new CallObj("", "Carol", "0105555", voice, "default_style")));
        Activity activity = Robolectric.buildActivity(DefaultStyleActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        activity.findViewById(R.id.btnAnswerCall).performClick();
        runSentCommand(FakeCallService.COMMAND_ANSWER_CALL);
        // The answered call survives the failed clip: the service keeps running and the timer
        // still ticks.
        assertFalse(shadowOf(svc).isStoppedBySelf());
        assertEquals("00:01", nextTick(activity));
        activity.findViewById(R.id.btnEndCall).performClick();
        runSentCommand(FakeCallService.COMMAND_END_CALL);
        assertTrue(shadowOf(svc).isStoppedBySelf());
    }

    @Test
    public void unansweredCallEndsAfterRingingTime() {
        // With an empty name, the screen shows the unknown label.
        FakeCallService svc = start(ring(new CallObj("", "", "", "", "default_style")));
        Activity activity = Robolectric.buildActivity(DefaultStyleActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(R.string.unknown), text(activity, R.id.tvContactName));

        // After 29 seconds of looper time the screen is still open, and after 2 more, 31 in total,
        // it has closed. The ring limit therefore lies between 29 and 31 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        // Ending without an answer also stops the service.
        assertTrue(shadowOf(svc).isStoppedBySelf());
    }

    @Test
    public void everyStyleRingsAnswersCountsTogglesSpeakerAndEnds() throws Exception {
        // Each style key is paired with the call screen class the service must launch for it.
        Object[][] styles = {{"default_style", DefaultStyleActivity.class}, {"note10_style", Note10StyleActivity.class},
                {"a50_style", A50StyleActivity.class}, {"a20_style", A20StyleActivity.class}, {"a7_style", A7StyleActivity.class},
                {"m20_style", M20StyleActivity.class}, {"s7_style", S7StyleActivity.class}, {"s6_style", S6StyleActivity.class},
                {"oppo_style", OppoStyleActivity.class}, {"xiaomi10_style", XiaoMi10StyleActivity.class},
                {"huawei_style", HuaweiStyleActivity.class}, {"lg1_style", LG1StyleActivity.class},
                {"lg2_style", LG2StyleActivity.class}, {"ios12_style", IOS12StyleActivity.class}};
        for (Object[] style : styles) {
            // Clearing the controller gives every style a newly created service.
            service = null;
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screenClass = (Class<? extends Activity>) style[1];
            // The voice link is empty, so this loop does not depend on any clip.
            FakeCallService svc = start(ring(new CallObj("", "Bob", "0107777", "", (String) style[0])));
            Intent screen = shadowOf(app).getNextStartedActivity();
            assertEquals(screenClass.getName(), screen.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(screenClass, screen).setup().get();
            assertEquals("Bob", text(activity, R.id.tvContactName));

            activity.findViewById(R.id.btnAnswerCall).performClick();
            runSentCommand(FakeCallService.COMMAND_ANSWER_CALL);
            // The style key is the failure message, so a broken style is named in the report.
            assertEquals(style[0].toString(), View.VISIBLE, activity.findViewById(R.id.layoutMoreBtn).getVisibility());
            assertEquals(style[0].toString(), "00:01", nextTick(activity));

            ImageView speaker = activity.findViewById(R.id.imSpeaker);
            activity.findViewById(R.id.imBgSpeaker).performClick();
            runSentCommand(FakeCallService.COMMAND_SPEAKER);
            // The speaker icon's filter is kept while the speaker is on. The second toggle must
            // change it, so on and off look different.
            ColorFilter on = speaker.getColorFilter();
            activity.findViewById(R.id.imBgSpeaker).performClick();
            runSentCommand(FakeCallService.COMMAND_SPEAKER);
            assertNotNull(on);
            assertNotEquals(on, speaker.getColorFilter());

            Intent reopen = shadowOf(shadowOf(svc).getLastForegroundNotification().contentIntent).getSavedIntent();
            Activity reopened = Robolectric.buildActivity(screenClass, reopen).setup().get();
            // Reopening from the notification restores the answered layout for every style.
            assertEquals(style[0].toString(), View.VISIBLE, reopened.findViewById(R.id.layoutMoreBtn).getVisibility());

            // End is tapped on the first screen, which must also be closed two seconds later.
            activity.findViewById(R.id.btnEndCall).performClick();
            runSentCommand(FakeCallService.COMMAND_END_CALL);
            assertTrue(shadowOf(svc).isStoppedBySelf());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(style[0].toString(), activity.isFinishing());
        }
    }
}
