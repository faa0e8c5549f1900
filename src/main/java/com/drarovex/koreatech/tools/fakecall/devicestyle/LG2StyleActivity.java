/*
 * Shows a full-screen incoming-call screen that can appear over the lock screen, filled from a
 * CallObj and state passed in the launching intent. Answer, reject, end and speaker taps are
 * forwarded to FakeCallService as numbered command extras, while the screen swaps its button
 * groups and overlay colour locally. A local broadcast receiver, registered in onCreate and
 * removed in onDestroy, updates the timer text or closes the screen when the service reports the
 * call ended. Once the call is answered, the proximity sensor and a screen-off wake lock are set
 * up; onResume and onPause register and release them around the activity's visibility.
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

public class LG2StyleActivity extends AppCompatActivity implements View.OnClickListener, SensorEventListener {
    private ImageView btnAnswer, bg_fab_answer, btnReject, bg_fab_deny;
    private ImageButton btnSendMess;
    private View btnEndCall, btn_speaker;
    private CircleImageView imgContactImage;
    private TextView tvCallSate, tvCallSate2, tvContactName, tvContactNumber;
    private View layoutMoreBtn, rlCallIncomingButtons;
    private RippleBackground rippleAnswer;
    private ImageView imSpeaker;
    private View overlay_color;

    private boolean isSpeakerOn = false;
    private UiUpdateReceiver mUiUpdateReceiver;
    /**
     * Read from the "CurrentState" extra, defaulting to 0; only the value 1 (already answered)
     * changes the initial layout.
     */
    private int currentState;
    private CallObj callObj;
    private SensorManager sensorManager;
    private Sensor proximity;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    /**
     * Set in hideNavigationBar and read again in onWindowFocusChanged, so the focus handler
     * depends on onCreate having run first.
     */
    private int currentApiVersion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Short-edges cutout mode lets the full-screen layout extend into a notch area on API 28
        // and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // On API 27 and later the lock-screen and wake-screen behaviour is also requested through
        // the activity methods, alongside the window flags added above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }
        setContentView(R.layout.activity_lg2_style);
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

        overlay_color = findViewById(R.id.viewOverlay);

        btnAnswer.setOnClickListener(this);
        btnReject.setOnClickListener(this);
        btnEndCall.setOnClickListener(this);

        btn_speaker.setOnClickListener(this);
        hideNavigationBar();
        showAnimBtn();

        // With no extras, callObj stays null and the name, number and avatar views keep whatever
        // the layout defines.
        Intent mIntent = getIntent();
        callObj = (CallObj) mIntent.getSerializableExtra("CallObject");
        currentState = mIntent.getIntExtra("CurrentState", 0);
        isSpeakerOn = mIntent.getBooleanExtra("isSpeakerOn", false);
        if (callObj != null) {
            String avatarLink = callObj.getStrAvatarLink();
            if (!avatarLink.isEmpty()) {
                // Any failure loading the avatar URI is swallowed, so a bad link leaves the
                // layout's default image in place.
                try {
                    imgContactImage.setImageURI(Uri.parse(avatarLink));
                } catch (Exception ignored) {

                }
            }
            if (!callObj.getStrName().isEmpty()) {
                tvContactName.setText(callObj.getStrName());
            } else {
                tvContactName.setText(R.string.unknown);
            }
            if (!callObj.getStrPhone().isEmpty()) {
                // The number is shown followed by two spaces and the localized "mobile" label,
                // e.g. "0101234  Mobile".
                tvContactNumber.setText(callObj.getStrPhone() + "  " + getResources().getString(R.string.mobile));
            } else {
                tvContactNumber.setText(R.string.unknown);
            }
        }
        mUiUpdateReceiver = new UiUpdateReceiver();
        // The receiver is registered before the state is applied, so timer and end-call broadcasts
        // are caught even when reopening an answered call.
        registerUiUpdateReceiver();
        adjustActivityByCurrentState();
    }

    /**
     * Restores the answered-call layout when the screen is reopened mid-call. The speaker tint
     * comes from the intent extra rather than from a tap. The proximity objects are only created
     * here; the listener itself is registered later, in onResume, because sensorManager is then
     * non-null.
     */
    private void adjustActivityByCurrentState() {
        // 1: the call has already been answered
        if (currentState == 1) {
            layoutMoreBtn.setVisibility(View.VISIBLE);
            rlCallIncomingButtons.setVisibility(View.GONE);
            tvCallSate2.setVisibility(View.INVISIBLE);
            tvCallSate.setVisibility(View.VISIBLE);
            if (isSpeakerOn) {
                imSpeaker.setColorFilter(getResources().getColor(R.color.green_color_picker), PorterDuff.Mode.MULTIPLY);
            } else {
                imSpeaker.setColorFilter(getResources().getColor(R.color.extra_btn_lg2), PorterDuff.Mode.MULTIPLY);
            }
            showAnimationAcceptCall();
            initProximitySensor();
        }
    }

    @Override
    public void onClick(View v) {
        Intent mIntent;
        // All four branches send a FakeCallService intent carrying callObj and a command number: 1
        // for answer, 2 for reject or end, and 3 for speaker. On API 26 and later the service is
        // started through startForegroundService.
        switch (v.getId()) {
            case R.id.btnAnswerCall:
                mIntent = new Intent(this, FakeCallService.class);
                mIntent.putExtra("CallObject", callObj);
                mIntent.putExtra("com.drarovex.koreatech.fakecall.service.commands", 1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(mIntent);
                } else {
                    startService(mIntent);
                }
                tvCallSate2.setVisibility(View.INVISIBLE);
                tvCallSate.setVisibility(View.VISIBLE);
                layoutMoreBtn.setVisibility(View.VISIBLE);
                layoutMoreBtn.setAlpha(0.0f);
                // The extra-buttons row fades in from invisible over 600 ms after a 400 ms delay,
                // while the ringing group is hidden at once.
                layoutMoreBtn.animate().alpha(1f).setDuration(600).setStartDelay(400).start();
                rlCallIncomingButtons.setVisibility(View.GONE);

                showAnimationAcceptCall();
                // initProximitySensor must run before registerListener, since sensorManager and
                // proximity are null until it assigns them.
                initProximitySensor();
                sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
                break;
            case R.id.btnDenyCall:
                mIntent = new Intent(this, FakeCallService.class);
                mIntent.putExtra("CallObject", callObj);
                mIntent.putExtra("com.drarovex.koreatech.fakecall.service.commands", 2);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(mIntent);
                } else {
                    startService(mIntent);
                }

                // Reject shows the end-call state for 2000 ms and then finishes. An end.call
                // broadcast from the service can close the screen earlier.
                showLayoutEndCall();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LG2StyleActivity.this.finish();
                    }
                }, 2000);
                break;
            // Both ids share the end-call handling, which is identical to the reject branch.
            case R.id.btnEndCall:
            case R.id.imEndCall:
                mIntent = new Intent(this, FakeCallService.class);
                mIntent.putExtra("CallObject", callObj);
                mIntent.putExtra("com.drarovex.koreatech.fakecall.service.commands", 2);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(mIntent);
                } else {
                    startService(mIntent);
                }

                showLayoutEndCall();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LG2StyleActivity.this.finish();
                    }
                }, 2000);
                break;
            case R.id.imBgSpeaker:
                mIntent = new Intent(this, FakeCallService.class);
                mIntent.putExtra("CallObject", callObj);
                mIntent.putExtra("com.drarovex.koreatech.fakecall.service.commands", 3);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(mIntent);
                } else {
                    startService(mIntent);
                }
                // The flag is flipped locally after sending command 3, so the tint reflects this
                // screen's own count of taps: green when on, the default extra-button colour when
                // off.
                if (isSpeakerOn) {
                    isSpeakerOn = false;
                    imSpeaker.setColorFilter(getResources().getColor(R.color.extra_btn_lg2), PorterDuff.Mode.SRC_ATOP);
                } else {
                    isSpeakerOn = true;
                    imSpeaker.setColorFilter(getResources().getColor(R.color.green_color_picker), PorterDuff.Mode.SRC_ATOP);
                }

                break;

        }
    }

    /**
     * Chains animations: when the animation this listens to ends, the stored animatorSet is
     * started. The set must be assigned before the first end event.
     */
    class AnimListener extends AnimatorListenerAdapter {
        AnimatorSet animatorSet;

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            animatorSet.start();
        }
    }

    class UiUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the end.call and updatetimer actions have effects. The dialing, speaker and
            // micro actions are received through the same filter but take no action.
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals("com.drarovex.koreatech.fakecall.defaultvalues.end.call")) {
                    LG2StyleActivity.this.finish();
                } else if (action.equals("com.drarovex.koreatech.fakecall.defaultvalues.updatetimer")) {
                    // The elapsed-time string is read with DefaultStyleActivity's COUNTING_TIME
                    // key, so the sender must use that same key.
                    String time = intent.getStringExtra(DefaultStyleActivity.COUNTING_TIME);
                    tvCallSate.setVisibility(View.VISIBLE);
                    tvCallSate.setText(time);
                } else if (action.equals("com.drarovex.koreatech.fakecall.defaultvalues.dialing.state")) {

                } else if (action.equals("com.drarovex.koreatech.fakecall.defaultvalues.change.speaker.state")) {

                } else if (action.equals("com.drarovex.koreatech.fakecall.defaultvalues.change.micro.state")) {

                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mUiUpdateReceiver is always assigned in onCreate, so this unregisters the instance
        // registered there.
        if (mUiUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mUiUpdateReceiver);
        }
    }

    /**
     * Scales by densityDpi divided by the 160-dpi baseline. For example, on a 480-dpi screen, 10
     * dp becomes 10 × 3 = 30 px.
     */
    private float convertDpToPixel(float dp, Context context){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Sticky immersive mode hides the status and navigation bars. The layout flags let the content
     * draw behind where those bars would be.
     */
    private void hideNavigationBar() {
        currentApiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            final int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN  // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            // Re-apply the immersive flags whenever the system leaves fullscreen
            final View decorView = getWindow().getDecorView();
            decorView
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // When the system clears the fullscreen bit, for example after the
                            // user swipes a bar into view, the same flags are applied again so the
                            // bars hide once more.
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(uiOptions);

                            }
                        }
                    });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining window focus, for example after a dialog or the notification shade closes, can
        // drop the immersive flags. They are re-applied only when focus is gained, not when it is
        // lost.
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT && hasFocus) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN  // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    private void initProximitySensor(){
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximity  = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A proximity screen-off wake lock turns the display off while it is held. It is tagged
        // with the activity's local class name.
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, getLocalClassName());
    }

    private void registerUiUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.drarovex.koreatech.fakecall.defaultvalues.updatetimer");
        intentFilter.addAction("com.drarovex.koreatech.fakecall.defaultvalues.dialing.state");
        intentFilter.addAction("com.drarovex.koreatech.fakecall.defaultvalues.change.speaker.state");
        intentFilter.addAction("com.drarovex.koreatech.fakecall.defaultvalues.change.micro.state");
        intentFilter.addAction("com.drarovex.koreatech.fakecall.defaultvalues.end.call");
        // LocalBroadcastManager delivers only broadcasts sent inside this app process. The actions
        // here must match those the service sends.
        LocalBroadcastManager.getInstance(this).registerReceiver(mUiUpdateReceiver, intentFilter);
    }

    /**
     * Animates the view's "alpha" property from startValue to fully opaque. For example,
     * startValue 0.5f with duration 300 fades from half to full opacity over 300 ms, after
     * startDelay.
     */
    private ObjectAnimator createFadeInAnimator(View view, float startValue, long duration, long startDelay){
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", startValue, 1f).setDuration(duration);
        objectAnimator.setStartDelay(startDelay);
        return objectAnimator;
    }
    /**
     * Same as createFadeInAnimator but always starts fully transparent.
     */
    private ObjectAnimator createFadeInFromTransparentAnimator(View view, long duration, long startDelay){
        return createFadeInAnimator(view, 0f, duration, startDelay);
    }
    /**
     * The ripple around the answer button runs while ringing and is stopped by both the answer and
     * end-call paths.
     */
    private void showAnimBtn(){
        rippleAnswer.startRippleAnimation();
    }
    private void showAnimationAcceptCall(){
        rippleAnswer.stopRippleAnimation();
        overlay_color.setBackgroundColor(getResources().getColor(R.color.answer_call_lg2));
    }
    /**
     * Hides both button groups and shows the end-call text and overlay colour. The text replaces
     * any timer value, though a later timer broadcast could overwrite it before the activity
     * finishes.
     */
    private void showLayoutEndCall(){
        rlCallIncomingButtons.setVisibility(View.GONE);
        layoutMoreBtn.setVisibility(View.GONE);
        tvCallSate.setText(R.string.end_call);
        rippleAnswer.stopRippleAnimation();
        overlay_color.setBackgroundColor(getResources().getColor(R.color.end_call_lg2));
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading below 1.0 is treated as something near the sensor, such as the ear. The lock
        // is then acquired to blank the screen and released when the object moves away.
        if (event.values[0] < 1.0f) {
            // The isHeld checks keep acquire and release paired, because repeated readings on the
            // same side would otherwise stack acquisitions or release a lock that is not held.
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
    protected void onResume() {
        super.onResume();
        // sensorManager is null until the call is answered, so the sensor is only active while the
        // call screen is showing.
        if(sensorManager != null){
            sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering and releasing on pause stops the screen from staying dark after the
        // activity leaves the foreground.
        if(sensorManager != null){
            sensorManager.unregisterListener(this);
        }
        if(wakeLock!=null&& wakeLock.isHeld()){
            wakeLock.release();
        }
    }

}
