/*
 * Incoming-call screen, shown over the lock screen in full immersive mode for the CallObj in its
 * launch intent. Each button sends a numbered command to FakeCallService, passing the CallObj each
 * time, and switches this screen's own layout at once: ringing buttons, then in-call controls,
 * then the end-call text. The service talks back through local broadcasts: end.call closes the
 * screen and updatetimer writes the timer into the state line. After an answer, a proximity
 * listener and a proximity wake lock blank the screen while something is near. The listener is
 * registered in onResume or on answer and dropped in onPause.
 */
package com.drarovex.koreatech.tools.fakecall.devicestyle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarovex.koreatech.tools.fakecall.R;
import com.drarovex.koreatech.tools.fakecall.callutils.CallObj;
import com.drarovex.koreatech.tools.fakecall.services.FakeCallService;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The default call screen. The styles without a screen of their own extend it and only give
 * their layout through getLayoutId; the layout holds the views bound here.
 */
public class DefaultStyleActivity extends AppCompatActivity implements View.OnClickListener, SensorEventListener {
    /**
     * Extra key of the timer text in the service's updatetimer broadcast.
     */
    public static final String COUNTING_TIME = "com.drarovex.koreatech.fakecall.defaultvalues.counting.time";

    /**
     * Null when the intent has no CallObject extra; the name and number labels then keep the
     * layout's text.
     */
    private CallObj callObj;
    private View btnAnswer, btnReject, btnEndCall, btn_speaker;
    private View layoutMoreBtn, rlCallIncomingButtons;
    private CircleImageView imgContactImage;
    private TextView tvContactName, tvContactNumber, tvCallSate;
    private ImageView imSpeaker;
    private boolean isSpeakerOn = false;
    /**
     * From the CurrentState extra: 0, the default, leaves the ringing layout, and 1 opens straight
     * into the call.
     */
    private int currentState;
    /**
     * Hides the status and navigation bars. The sticky mode lets a swipe reveal them only briefly.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    /**
     * Set in hideNavigationBar during onCreate, before onWindowFocusChanged can read it.
     */
    private int currentApiVersion;
    private UiUpdateReceiver mUiUpdateReceiver;
    private SensorManager sensorManager;
    private Sensor proximity;
    /**
     * Stays null until initProximitySensor runs, so it is absent while ringing.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Called once, inside onCreate, before any view is looked up; an override must not depend on
     * fields set later.
     */
    protected int getLayoutId() {
        return R.layout.activity_default_style;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView. These flags let the screen appear over the keyguard and wake
        // the display when the device is locked, and let the layout draw behind the system bars.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // From API 28, short-edges mode lets content extend into a display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // From API 27, these activity methods take over from the window flags above; both are set
        // so older and newer releases behave alike.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }
        setContentView(getLayoutId());

        btnAnswer = findViewById(R.id.btnAnswerCall);
        btnReject = findViewById(R.id.btnDenyCall);
        btnEndCall = findViewById(R.id.btnEndCall);
        imgContactImage = findViewById(R.id.imgContactImage);
        tvContactName = findViewById(R.id.tvContactName);
        tvContactNumber = findViewById(R.id.tvContactNumber);
        tvCallSate = findViewById(R.id.tvCallSate);
        layoutMoreBtn = findViewById(R.id.layoutMoreBtn);
        rlCallIncomingButtons = findViewById(R.id.layoutGroupRinging);
        btn_speaker = findViewById(R.id.imBgSpeaker);
        imSpeaker = findViewById(R.id.imSpeaker);

        btnAnswer.setOnClickListener(this);
        btnReject.setOnClickListener(this);
        btnEndCall.setOnClickListener(this);
        btn_speaker.setOnClickListener(this);

        hideNavigationBar();

        // isSpeakerOn only matters in state 1, where it restores the speaker tint.
        callObj = (CallObj) getIntent().getSerializableExtra("CallObject");
        currentState = getIntent().getIntExtra("CurrentState", 0);
        isSpeakerOn = getIntent().getBooleanExtra("isSpeakerOn", false);
        if (callObj != null) {
            // Any exception while loading the avatar URI leaves the layout's default image in
            // place.
            if (!callObj.getStrAvatarLink().isEmpty()) {
                try {
                    imgContactImage.setImageURI(Uri.parse(callObj.getStrAvatarLink()));
                } catch (Exception ignored) {
                }
            }
            // An empty name or number shows the unknown string instead.
            if (!callObj.getStrName().isEmpty()) {
                tvContactName.setText(callObj.getStrName());
            } else {
                tvContactName.setText(R.string.unknown);
            }
            if (!callObj.getStrPhone().isEmpty()) {
                tvContactNumber.setText(callObj.getStrPhone());
            } else {
                tvContactNumber.setText(R.string.unknown);
            }
        }

        // Registered for the activity's whole life, so an end.call broadcast also closes a paused
        // screen.
        mUiUpdateReceiver = new UiUpdateReceiver();
        registerUiUpdateReceiver();
        // Must run after the views are bound, since it may switch layouts.
        adjustActivityByCurrentState();
    }

    /**
     * State 1: the call was answered before this screen opened, so it shows the in-call controls
     * with the speaker tint it had.
     */
    private void adjustActivityByCurrentState() {
        if (currentState == 1) {
            showLayoutInCall();
            // In onCreate, onResume still follows and registers the sensor listener once
            // sensorManager is set.
            initProximitySensor();
        }
    }

    private void showLayoutInCall() {
        rlCallIncomingButtons.setVisibility(View.GONE);
        layoutMoreBtn.setVisibility(View.VISIBLE);
        showSpeakerState();
    }

    // Green means the speaker is on, white that it is off.
    private void showSpeakerState() {
        // SRC_ATOP tints only the icon's opaque pixels.
        imSpeaker.setColorFilter(getResources().getColor(isSpeakerOn ? R.color.green_color_picker : R.color.white),
                PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Both button groups are hidden, so only the end-call text stays on screen.
     */
    private void showLayoutEndCall() {
        rlCallIncomingButtons.setVisibility(View.GONE);
        layoutMoreBtn.setVisibility(View.GONE);
        tvCallSate.setText(R.string.end_call);
    }

    // Service commands: 1 = answer, 2 = reject or end call, 3 = toggle speaker
    private void sendCommand(int command) {
        Intent intent = new Intent(this, FakeCallService.class);
        intent.putExtra("CallObject", callObj);
        intent.putExtra(FakeCallService.SERVICE_COMMAND_EXTRAS, command);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAnswerCall:
                // The command goes first; the layout then changes without waiting for the service
                // to reply.
                sendCommand(FakeCallService.COMMAND_ANSWER_CALL);
                showLayoutInCall();
                initProximitySensor();
                // onResume has already run, so the listener is registered here.
                sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
                break;
            case R.id.btnDenyCall:
            case R.id.btnEndCall:
                // Reject and end share one command and one ending sequence.
                sendCommand(FakeCallService.COMMAND_END_CALL);
                showLayoutEndCall();
                // The end-call text stays for 2000 ms before the screen closes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
                break;
            case R.id.imBgSpeaker:
                // The speaker state is flipped locally as soon as the command is sent.
                sendCommand(FakeCallService.COMMAND_SPEAKER);
                isSpeakerOn = !isSpeakerOn;
                showSpeakerState();
                break;
        }
    }

    private void hideNavigationBar() {
        currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            final View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(IMMERSIVE_FLAGS);
            // When the system shows the bars, the FULLSCREEN bit is cleared, and the flags are
            // applied again.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(IMMERSIVE_FLAGS);
                    }
                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns after things such as the notification shade, which bring the bars back;
        // the flags are applied again here.
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
        }
    }

    private void initProximitySensor() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // While held, a PROXIMITY_SCREEN_OFF_WAKE_LOCK turns the screen off when the sensor
        // reports near. The tag is the local class name, so each style gets its own tag.
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, getLocalClassName());
    }

    private void registerUiUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.drarovex.koreatech.fakecall.defaultvalues.end.call");
        intentFilter.addAction("com.drarovex.koreatech.fakecall.defaultvalues.dialing.state");
        intentFilter.addAction("com.drarovex.koreatech.fakecall.defaultvalues.updatetimer");
        intentFilter.addAction("com.drarovex.koreatech.fakecall.defaultvalues.change.speaker.state");
        intentFilter.addAction("com.drarovex.koreatech.fakecall.defaultvalues.change.micro.state");
        // LocalBroadcastManager only delivers broadcasts sent through it within this app's
        // process.
        LocalBroadcastManager.getInstance(this).registerReceiver(mUiUpdateReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mUiUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mUiUpdateReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // sensorManager is null until the call is answered, so no listener runs while ringing.
        if (sensorManager != null) {
            sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        // Released on pause so the screen is not left off once the activity leaves the foreground.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * A reading below 1 counts as near: the proximity wake lock then turns the screen off.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Example: a sensor reporting 0 when near and 5 when far acquires the lock at 0 and
        // releases it at 5.
        if (event.values[0] < 1.0f) {
            // The isHeld checks keep acquire and release paired; wake locks are reference-counted
            // by default, so repeated near readings would otherwise stack.
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } else if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * An inner class, so it can call finish and reach tvCallSate on this activity.
     */
    class UiUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.drarovex.koreatech.fakecall.defaultvalues.end.call".equals(action)) {
                finish();
            } else if ("com.drarovex.koreatech.fakecall.defaultvalues.updatetimer".equals(action)) {
                // The timer text replaces whatever the state line showed before.
                tvCallSate.setText(intent.getStringExtra(COUNTING_TIME));
            }
        }
    }
}
