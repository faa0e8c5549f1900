/*
 * Shows a full-screen incoming-call screen on a radial-gradient background, filling the contact
 * fields and call state from the launching intent. Taps on answer, reject, end and speaker are
 * sent to FakeCallService as numbered commands (1 answer, 2 reject or end, 3 speaker), and the
 * screen animates to match. A local broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, closes the screen on an end-call broadcast and writes timer text into the state
 * label. Once answered, a proximity sensor drives a screen-off wake lock. The listener is dropped
 * and the lock released in onPause, and the listener is re-registered in onResume.
 */
package com.drarovex.koreatech.tools.fakecall.devicestyle;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarovex.koreatech.tools.fakecall.R;
import com.drarovex.koreatech.tools.fakecall.callutils.CallObj;
import com.drarovex.koreatech.tools.fakecall.otherutils.CustomRadialGradientLayout;
import com.drarovex.koreatech.tools.fakecall.otherutils.SquaredImageView;
import com.drarovex.koreatech.tools.fakecall.services.FakeCallService;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Acts as its own click listener for the four call buttons and as the proximity sensor listener,
 * so both callbacks share the fields below.
 */
public class A50StyleActivity extends AppCompatActivity implements View.OnClickListener,
		SensorEventListener {
	/**
	 * Read from the "CallObject" extra and may be null if that extra is absent; every service
	 * command passes it back unchanged.
	 */
	private CallObj callObj;

	private CustomRadialGradientLayout rootLayoutGradient;
	private View layoutMoreBtn;

	private ImageView deny_animation;
	private ImageView answer_animation;
	private TextView tv_send_message;
	private View fake_handle_send_message;
	private ImageView btnAnswer;
	private ImageView btnReject;

	private ConstraintLayout rlCallIncomingButtons;
	private ImageView btnEndCall;

	private CircleImageView imgContactImage;
	private TextView tvContactName;
	private TextView tvContactNumber;
	private TextView tvCallSate;
	private View btn_speaker;
	private SquaredImageView imSpeaker;

	/**
	 * Seeded from the intent and flipped locally on each speaker tap; it only chooses the speaker
	 * icon tint and is never read back from the service.
	 */
	private boolean isSpeakerOn = false;

	/**
	 * Read from the "CurrentState" extra with default 0; only the value 1 changes the layout,
	 * switching straight to the answered look.
	 */
	private int currentState;

	/**
	 * These stay null until initProximitySensor runs, which is why onPause and onResume check
	 * sensorManager before using it.
	 */
	private SensorManager sensorManager;
	private Sensor proximity;

	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;

	private UiUpdateReceiver mUiUpdateReceiver;

	private View iv_circle_ripple;

	private View layoutEndCall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Window window = getWindow();
		// Fullscreen, no layout limits, show over lock screen, turn screen on, dismiss keyguard, translucent status
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		// On API 28+ the window may draw into the display cutout, so the gradient reaches the top
		// edge.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			window.getAttributes().layoutInDisplayCutoutMode =
					WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}

		// On API 27+ these activity methods take the place of the matching lock-screen window
		// flags; both are set so either path applies.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			setShowWhenLocked(true);
			setTurnScreenOn(true);
		}

		setContentView(R.layout.activity_a50_style);
		// Also stores currentApiVersion, which onWindowFocusChanged reads; before this call it is
		// 0 and the focus check does nothing.
		hideNavigationBar();

		deny_animation = findViewById(R.id.deny_anim);
		answer_animation = findViewById(R.id.answer_anim);
		btnAnswer = findViewById(R.id.btnAnswerCall);
		btnReject = findViewById(R.id.btnDenyCall);

		btnEndCall = findViewById(R.id.btnEndCall);

		imgContactImage = findViewById(R.id.imgContactImage);
		tvContactName = findViewById(R.id.tvContactName);
		tvContactNumber = findViewById(R.id.tvContactNumber);
		tvCallSate = findViewById(R.id.tvCallSate);

		iv_circle_ripple = findViewById(R.id.imRipple);
		tv_send_message = findViewById(R.id.tvSendMess);
		fake_handle_send_message = findViewById(R.id.cvMess);
		layoutMoreBtn = findViewById(R.id.layoutMoreBtn);
		rlCallIncomingButtons = findViewById(R.id.layoutGroupRinging);

		btn_speaker = findViewById(R.id.imBgSpeaker);
		imSpeaker = findViewById(R.id.imSpeaker);

		layoutEndCall = findViewById(R.id.layoutEndCall);

		// Radial layout
		rootLayoutGradient = findViewById(R.id.layoutGradient);
		// Two colours, start then end, for the radial background.
		rootLayoutGradient.setColors(new int[]{
				getResources().getColor(R.color.a50_color_start),
				getResources().getColor(R.color.a50_color_end)
		});

		btnAnswer.setOnClickListener(this);
		btnReject.setOnClickListener(this);
		btnEndCall.setOnClickListener(this);
		btn_speaker.setOnClickListener(this);

		// The pulse starts before the state is known; adjustActivityByCurrentState clears it again
		// when the state is 1.
		showAnimBtn();

		//Get data here
		callObj = (CallObj) getIntent().getSerializableExtra("CallObject");
		currentState = getIntent().getIntExtra("CurrentState", 0);
		isSpeakerOn = getIntent().getBooleanExtra("isSpeakerOn", false);

		if (callObj != null) {
			String strAvatar = callObj.getStrAvatarLink();
			// An empty link leaves the avatar's visibility as the layout set it; any exception
			// from parsing or loading is swallowed, so the view stays visible without a new image.
			if (!strAvatar.isEmpty()) {
				imgContactImage.setVisibility(View.VISIBLE);
				try {
					imgContactImage.setImageURI(Uri.parse(strAvatar));
				} catch (Exception ex) {

				}
			}

			// Empty name or phone falls back to the "unknown" string; the label is left untouched
			// when callObj is null.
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

		mUiUpdateReceiver = new UiUpdateReceiver();
		// Registered here and removed only in onDestroy, so broadcasts are still handled while the
		// activity is paused.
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

	/**
	 * For state 1 this replays the answer-tap visuals without sending any service command. The
	 * sensor listener is not registered here; onResume, which runs after onCreate, registers it
	 * now that sensorManager is set.
	 */
	private void adjustActivityByCurrentState() {
		if (currentState == 1) {
			// Hide/or show some view here
			layoutMoreBtn.setVisibility(View.VISIBLE);
			tv_send_message.setVisibility(View.INVISIBLE);
			fake_handle_send_message.setVisibility(View.INVISIBLE);
			answer_animation.clearAnimation();
			answer_animation.setVisibility(View.INVISIBLE);
			deny_animation.clearAnimation();
			deny_animation.setVisibility(View.INVISIBLE);
			iv_circle_ripple.clearAnimation();
			iv_circle_ripple.setVisibility(View.INVISIBLE);
			imgContactImage.clearAnimation();
			// translationYBy is relative, so each call adds another upward shift. At 440 dpi, -32
			// dp is -32 * 2.75 = -88 px.
			imgContactImage.animate()
					.translationYBy(convertDpToPixel(-32F, this))
					.setDuration(600).start();
			tvContactName.clearAnimation();
			tvContactName.animate()
					.translationYBy(convertDpToPixel(-32F, this))
					.setDuration(600).start();
			tvContactNumber.clearAnimation();
			tvContactNumber.animate()
					.translationYBy(convertDpToPixel(-32F, this))
					.setDuration(600).start();
			btnAnswer.setVisibility(View.INVISIBLE);
			btnReject.setVisibility(View.INVISIBLE);
			btnEndCall.setVisibility(View.VISIBLE);

			// The MULTIPLY tint turns the speaker icon green when on and white when off, the same
			// colours the speaker tap uses.
			if (isSpeakerOn) {
				imSpeaker.setColorFilter(getResources().getColor(R.color.green_color_picker),
						android.graphics.PorterDuff.Mode.MULTIPLY);
			} else {
				imSpeaker.setColorFilter(getResources().getColor(R.color.white),
						android.graphics.PorterDuff.Mode.MULTIPLY);
			}
			showAnimationAcceptCall();
			initProximitySensor();
		}
	}

	private float convertDpToPixel(float dp, Context context) {
		// Scales by densityDpi / 160. At 480 dpi the factor is 3.0, so 10 dp becomes 30 px; a
		// negative dp gives negative pixels.
		return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}

	/**
	 * Sticky immersive mode hides both the status and navigation bars and keeps the layout stable
	 * while they are hidden.
	 */
	private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	private int currentApiVersion;

	// Hide Navigation bar
	private void hideNavigationBar() {
		currentApiVersion = Build.VERSION.SDK_INT;
		// This work only for android 4.4+
		if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {

			getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
			final View decorView = getWindow()
					.getDecorView();

			decorView
					.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
						@Override

						public void onSystemUiVisibilityChange(int visibility) {
							// When the system shows the bars again, the fullscreen bit reads 0 and
							// the immersive flags are put back.
							if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
								decorView
										.setSystemUiVisibility(IMMERSIVE_FLAGS);
							}
						}
					});
		}
	}

	/**
	 * Only builds the sensor and the wake lock; callers register the listener themselves.
	 * getDefaultSensor returns null on devices without a proximity sensor. Each call replaces
	 * wakeLock with a new instance.
	 */
	private void initProximitySensor() {
		sensorManager = ((SensorManager) getSystemService(Context.SENSOR_SERVICE));
		proximity = sensorManager.getDefaultSensor(
				Sensor.TYPE_PROXIMITY);

		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// PROXIMITY_SCREEN_OFF_WAKE_LOCK turns the screen off while held; the tag is the
		// activity's local class name.
		wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, getLocalClassName());
	}

	/**
	 * An inner class, so it can finish the activity and write to its views directly.
	 */
	class UiUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				// These strings must match the ones added in registerUiUpdateReceiver exactly; a
				// mismatch means the broadcast is silently ignored.
				if (action.equals("com.drarovex.koreatech.fakecall.defaultvalues.end.call")) {
					finish();
				} else if (action.equals("com.drarovex.koreatech.fakecall.defaultvalues.updatetimer")) {
					// The extra key is the constant shared with DefaultStyleActivity, so the
					// sender has to use that same key.
					String strCallingTimer = intent.getStringExtra(DefaultStyleActivity.COUNTING_TIME);
					tvCallSate.setText(strCallingTimer);
				} else if (action.equals("com.drarovex.koreatech.fakecall.defaultvalues.dialing.state")) {

				} else if (action.equals("com.drarovex.koreatech.fakecall.defaultvalues.change.speaker.state")) {

				} else if (action.equals("com.drarovex.koreatech.fakecall.defaultvalues.change.micro.state")) {

				}
			}
		}
	}

	/**
	 * Registers all five actions with the app-local broadcast manager; three of them reach
	 * onReceive but change nothing.
	 */
	private void registerUiUpdateReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.drarovex.koreatech.fakecall.defaultvalues.end.call");
		filter.addAction("com.drarovex.koreatech.fakecall.defaultvalues.dialing.state");
		filter.addAction("com.drarovex.koreatech.fakecall.defaultvalues.updatetimer");
		filter.addAction("com.drarovex.koreatech.fakecall.defaultvalues.change.speaker.state");
		filter.addAction("com.drarovex.koreatech.fakecall.defaultvalues.change.micro.state");

		LocalBroadcastManager.getInstance(this).registerReceiver(mUiUpdateReceiver, filter);
	}

	/**
	 * One Animation object drives both rings, so they pulse in step. REVERSE with INFINITE scales
	 * up and back down until clearAnimation is called.
	 */
	private void showAnimBtn() {
		Animation animScale = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_scale_up);
		animScale.setRepeatMode(Animation.REVERSE);
		animScale.setRepeatCount(Animation.INFINITE);
		answer_animation.startAnimation(animScale);
		deny_animation.startAnimation(animScale);
	}


	@Override
	public void onClick(View view) {
		// Branches on the tapped view's id; ids not listed fall through to default and are
		// ignored.
		switch (view.getId()) {
			case R.id.btnAnswerCall:
				// Command 1 asks the service to answer.
				Intent intent = new Intent(this, FakeCallService.class);
				intent.putExtra("CallObject", callObj);
				intent.putExtra("com.drarovex.koreatech.fakecall.service.commands", 1);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// From API 26 on, a service started this way is expected to call
					// startForeground soon after.
					startForegroundService(intent);
				} else {
					startService(intent);
				}

				layoutMoreBtn.setVisibility(View.VISIBLE);
				// Alpha is set to 0 first so the buttons fade in over 600 ms after a 400 ms delay,
				// instead of appearing at once.
				layoutMoreBtn.setAlpha(0);
				layoutMoreBtn.animate().alpha(1).setDuration(600).setStartDelay(400).start();
				tv_send_message.setVisibility(View.INVISIBLE);
				fake_handle_send_message.setVisibility(View.INVISIBLE);
				answer_animation.clearAnimation();
				answer_animation.setVisibility(View.INVISIBLE);
				deny_animation.clearAnimation();
				deny_animation.setVisibility(View.INVISIBLE);
				// The ripple grows to 25x over 1200 ms; the end listener hides it so the enlarged
				// view does not stay on screen.
				iv_circle_ripple.animate().scaleX(25F).scaleY(25F).setDuration(1200).setListener(
						new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animator) {

							}

							@Override
							public void onAnimationEnd(Animator animator) {
								iv_circle_ripple.clearAnimation();
								iv_circle_ripple.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onAnimationCancel(Animator animator) {

							}

							@Override
							public void onAnimationRepeat(Animator animator) {

							}
						}
				).start();
				// The contact block moves up 32 dp, as in state 1, because the shift is relative.
				imgContactImage.animate()
						.translationYBy(convertDpToPixel(-32F, this))
						.setDuration(600).start();
				tvContactName.animate()
						.translationYBy(convertDpToPixel(-32F, this))
						.setDuration(600).start();
				tvContactNumber.animate()
						.translationYBy(convertDpToPixel(-32F, this))
						.setDuration(600).start();
				showAnimationAcceptCall();
				initProximitySensor();
				// Registered directly because onResume has already run; later pauses and resumes
				// handle it from here on.
				sensorManager.registerListener(this, proximity,
						SensorManager.SENSOR_DELAY_NORMAL);
				break;
			case R.id.btnDenyCall:
				Intent intent2 = new Intent(this, FakeCallService.class);
				intent2.putExtra("CallObject", callObj);
				// Command 2 is shared by reject and end call.
				intent2.putExtra("com.drarovex.koreatech.fakecall.service.commands", 2);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					startForegroundService(intent2);
				} else {
					startService(intent2);
				}

				// The end-call overlay stays up for 2000 ms, then the activity finishes. The
				// Handler posts to the thread that created it, the main thread here.
				showLayoutEndCall();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 2000);
				break;
			case R.id.btnEndCall:
				Intent intent3 = new Intent(this, FakeCallService.class);
				intent3.putExtra("CallObject", callObj);
				// Same command 2 and the same delayed close as a reject.
				intent3.putExtra("com.drarovex.koreatech.fakecall.service.commands", 2);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					startForegroundService(intent3);
				} else {
					startService(intent3);
				}

				showLayoutEndCall();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 2000);
				break;
			case R.id.imBgSpeaker:
				Intent intent4 = new Intent(this, FakeCallService.class);
				intent4.putExtra("CallObject", callObj);
				// Command 3 goes to the service, and then the local flag and icon tint are flipped
				// on their own.
				intent4.putExtra("com.drarovex.koreatech.fakecall.service.commands", 3);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					startForegroundService(intent4);
				} else {
					startService(intent4);
				}
				if (isSpeakerOn) {
					isSpeakerOn = false;
					imSpeaker.setColorFilter(getResources().getColor(R.color.white),
							android.graphics.PorterDuff.Mode.MULTIPLY);
				} else {
					isSpeakerOn = true;
					imSpeaker.setColorFilter(getResources().getColor(R.color.green_color_picker),
							android.graphics.PorterDuff.Mode.MULTIPLY);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Copies the constraints from a second layout file and applies them to the button group.
	 * beginDelayedTransition must run before applyTo so ChangeBounds animates the move. The
	 * anticipate interpolator with tension 1.0 pulls back slightly before moving.
	 */
	private void showAnimationAcceptCall() {
		ConstraintSet constraintSet = new ConstraintSet();
		constraintSet.clone(this, R.layout.layout_oneui_ans_rej_btn_actived);
		ChangeBounds transition = new ChangeBounds();
		transition.setInterpolator(new AnticipateInterpolator(1.0f));
		transition.setDuration(600L);

		TransitionManager.beginDelayedTransition(rlCallIncomingButtons, transition);
		constraintSet.applyTo(rlCallIncomingButtons);
	}

	/**
	 * Looks up the overlay's own views on each call and fills them with the same empty-string
	 * fallbacks as onCreate.
	 */
	private void showLayoutEndCall() {
		layoutEndCall.setVisibility(View.VISIBLE);

		CircleImageView imgAvatar = findViewById(R.id.imgContactImageEndCall);
		TextView tvName = findViewById(R.id.tvContactNameEndCall);
		TextView tvNumber = findViewById(R.id.tvContactNumberEndCall);

		if (callObj != null) {
			String strAvatar = callObj.getStrAvatarLink();
			if (!strAvatar.isEmpty()) {
				imgAvatar.setVisibility(View.VISIBLE);
				try {
					imgAvatar.setImageURI(Uri.parse(strAvatar));
				} catch (Exception ex) {

				}
			}

			if (!callObj.getStrName().isEmpty()) {
				tvName.setText(callObj.getStrName());
			} else {
				tvName.setText(R.string.unknown);
			}

			if (!callObj.getStrPhone().isEmpty()) {
				tvNumber.setText(callObj.getStrPhone());
			} else {
				tvNumber.setText(R.string.unknown);
			}
		}
	}

	// ------------
	// PROXIMITY SENSOR
	// ------------
	@Override
	protected void onPause() {
		super.onPause();
		// Without this release a held wake lock could keep the screen off after the user leaves.
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}

		if (wakeLock != null && wakeLock.isHeld()){
			wakeLock.release();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// sensorManager is non-null only after answering, so before that no listener is
		// registered.
		if (sensorManager != null) {
			sensorManager.registerListener(this, proximity,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[0] is the distance in centimetres; a reading below 1 counts as covered. wakeLock
		// is set here because the listener is only registered after initProximitySensor.
		if (event.values[0] < 1F) {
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
		//  This work only for android 4.4+
		if(currentApiVersion >= Build.VERSION_CODES.KITKAT && hasFocus){
			getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
		}
	}
}
