/*
 * Tests the voice recording screen end to end with Robolectric's media shadows. A record tap
 * starts a recorder whose output file the test fills with bytes, and stop opens a name dialog. A
 * confirmed name copies the temp file into the saved folder, where it appears in the list. The
 * list's rows play, pause, delete and pick a clip, and a pick returns its path and name. The tests
 * also check that recorder failures, a failed copy, an empty name and cancel leave no saved clip
 * and an empty temp folder, and that a denied microphone permission closes the screen.
 */
package com.drarovex.koreatech.tools.fakecall.recordvoice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.drarovex.koreatech.tools.fakecall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RecordVoiceActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Named clips are kept here, under the app's external files directory.
     */
    private final File saved = new File(app.getExternalFilesDir(null), RecordVoiceActivity.FAKE_CALL_FOLDER);
    /**
     * Recordings wait here before they are named. The tests expect it to be empty once a save or
     * cancel finishes.
     */
    private final File temp = new File(app.getExternalCacheDir(), RecordVoiceActivity.FAKE_CALL_TEMP_FOLDER);

    private RecordVoiceActivity open() {
        // The microphone permission is granted before building, so the screen does not stop to ask
        // for it.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return Robolectric.buildActivity(RecordVoiceActivity.class).setup().get();
    }

    /** Taps record, puts the microphone's bytes in the recorder's file, taps stop, types the name. */
    private AlertDialog record(Activity activity, byte[] audio, String name) throws Exception {
        activity.findViewById(R.id.imageViewRecord).performClick();
        // The recorder is read by reflection to learn its output path. The shadow recorder writes
        // no audio, so the test writes the bytes itself.
        MediaRecorder recorder = ReflectionHelpers.getField(activity, "mRecorder");
        Files.write(new File(shadowOf(recorder).getOutputPath()).toPath(), audio);
        // Stop opens the naming dialog.
        activity.findViewById(R.id.imageViewStop).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The name field is the first child of the dialog's custom view slot.
        ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(name);
        // The dialog is returned unconfirmed, so each test chooses which button to press.
        return dialog;
    }

    /** The dialog hands a button press to its handler, so the main looper runs it. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out so its one row exists, and returns that row. */
    private View row(Activity activity) {
        // Measures and lays out the list, because rows exist only after a layout pass.
        RecyclerView list = activity.findViewById(R.id.recyclerViewRecordings);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Callers must have exactly one clip on disk for this to pass.
        assertEquals(1, list.getChildCount());
        return list.getChildAt(0);
    }

    private void assertNoSavedClipAndTempEmpty() {
        // list gives null when the saved folder was never made, and that counts as empty.
        String[] clips = saved.list();
        assertTrue(clips == null || clips.length == 0);
        // The temp folder must exist here, because list on a missing folder gives null and length
        // would then throw.
        assertEquals(0, temp.list().length);
    }

    @Test
    public void recordSavePlayPauseAndChoose() throws Exception {
        RecordVoiceActivity activity = open();
        byte[] audio = {1, 2, 3, 4, 5};
        // Confirming the name hello saves the recording as hello.mp3 in the saved folder.
        press(record(activity, audio, "hello"), DialogInterface.BUTTON_POSITIVE);

        File clip = new File(saved, "hello.mp3");
        // The saved file holds exactly the five bytes the recorder wrote, so the save copies the
        // content unchanged.
        assertArrayEquals(audio, Files.readAllBytes(clip.toPath()));
        assertEquals(app.getString(R.string.save_successful), ShadowToast.getTextOfLatestToast());
        // A successful save also empties the temp folder.
        assertEquals(0, temp.list().length);
        assertEquals(View.GONE, activity.findViewById(R.id.textViewNoRecordings).getVisibility());
        assertEquals("hello.mp3", ((TextView) row(activity).findViewById(R.id.textViewName)).getText().toString());

        // The player shadow is given a 5000 ms clip for this path, so the adapter's player can
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The screen's recording list and the adapter are read directly to check play state.
        ArrayList<Recording> recordings = ReflectionHelpers.getField(activity, "recordList");
        RecyclerView list = activity.findViewById(R.id.recyclerViewRecordings);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // The first tap on play creates a playing player and flags the recording as playing.
        row(activity).findViewById(R.id.imageViewPlay).performClick();
        assertTrue(recordings.get(0).isPlaying());
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(adapter, "mediaPlayer")).isPlaying());
        // A second tap stops playback and drops the player, leaving the adapter's field null.
        row(activity).findViewById(R.id.imageViewPlay).performClick();
        assertFalse(recordings.get(0).isPlaying());
        assertNull(ReflectionHelpers.getField(adapter, "mediaPlayer"));

        // Tapping the row itself picks the clip and closes the screen with its path and file name.
        row(activity).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(clip.getAbsolutePath(), result.getStringExtra("recordUrl"));
        assertEquals("hello.mp3", result.getStringExtra("recordName"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyNameOrCancelSavesNothing() throws Exception {
        RecordVoiceActivity activity = open();
        // An empty name is refused with an error toast, and neither folder keeps a file.
        press(record(activity, new byte[]{1, 2}, ""), DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.error_save_file), ShadowToast.getTextOfLatestToast());
        assertNoSavedClipAndTempEmpty();
        // The no-recordings label stays visible, since nothing was saved.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewNoRecordings).getVisibility());

        // Cancel discards the recording even when a name was typed.
        press(record(activity, new byte[]{3, 4}, "kept"), DialogInterface.BUTTON_NEGATIVE);
        assertNoSavedClipAndTempEmpty();
    }

    /** A recorder that fails as a device's does: prepare with the microphone busy, stop with no audio. */
    @Implements(MediaRecorder.class)
    public static class FailingRecorder extends ShadowMediaRecorder {
        /**
         * A static flag, so the test can switch the failure on and off between taps on the same
         * recorder shadow.
         */
        static boolean micBusy;

        @Implementation
        protected void prepare() {
            if (micBusy) throw new IllegalStateException("microphone busy");
            super.prepare();
        }

        @Implementation
        protected void stop() {
            // Stop always throws, so the test can check that the screen still releases the
            // recorder.
            throw new RuntimeException("stop failed");
        }
    }

    @Test
    @Config(shadows = FailingRecorder.class)
    public void recorderFailuresReleaseItAndSaveNothing() {
        RecordVoiceActivity activity = open();
        // With the microphone busy, record fails at prepare. The test expects a toast, the record
        // button back, stop hidden and no dialog.
        FailingRecorder.micBusy = true;
        activity.findViewById(R.id.imageViewRecord).performClick();
        assertEquals(app.getString(R.string.record_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewRecord).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imageViewStop).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        FailingRecorder.micBusy = false;
        activity.findViewById(R.id.imageViewRecord).performClick();
        MediaRecorder recorder = ReflectionHelpers.getField(activity, "mRecorder");
        activity.findViewById(R.id.imageViewStop).performClick();
        // Even though stop threw, the recorder ends up released.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());

        // Nothing reached the temp file, so the copy fails.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("empty");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // This toast differs from the empty-name error, so it shows the copy step was reached and
        // failed.
        assertEquals(app.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, temp.list().length);
    }

    @Test
    public void deleteRemovesTheClip() throws Exception {
        // The clip is made before the screen opens, so the list loads it at start. mkdirs returns
        // true only when the folder did not exist yet.
        assertTrue(saved.mkdirs());
        File clip = new File(saved, "old.mp3");
        Files.write(clip.toPath(), new byte[]{9});
        RecordVoiceActivity activity = open();

        // Deleting the only row removes its file from disk.
        row(activity).findViewById(R.id.imageViewDelete).performClick();
        assertFalse(clip.exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewNoRecordings).getVisibility());
        // With no clips left, the list hides and the empty label shows.
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerViewRecordings).getVisibility());
    }

    @Test
    public void refusedPermissionCloses() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        RecordVoiceActivity activity = Robolectric.buildActivity(RecordVoiceActivity.class).setup().get();
        // The screen asks for the microphone on create, and the shadow records the request with
        // its code.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        // The denial is fed back by hand, because Robolectric shows no permission dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.cannot_without_permission), ShadowToast.getTextOfLatestToast());
        // The refusal is explained with a toast and the screen closes.
        assertTrue(activity.isFinishing());
    }
}
