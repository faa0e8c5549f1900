/*
 * Shows a full-screen fake call screen over the lock screen, with a blurred copy of the wallpaper
 * behind it and the contact details taken from the CallObj in the launching intent. onCreate binds
 * the views, starts the ringing spinner, reads the "CallObject", "CurrentState" and "isSpeakerOn"
 * extras, registers the local broadcast receiver and, for state 1, switches straight to the
 * in-call layout. Button taps forward commands to the service and swap the visible button groups.
 * After a call is answered, the proximity sensor drives a screen-off wake lock. onPause and
 * onResume remove and re-add the sensor listener, and onDestroy unregisters the receiver.
 */
package com.drarovex.koreatech.tools.fakecall.devicestyle;

import android.animation.ObjectAnimator;
import android.app.WallpaperManager;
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
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.drarovex.koreatech.tools.fakecall.R;
import com.drarovex.koreatech.tools.fakecall.callutils.BlurTransformation;
import com.drarovex.koreatech.tools.fakecall.callutils.CallObj;
import com.drarovex.koreatech.tools.fakecall.otherutils.SquaredImageView;
import com.drarovex.koreatech.tools.fakecall.services.FakeCallService;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Full-screen call screen in one device style. Each button sends a numeric command to
 * FakeCallService in the "com.drarovex.koreatech.fakecall.service.commands" extra: 1 answers, 2
 * rejects or ends, and 3 toggles the speaker. Local broadcasts then update the timer or close the
 * screen.
 */
public class HuaweiStyleActivity extends AppCompatActivity implements View.OnClickListener, SensorEventListener {
    /**
     * Created in onCreate just before registration and unregistered in onDestroy, so it lives for
     * the whole activity.
     */
    private UiUpdateReceiver mUiUpdateReceiver;
    private ImageView btnAnswer;
    private ImageView btnReject;
    private ImageView btnEndCall;
    private ImageView iv_loading;
    private ImageView imBackGround;
    private CircleImageView imgContactImage;
    private TextView tvContactName;
    private TextView tvContactNumber;
    private TextView tvCallSate;
    private View layoutMoreBtn, rlCallIncomingButtons;
    private CallObj callObj;
    /**
     * Starts from the "isSpeakerOn" extra and is then flipped locally on each speaker tap; the
     * speaker-state broadcast does not update it.
     */
    private boolean isSpeakerOn = false;
    private View btn_speaker;
    /**
     * Set by showAnimBtn and cancelled by showAnimationAcceptCall, so showAnimBtn must run first
     * or the cancel would hit null.
     */
    private ObjectAnimator objectAnimator;
    private SquaredImageView imSpeaker;
    private PowerManager powerManager;
    /**
     * Stays null until initProximitySensor runs, so onPause checks for null before releasing it.
     */
    private PowerManager.WakeLock wakeLock;
    private SensorManager sensorManager;
    private Sensor proximity;
    /**
     * Reapplied whenever the system bars come back or the window regains focus, because the hidden
     * state does not persist on its own.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    /**
     * Stays 0 until hideNavigationBar sets it, so a focus change before then skips the immersive
     * reset.
     */
    private int currentApiVersion;
    /**
     * Read from the "CurrentState" extra with default 0; only the value 1 changes the layout.
     */
    private int currentState;

    /**
     * Rebuilds the answered-call layout when the screen is opened for a call already in progress.
     * It does not register the sensor listener itself: because it runs inside onCreate, the
     * following onResume sees a non-null sensorManager and registers it.
     */
    private void adjustActivityByCurrentState() {
        // state 1: the call is already in progress
        if (currentState == 1) {
            layoutMoreBtn.setVisibility(View.VISIBLE);
            rlCallIncomingButtons.setVisibility(View.GONE);

            // The tint mirrors the speaker state passed in the extra, green when on and white when
            // off.
            if (isSpeakerOn) {
                imSpeaker.setColorFilter(getResources().getColor(R.color.green_color_picker), PorterDuff.Mode.MULTIPLY);
            } else {
                imSpeaker.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
            }

            showAnimationAcceptCall();
            initProximitySensor();
        }
    }

    /**
     * Used once from onCreate; onWindowFocusChanged reapplies the flags later.
     */
    private void hideNavigationBar() {

        currentApiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {

            // This work only for android 4.4+

            // immersive sticky full screen with hidden navigation bar
            getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener
                    (new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // When the user swipes the bars in, the FULLSCREEN bit clears; setting
                            // the flags again hides them once more.
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(IMMERSIVE_FLAGS);
                            }
                        }
                    });
        }
    }

    /**
     * Only looks up the sensor and creates the wake lock, tagged with the local class name.
     * Acquiring and releasing happen in onSensorChanged and onPause.
     */
    private void initProximitySensor() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, getLocalClassName());
    }

    /**
     * The dialing, speaker and micro actions are accepted, but the receiver takes no action on
     * them; only the timer and end-call actions have effects.
     */
    private void registerUiUpdateReceiver() {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.drarovex.koreatech.fakecall.defaultvalues.end.call");
        localIntentFilter.addAction("com.drarovex.koreatech.fakecall.defaultvalues.dialing.state");
        localIntentFilter.addAction("com.drarovex.koreatech.fakecall.defaultvalues.updatetimer");
        localIntentFilter.addAction("com.drarovex.koreatech.fakecall.defaultvalues.change.speaker.state");
        localIntentFilter.addAction("com.drarovex.koreatech.fakecall.defaultvalues.change.micro.state");

        LocalBroadcastManager.getInstance(this).registerReceiver(mUiUpdateReceiver, localIntentFilter);
    }

    /**
     * Returns an unstarted animator that fades alpha from `from` to 1 over `duration` ms after
     * `delay` ms; the caller must call start.
     */
    private ObjectAnimator createFadeInAnimator(View target, float from, long duration, long delay) {

        ObjectAnimator objectAnim = ObjectAnimator.ofFloat(target, "alpha", from, 1f).setDuration(duration);
        objectAnim.setStartDelay(delay);
        return objectAnim;
    }

    /**
     * Keeps the animator in a field so that answering the call can stop it.
     */
    private void showAnimBtn() {

        // An infinite repeat count spins the icon endlessly, 1500 ms per turn, until the call is
        // answered.
        objectAnimator = ObjectAnimator.ofFloat(iv_loading, "rotation", 0f, 360f);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.setDuration(1500);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        objectAnimator.start();
    }

    private void showAnimationAcceptCall() {

        // Cancelling stops the spin mid-turn, so the rotation is reset to 0 to show the clock icon
        // upright.
        objectAnimator.cancel();
        iv_loading.setRotation(0);
        try {

            // If setting this drawable throws, the exception is ignored and the state text below
            // is still shown.
            iv_loading.setImageResource(R.drawable.huawei_rounded_clock);
        } catch (Exception ex) {
        }

        // Made visible here; the text is then replaced by the counting time from each update-timer
        // broadcast.
        tvCallSate.setVisibility(View.VISIBLE);

    }

    /**
     * Hides both button groups so no further command can be sent during the two seconds before the
     * screen closes.
     */
    private void showLayoutEndCall() {
        rlCallIncomingButtons.setVisibility(View.GONE);
        layoutMoreBtn.setVisibility(View.GONE);
        tvCallSate.setText(R.string.end_call);
    }

    /**
     * Every case sends the current CallObj with its command. On API 26+ startForegroundService is
     * used, which obliges the service to call startForeground soon after starting; older versions
     * use startService.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAnswerCall:
                Intent answerIntent = new Intent(HuaweiStyleActivity.this, FakeCallService.class);
                answerIntent.putExtra("CallObject", callObj);
                answerIntent.putExtra("com.drarovex.koreatech.fakecall.service.commands", 1);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    startForegroundService(answerIntent);
                } else {
                    startService(answerIntent);
                }
                // Alpha is set to 0 first, then raised to 1 over 600 ms after a 400 ms delay, so
                // the in-call buttons are fully shown about 1000 ms after the tap.
                layoutMoreBtn.setVisibility(View.VISIBLE);
                layoutMoreBtn.setAlpha(0);
                layoutMoreBtn.animate().alpha(1.0f).setDuration(600).setStartDelay(400).start();

                rlCallIncomingButtons.setVisibility(View.GONE);
                showAnimationAcceptCall();
                initProximitySensor();
                // Registered here directly because onResume has already run, and its null check
                // had skipped registration while sensorManager was still unset.
                sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
                break;

            case R.id.btnDenyCall:
                Intent denyIntent = new Intent(HuaweiStyleActivity.this, FakeCallService.class);
                denyIntent.putExtra("CallObject", callObj);
                denyIntent.putExtra("com.drarovex.koreatech.fakecall.service.commands", 2);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    startForegroundService(denyIntent);
                } else {
                    startService(denyIntent);
                }
                showLayoutEndCall();
                // Keeps the end-call text on screen for 2000 ms before finishing; an end-call
                // broadcast from the service can close the screen sooner.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }

                }, 2000);

                break;

            // Sends the same command 2 as rejecting, and follows the same two-second close.
            case R.id.btnEndCall:
                Intent endcallIntent = new Intent(HuaweiStyleActivity.this, FakeCallService.class);
                endcallIntent.putExtra("CallObject", callObj);
                endcallIntent.putExtra("com.drarovex.koreatech.fakecall.service.commands", 2);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    startForegroundService(endcallIntent);
                } else {
                    startService(endcallIntent);
                }
                showLayoutEndCall();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }

                }, 2000);
                break;

            case R.id.imBgSpeaker:

                Intent speakerIntent = new Intent(HuaweiStyleActivity.this, FakeCallService.class);
                speakerIntent.putExtra("CallObject", callObj);
                speakerIntent.putExtra("com.drarovex.koreatech.fakecall.service.commands", 3);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    startForegroundService(speakerIntent);
                } else {
                    startService(speakerIntent);
                }

                // The icon tint is switched right away from the local flag rather than from a
                // reply by the service.
                if (isSpeakerOn) {

                    isSpeakerOn = false;
                    imSpeaker.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                } else {

                    isSpeakerOn = true;
                    imSpeaker.setColorFilter(getResources().getColor(R.color.green_color_picker), PorterDuff.Mode.SRC_ATOP);
                }

                break;

            // Sends command 2 and closes after two seconds, like the other end-call buttons.
            case R.id.imEndCall:
                Intent imEndCallIntent = new Intent(HuaweiStyleActivity.this, FakeCallService.class);
                imEndCallIntent.putExtra("CallObject", callObj);
                imEndCallIntent.putExtra("com.drarovex.koreatech.fakecall.service.commands", 2);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    startForegroundService(imEndCallIntent);
                } else {
                    startService(imEndCallIntent);
                }
                showLayoutEndCall();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }

                }, 2000);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the screen appear above the keyguard, wake the display and use the full
        // screen area, including the status bar region.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28+ the layout may extend into the display cutout on the short edges.
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // On API 27+ these methods provide the lock-screen and wake behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }


        setContentView(R.layout.activity_huawei_style);

        imBackGround = findViewById(R.id.imBgMain);

        // The current wallpaper drawable is blurred by BlurTransformation and loaded into the
        // background view through Glide.
        Glide.with(this)
                .load(WallpaperManager.getInstance(this).getDrawable())
                .transform(new BlurTransformation(this))
                .into(imBackGround);

        btnAnswer = findViewById(R.id.btnAnswerCall);
        btnReject = findViewById(R.id.btnDenyCall);
        btnEndCall = findViewById(R.id.btnEndCall);

        iv_loading = findViewById(R.id.imLoading);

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

        // The listener is on the speaker's background view; imSpeaker only shows the tint.
        btn_speaker.setOnClickListener(this);

        hideNavigationBar();
        // Must run before adjustActivityByCurrentState, which cancels this animator when the state
        // is 1.
        showAnimBtn();

        Intent intent = getIntent();
        // If no CallObj was passed, the block below is skipped and the views keep their layout
        // defaults; button taps then send a null "CallObject" extra.
        callObj = (CallObj) intent.getSerializableExtra("CallObject");
        currentState = intent.getIntExtra("CurrentState", 0);
        isSpeakerOn = intent.getBooleanExtra("isSpeakerOn", false);

        if (callObj != null) {
            String avatar = callObj.getStrAvatarLink();
            // A null avatar string makes isEmpty throw; the catch then leaves the image as set in
            // the layout.
            try {
                if (!avatar.isEmpty()) {
                    imgContactImage.setImageURI(Uri.parse(avatar));
                } else {
                    imgContactImage.setImageResource(R.drawable.s5_avatar_default);
                }
            } catch (Exception ex) {
            }

            if (!callObj.getStrName().isEmpty()) {
                tvContactName.setText(callObj.getStrName());
            } else {
                tvContactName.setText(R.string.unknown);
            }

            if (!callObj.getStrPhone().isEmpty()) {
                final String phoneType = this.getResources().getString(R.string.mobile);
                // Two spaces separate the number from the localized "mobile" label, so the number
                // is always followed by that label.
                tvContactNumber.setText(callObj.getStrPhone() + "  " + phoneType);
            } else {
                tvContactNumber.setText(R.string.unknown);
            }
        }

        // The receiver must exist before registerUiUpdateReceiver passes it to
        // LocalBroadcastManager.
        mUiUpdateReceiver = new UiUpdateReceiver();
        registerUiUpdateReceiver();
        adjustActivityByCurrentState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mUiUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mUiUpdateReceiver);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This is null until the call has been answered, so the sensor is only watched during an
        // answered call.
        if (sensorManager != null) {
            sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the distance in centimetres. For example, 0 is below 1.0 and acquires the
        // lock, which turns the screen off; 5 releases it and turns the screen back on.
        if (event.values[0] < 1.0f) {
            // Wake locks are reference counted by default, so the isHeld checks keep each acquire
            // matched by exactly one release.
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } else {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Regaining focus, for example after a dialog or the notification shade, reapplies the
        // immersive flags.
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
        }
    }

    /**
     * An inner class, so it can update this activity's views and call finish.
     */
    class UiUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {

                String action = intent.getAction();
                if (action.equals("com.drarovex.koreatech.fakecall.defaultvalues.updatetimer")) {
                    // The timer text is read with the key from DefaultStyleActivity, so the
                    // service uses one key for every style screen.
                    String countingTime = intent.getStringExtra(DefaultStyleActivity.COUNTING_TIME);
                    tvCallSate.setText(countingTime);
                } else if (action.equals("com.drarovex.koreatech.fakecall.defaultvalues.dialing.state")) {
                } else if (action.equals("com.drarovex.koreatech.fakecall.defaultvalues.change.speaker.state")) {
                } else if (action.equals("com.drarovex.koreatech.fakecall.defaultvalues.change.micro.state")) {
                } else if (action.equals("com.drarovex.koreatech.fakecall.defaultvalues.end.call")) {
                    // Closes the screen at once when the service reports that the call has ended.
                    finish();
                }
            }
        }
    }
}
