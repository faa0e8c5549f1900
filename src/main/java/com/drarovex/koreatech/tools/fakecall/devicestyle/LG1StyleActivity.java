/*
 * Shows a full-screen incoming-call screen over the lock screen for a CallObj passed in the
 * starting intent, and sends answer, end and speaker taps to FakeCallService as numbered commands.
 * The layout starts in the ringing state with a ripple around the answer button. A CurrentState
 * extra of 1, or a tap on answer, switches it to the in-call controls and sets up the proximity
 * sensor, which holds a screen-off wake lock while something is near. A local broadcast receiver,
 * registered in onCreate and removed in onDestroy, takes timer text and finishes the screen when
 * the call ends. The sensor listener is registered only once the sensor manager exists, and
 * onPause drops it along with the wake lock.
 */
package com.drarovex.koreatech.tools.fakecall.devicestyle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.skyfishjy.library.RippleBackground;
import com.drarovex.koreatech.tools.fakecall.R;
import com.drarovex.koreatech.tools.fakecall.callutils.CallObj;
import com.drarovex.koreatech.tools.fakecall.services.FakeCallService;

import de.hdodenhof.circleimageview.CircleImageView;

public class LG1StyleActivity extends AppCompatActivity implements View.OnClickListener, SensorEventListener {

    /**
     * Set only by hideNavigationBar and read by onWindowFocusChanged, so until hideNavigationBar
     * runs it stays 0 and focus changes reapply no immersive flags.
     */
    private int currentApiVersion;

    private View btnEndCall;
    private ImageButton btnSendMess;
    private ImageView btnAnswer;
    private ImageView bg_fab_answer;
    private ImageView btnReject;
    private ImageView bg_fab_deny;
    private CircleImageView imgContactImage;
    private TextView tvContactName;
    private TextView tvContactNumber;
    private TextView tvCallSate;
    private TextView tvCallSate2;

    private View btn_speaker;

    private View layoutMoreBtn;
    private View rlCallIncomingButtons;
    private ImageView imSpeaker;

    private CallObj callObj;
    private UiUpdateReceiver mUiUpdateReceiver;

    private boolean isSpeakerOn = false;

    private RippleBackground rippleAnswer;

    /**
     * Read from the CurrentState extra with default 0; only the value 1 is acted on, showing the
     * in-call layout instead of the ringing one.
     */
    private int currentState;
    /**
     * These sensor and power fields stay null until initProximitySensor runs, which is why
     * onResume and onPause check sensorManager for null while the call is still ringing.
     */
    private Sensor proximity;
    private SensorManager sensorManager;
    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;

    /**
     * Only creates the sensor and wake lock; the listener is registered by onResume, which runs
     * after onCreate and by then finds sensorManager set.
     */
    private void adjustActivityByCurrentState() {
        // State 1: the call has already been answered, show the in-call layout
        if (currentState == 1) {
            layoutMoreBtn.setVisibility(View.VISIBLE);
            rlCallIncomingButtons.setVisibility(View.GONE);
            tvCallSate2.setVisibility(View.INVISIBLE);
            tvCallSate.setVisibility(View.VISIBLE);
            // The tint follows the isSpeakerOn extra, so a screen opened mid-call shows the
            // speaker state passed in the intent.
            if (isSpeakerOn) {
                imSpeaker.setColorFilter(getResources().getColor(R.color.green_color_picker), android.graphics.PorterDuff.Mode.MULTIPLY);
            } else {
                imSpeaker.setColorFilter(getResources().getColor(R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
            }
            showAnimationAcceptCall();
            initProximitySensor();

        }
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline; for example, at 480 dpi the factor is 3, so
     * 16 dp gives 48 px.
     */
    private float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }


    private void hideNavigationBar(){
        currentApiVersion = android.os.Build.VERSION.SDK_INT;
        if(currentApiVersion >= Build.VERSION_CODES.KITKAT) {

            // Hides the status and navigation bars; with IMMERSIVE_STICKY a swipe shows them only
            // briefly, without clearing these flags.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            final View decorView = getWindow().getDecorView();
            if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // When the system clears the fullscreen bit, for example after the bars
                        // are shown, the same flags are set again so the screen goes back to
                        // full-screen.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        }
                    }
                });
            }
        }
    }


    private void initProximitySensor() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // This wake lock level turns the display off while held; onSensorChanged acquires and
        // releases it. getLocalClassName is used as its tag.
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                getLocalClassName());
    }

    private void registerUiUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // The filter compares action strings exactly, so each one must match what the sender
        // broadcasts or that update never arrives.
        intentFilter.addAction("com.drarovex.koreatech.fakecall.defaultvalues.end.call");
        intentFilter.addAction("com.drarovex.koreatech.fakecall.defaultvalues.dialing.state");
        intentFilter.addAction("com.drarovex.koreatech.fakecall.defaultvalues.updatetimer");
        intentFilter.addAction("com.drarovex.koreatech.fakecall.defaultvalues.change.speaker.state");
        intentFilter.addAction("com.drarovex.koreatech.fakecall.defaultvalues.change.micro.state");

        LocalBroadcastManager.getInstance(this).registerReceiver(mUiUpdateReceiver,
                intentFilter);
    }

    /**
     * Fades alpha from startValue up to 1 after the given delay. The animator is returned without
     * being started.
     */
    private ObjectAnimator createFadeInAnimator(View view, float startValue, long durationMs, long animStartDelayMs) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(view, "alpha", startValue, 1f).setDuration(durationMs);
        animation.setStartDelay(animStartDelayMs);
        return animation;
    }

    /**
     * A fade from fully transparent: the view sits at alpha 0 during animStartDelayMs and reaches
     * 1 after durationMs more.
     */
    private ObjectAnimator createFadeInFromTransparentAnimator(View view, long durationMs, long animStartDelayMs) {
        return createFadeInAnimator(view, 0f, durationMs, animStartDelayMs);
    }

    /**
     * Starts the pulsing ripple behind the answer button for the ringing state.
     */
    private void showAnimBtn() {
        rippleAnswer.startRippleAnimation();
    }

    /**
     * Stops the ripple once the call is taken; the in-call layout has no replacement animation.
     */
    private void showAnimationAcceptCall() {
        rippleAnswer.stopRippleAnimation();
    }

    /**
     * Hides both button groups so nothing can be tapped in the two seconds before onClick finishes
     * the activity, and shows the end-call text in the state label.
     */
    private void showLayoutEndCall() {
        rlCallIncomingButtons.setVisibility(View.GONE);
        layoutMoreBtn.setVisibility(View.GONE);
        tvCallSate.setText(R.string.end_call);
        rippleAnswer.stopRippleAnimation();
    }

    // Service commands: 1 = answer, 2 = end call, 3 = toggle speaker
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent;
        switch (id) {
            case R.id.btnAnswerCall:
                intent = new Intent(this, FakeCallService.class);
                // Every command carries the call object plus a command number under the service
                // commands key.
                intent.putExtra("CallObject", callObj);
                intent.putExtra("com.drarovex.koreatech.fakecall.service.commands", 1);
                // From Android O, startForegroundService is used to start the service on those
                // versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }

                tvCallSate2.setVisibility(View.INVISIBLE);
                tvCallSate.setVisibility(View.VISIBLE);
                layoutMoreBtn.setVisibility(View.VISIBLE);
                // Alpha is reset to 0 before the view shows, so the controls fade in: a 400 ms
                // wait, then a 600 ms fade, fully shown 1 s after the tap.
                layoutMoreBtn.setAlpha(0f);
                layoutMoreBtn.animate().alpha(1f).setDuration(600).setStartDelay(400).start();
                rlCallIncomingButtons.setVisibility(View.GONE);
                showAnimationAcceptCall();
                // The listener is registered right here because, in the ringing state, onResume
                // already ran while sensorManager was still null.
                initProximitySensor();
                sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
                break;

            case R.id.btnEndCall:
            case R.id.btnDenyCall:
            case R.id.imEndCall:
                intent = new Intent(this, FakeCallService.class);
                intent.putExtra("CallObject", callObj);
                intent.putExtra("com.drarovex.koreatech.fakecall.service.commands", 2);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
                showLayoutEndCall();
                // The Handler posts to the main thread, so the end-call text stays on screen for
                // 2000 ms before the activity finishes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LG1StyleActivity.this.finish();
                    }
                }, 2000);
                break;

            case R.id.imBgSpeaker:
                intent = new Intent(this, FakeCallService.class);
                intent.putExtra("CallObject", callObj);
                intent.putExtra("com.drarovex.koreatech.fakecall.service.commands", 3);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
                // Only the local flag and the icon tint flip here; the speaker itself is left to
                // the command sent above.
                if (isSpeakerOn) {
                    isSpeakerOn = false;
                    imSpeaker.setColorFilter(getResources().getColor(R.color.white), android.graphics.PorterDuff.Mode.SRC_ATOP);
                } else {
                    isSpeakerOn = true;
                    imSpeaker.setColorFilter(getResources().getColor(R.color.green_color_picker), android.graphics.PorterDuff.Mode.SRC_ATOP);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the screen appear over the keyguard and wake the display when launched
        // on a locked device; from O_MR1 the two activity methods below are also called.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Short-edge cutout mode lets the full-screen layout extend into a display cutout on P
            // and later.
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }
        setContentView(R.layout.activity_lg1_style);
        btnAnswer = findViewById(R.id.btnAnswerCall);
        bg_fab_answer = findViewById(R.id.imBgAnswer);
        rippleAnswer = findViewById(R.id.rippleAnswer);
        btnReject = findViewById(R.id.btnDenyCall);
        bg_fab_deny = findViewById(R.id.imBgDeny);
        btnEndCall = findViewById(R.id.btnEndCall);
        imgContactImage = findViewById(R.id.imgContactImage);
        tvContactName = findViewById(R.id.tvContactName);
        tvContactNumber = findViewById(R.id.tvContactNumber);
        tvCallSate = findViewById(R.id.tvCallSate);
        tvCallSate2 = findViewById(R.id.tvCallSate2);
        btnSendMess = findViewById(R.id.btnRemind);
        layoutMoreBtn = findViewById(R.id.layoutMoreBtn);
        rlCallIncomingButtons = findViewById(R.id.layoutGroupRinging);
        btn_speaker = findViewById(R.id.imBgSpeaker);
        imSpeaker = findViewById(R.id.imSpeaker);


        btnAnswer.setOnClickListener(this);
        btnReject.setOnClickListener(this);
        btnEndCall.setOnClickListener(this);
        btn_speaker.setOnClickListener(this);

        hideNavigationBar();
        showAnimBtn();

        // If the CallObject extra is missing, callObj is null and the name, number and avatar keep
        // whatever the layout defines.
        callObj = (CallObj) getIntent().getSerializableExtra("CallObject");
        currentState = getIntent().getIntExtra("CurrentState", 0);
        isSpeakerOn = getIntent().getBooleanExtra("isSpeakerOn", false);

        if (callObj != null) {
            String avatarUrl = callObj.getStrAvatarLink();
            // A URI that fails to load is caught and ignored, leaving the image as it was.
            if (!avatarUrl.isEmpty()) {
                // Tai anh
                try {
                    imgContactImage.setImageURI(Uri.parse(avatarUrl));
                } catch (Exception e) {

                }
            }
            if (!callObj.getStrName().isEmpty()) {
                tvContactName.setText(callObj.getStrName());
            } else {
                tvContactName.setText(R.string.unknown);
            }
            if (!callObj.getStrPhone().isEmpty()) {
                // The number is followed by two spaces and the mobile label, for example "12345"
                // becomes "12345  " plus that string.
                tvContactNumber.setText(callObj.getStrPhone() + "  " + getResources().getString(R.string.mobile));
            } else {
                tvContactNumber.setText(R.string.unknown);
            }
        }

        // The receiver is created and registered before adjustActivityByCurrentState, so it is
        // already listening when the in-call layout shows.
        mUiUpdateReceiver = new UiUpdateReceiver();
        registerUiUpdateReceiver();

        adjustActivityByCurrentState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the receiver is only created partway through onCreate.
        if (mUiUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mUiUpdateReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering the listener and releasing the lock here keeps the display from staying
        // off after the activity leaves the foreground.
        if(sensorManager != null)
            sensorManager.unregisterListener(this);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In the ringing state this is still null, so nothing registers; for CurrentState 1,
        // onCreate has set it and the first resume registers the listener.
        if(sensorManager != null )
        sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading below 1.0 counts as near: a reading of 0 acquires the lock and a reading of 5
        // releases it, while the isHeld checks stop a double acquire or release.
        if (event.values[0] < 1.0f) {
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
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the immersive flags each time the window regains focus, for example after the
        // notification shade closes.
        if(currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            if (hasFocus)
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Runs on the main thread through LocalBroadcastManager and changes views of the enclosing
     * activity directly.
     */
    class UiUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals("com.drarovex.koreatech.fakecall.defaultvalues.end.call")) {
                    // The end-call action finishes the activity at once, without the two-second
                    // end-call display used by the buttons.
                    LG1StyleActivity.this.finish();
                } else if (action.equals("com.drarovex.koreatech.fakecall.defaultvalues.updatetimer")) {
                    // The timer text uses the key defined on DefaultStyleActivity, so both screens
                    // read the same extra.
                    String strTime = intent.getStringExtra(DefaultStyleActivity.COUNTING_TIME);
                    tvCallSate.setVisibility(View.VISIBLE);
                    tvCallSate.setText(strTime);
                } else if (action.equals("com.drarovex.koreatech.fakecall.defaultvalues.dialing.state")) {
                } else if (action.equals("com.drarovex.koreatech.fakecall.defaultvalues.change.speaker.state")) {
                } else if (action.equals("com.drarovex.koreatech.fakecall.defaultvalues.change.micro.state")) {
                }
            }
        }
    }

    /**
     * Chains animations: when the animation it listens to ends, it starts the held animatorSet.
     */
    class AnimListener extends AnimatorListenerAdapter {

        AnimatorSet animatorSet;

        @Override

        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            animatorSet.start();
        }
    }
}
