/*
 * Stages a simulated incoming call as an Android started service. onStartCommand reads an int
 * command and a serialized CallObj from the intent and hands them to commandAction, which moves
 * currentState through ringing, answered and ended, or toggles the speaker volume. Ringing opens a
 * style-specific screen, vibrates, plays the ringtone using preferences loaded once in onCreate,
 * and arms a countdown that ends the call if nobody answers. Answering silences the alert, starts
 * a once-a-second timer whose formatted time is broadcast locally, and may play a voice clip;
 * ending releases all of these and stops the service. Every step re-posts one foreground
 * notification, whose tap intent carries the current state and speaker flag.
 */
package com.drarovex.koreatech.tools.fakecall.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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

import java.io.IOException;

public class FakeCallService extends Service {
    /**
     * Command codes are read from the SERVICE_COMMAND_EXTRAS int extra. Any other value, including
     * the -1 from parseCommandFlag, matches no case in commandAction, so only the notification is
     * refreshed.
     */
    public static final int COMMAND_RINGING = 0;
    public static final int COMMAND_ANSWER_CALL = 1;
    public static final int COMMAND_END_CALL = 2;
    public static final int COMMAND_SPEAKER = 3;
    public static final String SERVICE_COMMAND_EXTRAS =
            "com.drarovex.koreatech.fakecall.service.commands";
    private NotificationChannel mChannel;
    private NotificationManager mNotifyManager;
    /**
     * Holds the last ringing, answer or end command handled; speaker toggles leave it alone. Its
     * start value 0 equals COMMAND_RINGING. The countdown's onFinish reads it, so the automatic
     * hang-up happens only while the call is still ringing.
     */
    private int currentState = 0;
    private MediaPlayer mediaPlayer;
    /**
     * Flipped by COMMAND_SPEAKER and copied into the notification's tap intent, so a reopened call
     * screen can show the speaker state.
     */
    public volatile boolean isSpeakerOn = false;
    /**
     * ringtoneUri, ringingTime (in seconds), isVibrationOn and isSoundOn are filled once by
     * getPreferencesCall in onCreate. Preference changes made later are not picked up until the
     * service is created again.
     */
    private String ringtoneUri;
    private int ringingTime;
    private boolean isVibrationOn;
    private boolean isSoundOn;
    private Ringtone ringtone;
    /**
     * Incremented only inside runnables posted to handler, so the counting runs on the handler's
     * thread and not on timerThread.
     */
    int elapsedSeconds;
    /**
     * Created in startTimer on the thread that calls it, which is the thread where onStartCommand
     * runs. Until then it is null, and runOnUiThread swallows the resulting exception.
     */
    Handler handler;
    Thread timerThread;
    /**
     * Assigned in onCreate after the first pushNotification, which does not read it. commandAction
     * and the countdown depend on it being set.
     */
    private Context mContext;
    /**
     * Ring volume as a percentage of the stream maximum, 0 to 100, with a default of 50.
     */
    private int volume;
    private void commandAction(int flagCommand, CallObj callObj) {
        switch (flagCommand) {
            case COMMAND_RINGING: {
                // Display fake call screen
                currentState = COMMAND_RINGING;
                // If CallObj is null or its style is unknown, no screen, vibration, ringtone or
                // countdown starts; only the notification below is refreshed.
                if (null != callObj) {// Call object was passed to service
                    Intent callStyleActivity = getSuitableIntent(callObj.getStrStyle());
                    if (null != callStyleActivity) {
                        callStyleActivity.putExtra("CallObject", callObj);
                        callStyleActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(callStyleActivity);
                        if (isVibrationOn) {
                            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                            if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                                Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                                if (vibrator.hasVibrator()) {
                                    // The pattern alternates off and on durations in milliseconds:
                                    // start at once, buzz 200, pause 200, buzz 400, pause 700.
                                    // Repeat index 0 loops the whole pattern until cancel() is
                                    // called.
                                    long[] timeVibration = {0, 200, 200, 400, 700};
                                    vibrator.vibrate(timeVibration, 0);
                                }
                            } else {
                                Toast.makeText(this, R.string.can_not_vibrate, Toast.LENGTH_SHORT).show();
                            }
                        }
                        if (isSoundOn) { // Handle on/off by user
                            // Empty only when no URI was stored and the system reported no default
                            // ringtone.
                            if (!ringtoneUri.isEmpty()) {
                                AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                                if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                                    // Scales the percentage to the device range. For example,
                                    // volume 50 with a maximum of 7 gives 0.5 * 7 = 3.5, and the
                                    // cast truncates it to 3. The local float shadows the field.
                                    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                                    double percent = volume / 100.0;
                                    float volume = (float) (percent * maxVolume);
                                    audioManager.setStreamVolume(AudioManager.STREAM_RING, (int) volume, 0);
                                    // A null result (URI not playable) just leaves the call
                                    // silent.
                                    this.ringtone = RingtoneManager.getRingtone(mContext, Uri.parse(ringtoneUri));
                                    if (ringtone != null) {
                                        ringtone.play();
                                    }
                                } else {
                                    Toast.makeText(this, R.string.can_not_play_ringtone, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        // The auto-hang-up countdown is armed only after the call screen has been
                        // launched.
                        startCountDownTimer();
                    }
                }
                pushNotification(callObj);
            } break;

            case COMMAND_ANSWER_CALL: {
                currentState = COMMAND_ANSWER_CALL;
                // Turn off vibration and ring sound
                if (isVibrationOn) {
                    AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                        Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            vibrator.cancel();
                        }
                    }
                }
                if (null != ringtone) {
                    if (ringtone.isPlaying()) {
                        ringtone.stop();
                    }
                }
                // Timer
                startTimer();
                pushNotification(callObj);
                // getStrVoiceLink must not be null, because isEmpty is called on it whenever a
                // CallObj is present.
                if(callObj != null && !callObj.getStrVoiceLink().isEmpty()) {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    try {
                        mediaPlayer = new MediaPlayer();
                        // prepare() is synchronous and blocks this thread while the source loads.
                        // The music volume is then set to a fifth of its maximum, for example 15 /
                        // 5 = 3. An IOException is only printed, and the answered call goes on
                        // without a voice clip.
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(this, Uri.parse(callObj.getStrVoiceLink()));
                        mediaPlayer.prepare();
                        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 5, 0);
                        mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } break;

            case COMMAND_END_CALL: {
                currentState = COMMAND_END_CALL;
                // The notification is refreshed first; stopForeground(true) below removes it.
                pushNotification(callObj);
                try {
                    if (isVibrationOn) {
                        // Turn off vibration
                        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                            Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                            if (vibrator.hasVibrator()) {
                                vibrator.cancel();
                            }
                        }
                    }
                    if (null != ringtone) {
                        //stop playing ringtone
                        if (ringtone.isPlaying()) {
                            ringtone.stop();
                        }
                    }
                    // stop() is called only while playing. release() is called whenever a player
                    // exists, and nulling the field keeps onDestroy from releasing it a second
                    // time.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        // Check to end voiceover effect
                        mediaPlayer.stop();
                    }
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    // The interrupt ends the loop either by waking sleep() with
                    // InterruptedException or at the next isInterrupted check.
                    if (timerThread != null) {
                        timerThread.interrupt();
                    }
                    stopForeground(true);
                    stopSelf();
                } catch (Exception e) {
                    stopForeground(true);
                    stopSelf();
                }
            } break;

            // Toggles music volume between full and one third of the maximum; with a maximum of 15
            // that is 15 on and 5 off. isSpeakerOn starts false, so the first toggle goes to full
            // volume. currentState is left unchanged.
            case COMMAND_SPEAKER: {
                AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                try {
                    if (isSpeakerOn) {
                        isSpeakerOn = false;
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 3, 0);
                    } else {
                        isSpeakerOn = true;
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pushNotification(callObj);
            } break;
        }
    }
    /**
     * On API 26 and later this registers a low-importance channel and returns its id. It runs on
     * every pushNotification, and the platform accepts creating an existing channel id again. On
     * older versions channels do not exist, so the returned id goes unused.
     */
    private String createChannel(NotificationManager notificationManager) {
        String name = "call_assistant";
        int importance = NotificationManager.IMPORTANCE_LOW;
        String CHANNEL_ID = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CHANNEL_ID = "call_assistant_channel";
            mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription("call_assistant_channel_from_service");
            mChannel.enableLights(true);
            mChannel.setLightColor(getResources().getColor(R.color.colorPrimary));
            notificationManager.createNotificationChannel(mChannel);
            return CHANNEL_ID;
        }
        return CHANNEL_ID;
    }
    /**
     * When no ringtone URI is stored, the system default ringtone is written back to preferences,
     * so later loads find it directly. The stored ringing time is a list index converted by
     * convert2RealValueTime; the default index 1 means 30 seconds.
     */
    private void getPreferencesCall() {
        ringtoneUri = this.getSharedPreferences("com.drarovex.androidtools.fakecall.defaultvalues", Context.MODE_PRIVATE).getString("com.drarovex.androidtools.fakecall.ringtone.uri", "");
        if (ringtoneUri.isEmpty()) {
            Uri defaultRingToneUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
            if (defaultRingToneUri != null) {
                this.getSharedPreferences("com.drarovex.androidtools.fakecall.defaultvalues", Context.MODE_PRIVATE).edit().putString("com.drarovex.androidtools.fakecall.ringtone.uri", defaultRingToneUri.toString()).apply();
                ringtoneUri = defaultRingToneUri.toString();
            }
        }
        ringingTime = convert2RealValueTime(this.getSharedPreferences("com.drarovex.androidtools.fakecall.defaultvalues", Context.MODE_PRIVATE).getInt("com.drarovex.androidtools.fakecall.ringing.time", 1));
        isSoundOn = this.getSharedPreferences("com.drarovex.androidtools.fakecall.defaultvalues", Context.MODE_PRIVATE).getBoolean("com.drarovex.androidtools.fakecall.sound.on.off", true);
        volume = this.getSharedPreferences("com.drarovex.androidtools.fakecall.defaultvalues", Context.MODE_PRIVATE).getInt("com.drarovex.androidtools.fakecall.volume.level", 50);
        isVibrationOn = this.getSharedPreferences("com.drarovex.androidtools.fakecall.defaultvalues", Context.MODE_PRIVATE).getBoolean("com.drarovex.androidtools.fakecall.vibration.on.off", true);
    }
    /**
     * Maps a style key to its call-screen activity and returns null for any unknown key. A null
     * style makes the string switch throw NullPointerException.
     */
    private Intent getSuitableIntent(String style) {

        switch (style) {
            case "ios12_style":
                return new Intent(mContext, IOS12StyleActivity.class);
            case "lg1_style":
                return  new Intent(mContext, LG1StyleActivity.class);
            case "lg2_style":
                return  new Intent(mContext, LG2StyleActivity.class);
            case "oppo_style":
                return new Intent(mContext, OppoStyleActivity.class);
            case "s7_style":
                return new Intent(mContext, S7StyleActivity.class);
            case "s6_style":
                return new Intent(mContext, S6StyleActivity.class);
            case "note10_style":
                return new Intent(mContext, Note10StyleActivity.class);
            case "a50_style":
                return new Intent(mContext, A50StyleActivity.class);
            case "a20_style":
                return new Intent(mContext, A20StyleActivity.class);
            case "a7_style":
                return new Intent(mContext, A7StyleActivity.class);
            case "huawei_style":
                return new Intent(mContext, HuaweiStyleActivity.class);
            case "m20_style":
                return new Intent(mContext, M20StyleActivity.class);
            case "xiaomi10_style":
                return new Intent(mContext, XiaoMi10StyleActivity.class);
            case "default_style":
                return new Intent(mContext, DefaultStyleActivity.class);
        }
        return null;
    }

    /**
     * Posts through startForeground with id 101, so each call replaces the same notification and
     * keeps the service in the foreground. Name and phone fall back to the "unknown" text only
     * when a CallObj is given with empty values; with a null CallObj, both stay empty.
     */
    private void pushNotification(CallObj callObj) {
        // create Notification
        mNotifyManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_ID = createChannel(mNotifyManager);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        String strName = "";
        String strPhone = "";
        if (callObj != null) {
            strName = callObj.getStrName();
            if (strName.isEmpty()) {
                strName = getText(R.string.unknown).toString();
            }
        }
        if (callObj != null) {
            strPhone = callObj.getStrPhone();
            if (strPhone.isEmpty()) {
                strPhone = getText(R.string.unknown).toString();
            }
        }
        mBuilder.setSmallIcon(R.drawable.ic_call);
        mBuilder.setContentTitle(strName);
        mBuilder.setContentText(strPhone);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        mBuilder.setChannelId(CHANNEL_ID);
        Intent callIntent = null;
        if (callObj != null) {
            callIntent = getSuitableIntent(callObj.getStrStyle());
        }
        if (null != callIntent) {
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            callIntent.putExtra("CallObject", callObj);
            callIntent.putExtra("CurrentState", currentState);
            callIntent.putExtra("isSpeakerOn", isSpeakerOn);
            // Request code 916 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites
            // its extras, so tapping always reopens the screen with the latest state and speaker
            // flag.
            PendingIntent pIntent = PendingIntent.getActivity(this, 916, callIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pIntent);
        }
        Notification mNotification = mBuilder.build();
        this.startForeground(101, mNotification);
    }

    /**
     * Any failure to post is ignored, including the case where handler is still null.
     */
    private void runOnUiThread(Runnable runnable) {
        try { handler.post(runnable); } catch (Exception ignored) {}
    }

    /**
     * Runs for ringingTime seconds with a tick every second and an empty onTick; for example,
     * index 2 gives 45 s, that is 45000 ms. onFinish first broadcasts the end-call action locally
     * to any registered receiver, then stops vibration and the ringtone and stops the service.
     * This happens only if the call is still ringing.
     */
    private void startCountDownTimer() {
        CountDownTimer countDownTimer = new CountDownTimer(ringingTime * 1000, 1000) {
            public void onTick(long millisUntilFinished) {

            }
            public void onFinish() { // End call automatically when ringing time is over
                if(currentState == COMMAND_RINGING) {
                    Intent intentEndCall = new Intent();
                    intentEndCall.setAction("com.drarovex.koreatech.fakecall.defaultvalues.end.call");
                    LocalBroadcastManager.getInstance(FakeCallService.this).sendBroadcast(intentEndCall);

                    if (isVibrationOn) {
                        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                            Vibrator vibrator = (Vibrator) FakeCallService.this.getSystemService(Context.VIBRATOR_SERVICE);
                            if (vibrator.hasVibrator()) {
                                vibrator.cancel();
                            }
                        }
                    }
                    if(ringtone!=null && ringtone.isPlaying()) {
                        ringtone.stop();
                    }
                    stopForeground(true);
                    stopSelf();
                }
            }
        };
        countDownTimer.start();
    }
    /**
     * The thread only sleeps and posts; the count itself and the formatting run in the posted
     * runnable on handler's thread. The loop ends when timerThread is interrupted from the end
     * command, onStartCommand or onDestroy.
     */
    private void startTimer() {
        elapsedSeconds = 0;
        handler = new Handler();
        timerThread = new Thread() {
            @Override
            public void run() {
                try {
                    while (!this.isInterrupted()) {
                        Thread.sleep(1000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Pre-increments before splitting. For example, 3725 s gives hours
                                // 1, minutes (3725 - 3600) / 60 = 2 and secs 5, shown as
                                // "01:02:05"; 59 s shows as "00:59" because the hours field is
                                // dropped when it is zero.
                                int hours = ++elapsedSeconds / 3600;
                                int minutes = (elapsedSeconds - hours * 3600) / 60;
                                int secs = elapsedSeconds - hours * 3600 - minutes * 60;
                                String time;
                                if (hours == 0)
                                    time = String.format("%02d:%02d", minutes, secs);
                                else
                                    time = String.format("%02d:%02d:%02d", hours, minutes, secs);
                                updateUiTimer(time);
                            }
                        });
                    }
                } catch (InterruptedException e) {
                }
            }
        };
        timerThread.start();
    }


    /**
     * Sends the formatted time in a local broadcast under DefaultStyleActivity.COUNTING_TIME for
     * whichever call screen is listening.
     */
    private void updateUiTimer(String countingTime) {
        Intent intent = new Intent();
        intent.setAction("com.drarovex.koreatech.fakecall.defaultvalues.updatetimer");
        intent.putExtra(DefaultStyleActivity.COUNTING_TIME, countingTime);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Started only, never bound; commands arrive solely through onStartCommand intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * The service goes foreground with an empty notification before anything else. Preferences are
     * loaded only after mContext is set.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        pushNotification(null);
        mContext = this; // Save service context
        getPreferencesCall();
    }
    /**
     * Stops the timer thread and frees the voice player if the end command did not already do so.
     */
    @Override
    public void onDestroy() {
        if (timerThread != null) {
            timerThread.interrupt();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        stopForeground(true);
        stopSelf();
        super.onDestroy();
    }
    /**
     * With START_STICKY the system may restart the service after killing it and pass a null
     * intent. The else branch handles that case by stopping at once. Exceptions from commandAction
     * also stop the service instead of leaving it running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int flagCommand = parseCommandFlag(intent);
        if (intent != null) {
            CallObj callObj = (CallObj) intent.getSerializableExtra("CallObject");
            pushNotification(callObj);
            try {
                commandAction(flagCommand, callObj);
            } catch (Exception e) {
                if (timerThread != null) {
                    timerThread.interrupt();
                }
                stopForeground(true);
                stopSelf();
            }
        } else {
            if (timerThread != null) {
                timerThread.interrupt();
            }
            stopForeground(true);
            stopSelf();
        }
        return Service.START_STICKY;
    }
    /**
     * Returns -1 for a null intent or a missing extra, which commandAction ignores.
     */
    public int parseCommandFlag(Intent intent) {
        if (intent == null) {
            return -1;
        }
        return intent.getIntExtra(SERVICE_COMMAND_EXTRAS, -1);
    }
    /**
     * Turns a ringing-time list index into seconds: 0 to 5 map to 15, 30, 45, 60, 90 and 120. Any
     * other index shares case 1's branch through default and gives 30.
     */
    private int convert2RealValueTime(int indexItem) {
        int value;
        switch (indexItem) {
            case 0:
                value = 15;
                break;
            case 1:
            default:
                value = 30;
                break;
            case 2:
                value = 45;
                break;
            case 3:
                value = 60;
                break;
            case 4:
                value = 90;
                break;
            case 5:
                value = 120;
                break;
        }
        return value;
    }
}
