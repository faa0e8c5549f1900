/*
 * Screen for recording short voice clips, keeping the saved ones and handing one back to the
 * calling screen. Tapping record swaps the controls and starts a MediaRecorder that writes to a
 * timestamped file in a temporary cache folder. Tapping stop ends the recording and opens a dialog
 * that either copies that file into the app's FakeCall folder under a name the user gives, or
 * discards it; the dialog's handlers empty the temporary folder. fetchRecordings rebuilds the
 * shared recordList from the FakeCall folder. The adapter reports taps back through onChooseItem,
 * which returns the path and name as a result, and onDeleteItem, which removes the file.
 */
package com.drarovex.koreatech.tools.fakecall.recordvoice;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.transition.TransitionManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarovex.koreatech.tools.fakecall.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class RecordVoiceActivity extends AppCompatActivity implements View.OnClickListener, RecordingAdapter.RecordItemAction {

    public static final String FAKE_CALL_FOLDER = "FakeCall";
    public static final String FAKE_CALL_TEMP_FOLDER = "FakeCallTemp";
    private MediaRecorder mRecorder;
    /**
     * Path of the latest temporary recording. startRecording sets it and copyFile2MainFolder reads
     * it when the user saves.
     */
    private String recordedFileName = null;
    /**
     * onRequestPermissionsResult matches this code to recognize the microphone permission request.
     */
    private int RECORD_AUDIO_REQUEST_CODE = 3232;

    private Toolbar toolbar;
    private LinearLayout linearLayoutRecorder;
    private Chronometer chronometer;
    private ImageView imageViewRecord;
    private View layoutViewRecord;
    private ImageView imageViewStop;
    private View layoutViewStop;
    private View viewStopBg;
    private RecyclerView rcvRecord;
    private RecordingAdapter recordAdapter;
    /**
     * Shared with the adapter. fetchRecordings clears and refills it, and the item callbacks index
     * into it by adapter position.
     */
    private ArrayList<Recording> recordList;
    private TextView textViewNoRecordings;

    private void fetchAdapter2RecyclerView() {
        // A fresh adapter is built on each refresh. Passing this as the third argument routes
        // choose and delete taps back to this activity.
        recordAdapter = new RecordingAdapter(this, recordList, this);
        rcvRecord.setAdapter(recordAdapter);
    }

    /**
     * Returns true when the folder already exists or mkdir made it. mkdir creates only the last
     * path segment, so the app's external files directory must already exist.
     */
    private boolean createVoiceRecordFolder() {
        File folder = new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + FAKE_CALL_FOLDER);
        boolean success = true;
        if (!folder.exists()) {
            try {
                success = folder.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return success;
    }

    /**
     * Same check as createVoiceRecordFolder, but under the external cache directory, where
     * recordings wait until the user saves or discards them.
     */
    private boolean createTempVoiceRecordFolder() {
        File folder = new File(getExternalCacheDir().getAbsolutePath() + File.separator + FAKE_CALL_TEMP_FOLDER);
        boolean success = true;
        if (!folder.exists()) {
            try {
                success = folder.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return success;
    }

    private void fetchRecordings() {
        try {
            String folderPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + FAKE_CALL_FOLDER;
            File f = new File(folderPath);
            File[] files = f.listFiles();
            recordList.clear();
            if (files != null) {
                if (files.length > 0) {
                    textViewNoRecordings.setVisibility(View.GONE);
                    rcvRecord.setVisibility(View.VISIBLE);
                    // Walks the array backwards, so entries appear in the reverse of the order
                    // listFiles returns, and that order is not guaranteed to be sorted. Each entry
                    // stores the absolute path as its uri and is marked not playing.
                    for (int i = files.length -1; i>=0;i--) {
                        String s = files[i].getName();
                        String uri = folderPath + File.separator + s;
                        Recording r = new Recording(uri, s, false);
                        recordList.add(r);
                    }
                    fetchAdapter2RecyclerView();
                } else {
                    // An empty folder, or one that cannot be listed, shows the placeholder text
                    // instead of the list.
                    textViewNoRecordings.setVisibility(View.VISIBLE);
                    rcvRecord.setVisibility(View.GONE);
                }
            } else {
                textViewNoRecordings.setVisibility(View.VISIBLE);
                rcvRecord.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    private void initRecordListViews() {
        rcvRecord = findViewById(R.id.recyclerViewRecordings);
        rcvRecord.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rcvRecord.setHasFixedSize(true);
        textViewNoRecordings = findViewById(R.id.textViewNoRecordings);
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.voice_record_title);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setSupportActionBar(toolbar);

        linearLayoutRecorder = findViewById(R.id.linearLayoutRecorder);
        chronometer = findViewById(R.id.chronometerTimer);
        // The base is set to now so the timer reads zero before any recording starts.
        chronometer.setBase(SystemClock.elapsedRealtime());
        imageViewRecord = findViewById(R.id.imageViewRecord);
        layoutViewRecord = findViewById(R.id.layoutViewRecord);
        imageViewStop = findViewById(R.id.imageViewStop);
        layoutViewStop = findViewById(R.id.layoutViewStop);
        viewStopBg = findViewById(R.id.viewStopBg);

        imageViewRecord.setOnClickListener(this);
        imageViewStop.setOnClickListener(this);
    }

    private void prepareForRecord() {
        // Animates the visibility swaps that follow inside the recorder row. The pulsing animation
        // runs on the stop button's background while recording.
        TransitionManager.beginDelayedTransition(linearLayoutRecorder);
        imageViewRecord.setVisibility(View.GONE);
        layoutViewRecord.setVisibility(View.GONE);
        imageViewStop.setVisibility(View.VISIBLE);
        viewStopBg.setVisibility(View.VISIBLE);
        layoutViewStop.setVisibility(View.VISIBLE);
        viewStopBg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.puping_anim));
    }

    private void prepareForStop() {
        // Reverses prepareForRecord. startRecording also calls it to bring back the record button
        // when recording fails to start.
        TransitionManager.beginDelayedTransition(linearLayoutRecorder);
        imageViewRecord.setVisibility(View.VISIBLE);
        layoutViewRecord.setVisibility(View.VISIBLE);
        viewStopBg.clearAnimation();
        layoutViewStop.setVisibility(View.GONE);
        viewStopBg.setVisibility(View.GONE);
        imageViewStop.setVisibility(View.GONE);
    }

    private void clearTempFolder() {
        File file = new File(getExternalCacheDir().getAbsolutePath() + File.separator + FAKE_CALL_TEMP_FOLDER);
        // Deletes only the direct children, so a nested folder that is not empty stays in place. A
        // missing folder is skipped because isDirectory returns false for it.
        if (file.isDirectory()) {
            String[] children = file.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    new File(file, children[i]).delete();
                }
            }
        }
    }

    /**
     * Copies the temporary recording to FakeCall/<fileName>.mp3, so the name memo becomes
     * FakeCall/memo.mp3. FileOutputStream truncates and overwrites an existing file of the same
     * name. Nothing happens if the FakeCall folder cannot be created.
     */
    private void copyFile2MainFolder(String fileName) {
        if (createVoiceRecordFolder()) {
            try {
                File primaryFile = new File(recordedFileName);
                FileChannel primaryChannel = null;
                File secondFile = new File(getExternalFilesDir(null).getAbsolutePath() + File.separator +
                        FAKE_CALL_FOLDER + File.separator + fileName + ".mp3");
                if (!secondFile.getParentFile().exists()) {
                    secondFile.getParentFile().mkdirs();
                }
                if (!secondFile.exists()) {
                    secondFile.createNewFile();
                }
                FileChannel secondChannel = null;
                try {
                    primaryChannel = new FileInputStream(primaryFile).getChannel();
                    secondChannel = new FileOutputStream(secondFile).getChannel();
                    // Requests the source's full size, starting at position 0 in the target.
                    secondChannel.transferFrom(primaryChannel, 0, primaryChannel.size());
                    Toast.makeText(this, R.string.save_successful, Toast.LENGTH_SHORT).show();
                } finally {
                    // Runs after a successful copy and after a copy error alike: it closes the
                    // channels, refreshes the list to show the new file and empties the temporary
                    // folder. On an error, the outer catch then reports the failure and empties
                    // the folder again.
                    if (primaryChannel != null) {
                        primaryChannel.close();
                    }
                    if (secondChannel != null) {
                        secondChannel.close();
                    }
                    fetchRecordings();
                    clearTempFolder();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                clearTempFolder();
            }
        }
    }

    private void showSaveRecordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText edittext = new EditText(this);
        builder.setMessage(R.string.save_record_mess);
        builder.setTitle(R.string.save_record_dlg_title);
        builder.setView(edittext);

        builder.setPositiveButton(R.string.save_record,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String fileName = edittext.getText().toString();
                // An empty name discards the recording instead of saving it, because the temporary
                // folder is cleared.
                if (!fileName.isEmpty()) {
                    copyFile2MainFolder(fileName);
                } else {
                    Toast.makeText(RecordVoiceActivity.this, R.string.error_save_file, Toast.LENGTH_SHORT).show();
                    clearTempFolder();
                }
            }
        });

        builder.setNegativeButton(R.string.cancel_record, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                clearTempFolder();
            }
        });

        AlertDialog alert = builder.show();
        // Taps outside do not dismiss the dialog, so the user normally decides through the save or
        // cancel button.
        alert.setCanceledOnTouchOutside(false);
    }

    /**
     * The MediaRecorder setters go in this order: audio source, output format, then output file
     * and encoder, then prepare and start. The platform rejects an encoder set before the format.
     */
    private void startRecording() {
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

        if (createTempVoiceRecordFolder()) {
            // The file gets an .mp3 name, but its content is 3GPP with AMR narrowband audio.
            recordedFileName = getExternalCacheDir().getAbsolutePath() + File.separator + FAKE_CALL_TEMP_FOLDER +
                File.separator + System.currentTimeMillis() + ".mp3";
            mRecorder.setOutputFile(recordedFileName);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            try {
                mRecorder.prepare();
                mRecorder.start();
            } catch (Exception e) {
                e.printStackTrace();
                mRecorder.release();
                mRecorder = null;
                prepareForStop();
                Toast.makeText(this, R.string.record_failed, Toast.LENGTH_SHORT).show();
                return;
            }

            // The timer starts only after recording has actually begun.
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
        }
    }

    /**
     * stop throws if no valid audio was captured, e.g. stopping right after start. The catch keeps
     * the flow going: the recorder is still released and the save dialog still opens.
     */
    private void stopRecording() {
        try {
            mRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRecorder.release();
        mRecorder = null;

        chronometer.stop();
        // Resets the base to now so the timer shows zero for the next recording.
        chronometer.setBase(SystemClock.elapsedRealtime());

        showSaveRecordDialog();
    }

    public void getPermissionToRecordAudio() {
        // Asks only when the permission is not yet granted. The answer arrives asynchronously in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO_REQUEST_CODE);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An interrupted request delivers no results; treat it as denied
        if (requestCode == RECORD_AUDIO_REQUEST_CODE
                && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            // Without the microphone permission the screen closes.
            Toast.makeText(this, R.string.cannot_without_permission, Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    @Override
    public void onClick(View view) {
        // The controls switch before the recorder call, so a failure inside startRecording has to
        // switch them back.
        if (view == imageViewRecord) {
            prepareForRecord();
            startRecording();
        } else if (view == imageViewStop) {
            prepareForStop();
            stopRecording();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_voice);
        // Runtime permission prompts exist from API 23 (M) on, and earlier versions grant the
        // permission at install. Setup continues while the prompt is open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            getPermissionToRecordAudio();
        initViews();
        initRecordListViews();
        // The list must exist before fetchRecordings runs, because it clears and refills the list.
        recordList = new ArrayList<>();
        fetchRecordings();
    }

    @Override
    public void onDeleteItem(int position) {
        try {
            Recording deleteRecord = recordList.get(position);
            // Uri.parse of a plain absolute path keeps the whole path as its path part, so this
            // yields the stored file path.
            File file = new File(Uri.parse(deleteRecord.getUri()).getPath());
            if (file.exists()) {
                file.delete();
            }
            // The refresh rebuilds the list, so positions shift after a delete.
            fetchRecordings();
        } catch (Exception e) {

        }
    }

    @Override
    public void onChooseItem(int position) {
        Recording recordChoose = recordList.get(position);

        // The caller reads the chosen file's path and name from the extras recordUrl and
        // recordName.
        Intent intent = new Intent();
        intent.putExtra("recordUrl", recordChoose.getUri());
        intent.putExtra("recordName", recordChoose.getFileName());
        setResult(RESULT_OK, intent);

        Toast.makeText(this, R.string.choose_record_ok, Toast.LENGTH_SHORT).show();
        RecordVoiceActivity.this.finish();
    }
}
