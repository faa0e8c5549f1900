/*
 * Lets the user pick when a fake incoming call should ring, schedules it with AlarmManager, and
 * fills the screen with native and interstitial ads from several ad libraries. The CallObj from
 * the launching intent is copied into the extras of a broadcast to AlarmReceiver, either after a
 * fixed delay from a preset button or at a wall-clock time chosen through a date dialog and then a
 * time dialog. The chosen* fields and the selected state of the buttons are the shared state
 * between the click handler, the two picker callbacks and setAlarm. Ads load as fallback chains: a
 * MoPub native ad falls back to an AdMob native ad, and a failed MoPub interstitial triggers AdMob
 * and Unity setup, which the show path then tries in that order.
 */
package com.drarovex.koreatech.tools.fakecall;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.drarovex.koreatech.tools.fakecall.callutils.CallObj;
import com.drarovex.koreatech.tools.fakecall.setcallalarm.AlarmReceiver;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class MakeCallAcitivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code used by both setAlarm overloads; with the same receiver intent and
     * FLAG_CANCEL_CURRENT, scheduling again cancels the call still pending from an earlier
     * schedule made here.
     */
    private static final int ALARM_CODE_REQ = 191;
    private CallObj callObj;
    /**
     * The five chosen* fields hold the custom call time, with the month zero-based as in
     * Calendar.MONTH; setCallTime selects btnCustom only after storing all five, so they are
     * complete whenever the custom branch of onClick reads them.
     */
    private int chosenYear;
    private int chosenMonth;
    private int chosenDayOfMonth;
    private int chosenHourOfDay;
    private int chosenMinute;
    private TextView btnNow, btn10s, btn30s, btn60s, btn120s, btn5min, btn10min;
    private ImageButton btnCustom;
    private TextView tvStartCall;
    private AlarmManager alarmManager;
    private UnifiedNativeAdView adView1;
    private AdLoader adLoader1;
    private LinearLayout fbAdView1;
    private NativeAd nativeAd1;
    private NativeAdLayout nativeAdLayout1;
    private View adViewLayout1;
    private View adFbViewLayout1;

    private MoPubInterstitial mInterstitialMopub;
    private MoPubNative moPubNative1;
    private MoPubNative.MoPubNativeNetworkListener moPubNativeNetworkListener1;
    private AdapterHelper adapterHelper1;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private InterstitialAd fbInterstitialAd;


    /**
     * Game ID and test flag passed to UnityAds.initialize; placementId is the placement that
     * showUnityAds checks and shows.
     */
    private String unityGameID = "YOUR_UNITY_GAME_ID";
    private Boolean testMode = false;


    private String placementId = "video";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_call_acitivyt);
        MobileAds.initialize(this);
        // Precondition: the launching intent carries a CallObj under "CallObject"; both setAlarm
        // overloads read its fields without a null check.
        callObj = (CallObj) getIntent().getSerializableExtra("CallObject");
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        ImageButton ibBack = findViewById(R.id.action_bar_iv_back);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports a cancel to the caller so it can tell a back press from a scheduled
                // call.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        btnNow = findViewById(R.id.btnNow);
        btnNow.setOnClickListener(this);

        btn10s = findViewById(R.id.btn10s);
        btn10s.setOnClickListener(this);

        btn30s = findViewById(R.id.btn30s);
        btn30s.setOnClickListener(this);
        btn60s = findViewById(R.id.btn60s);
        btn60s.setOnClickListener(this);
        btn120s = findViewById(R.id.btn120s);
        btn120s.setOnClickListener(this);

        btn5min = findViewById(R.id.btn5min);
        btn5min.setOnClickListener(this);

        btn10min = findViewById(R.id.btn10min);
        btn10min.setOnClickListener(this);

        btnCustom = findViewById(R.id.btnCustom);
        btnCustom.setOnClickListener(this);

        tvStartCall = findViewById(R.id.tvStartCall);
        tvStartCall.setOnClickListener(this);
        // The interstitial is requested here so it may already be ready by the time the start
        // button closes the screen; the native ad chain also starts now.
        initMopubAds();
        randomNativeAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // fbInterstitialAd is only assigned by initFbAds, so it can still be null here.
        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
        }
        MoPub.onDestroy(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MoPub is told about pause, resume and destroy so its ads follow the activity lifecycle.
        MoPub.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MoPub.onResume(this);
    }

    /**
     * Deselects every timing button so that exactly one can be marked afterwards; the start button
     * reads this selected state to choose the delay.
     */
    private void clearAllSelectedBtn() {
        btnNow.setSelected(false);
        btn10s.setSelected(false);
        btn30s.setSelected(false);
        btn60s.setSelected(false);
        btn120s.setSelected(false);
        btn5min.setSelected(false);
        btn10min.setSelected(false);
        btnCustom.setSelected(false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The seven preset buttons share one branch: the tapped one becomes the only selected
            // button, and nothing is scheduled until the start button is tapped.
            case R.id.btnNow:
            case R.id.btn10s:
            case R.id.btn30s:
            case R.id.btn60s:
            case R.id.btn120s:
            case R.id.btn5min:
            case R.id.btn10min:

            {
                clearAllSelectedBtn();
                v.setSelected(true);
                break;
            }
            // The custom button does not select itself here; it becomes selected only once a valid
            // date and time have both been picked.
            case R.id.btnCustom: {
                setCallDate();
                break;
            }
            case R.id.tvStartCall: {
                // A custom time takes priority, and presets are checked in order, though at most
                // one button is selected at a time.
                if (btnCustom.isSelected()) {
                    setAlarm();
                } else {
                    if (btnNow.isSelected()) {
                        // Delays are in milliseconds, so "Now" rings after 3000 ms, which is 3 s.
                        setAlarm(3000);
                        Toast.makeText(this, getText(R.string.make_call_in).toString() + " 3s", Toast.LENGTH_SHORT).show();
                    } else if (btn10s.isSelected()) {
                        setAlarm(10000);
                        Toast.makeText(this, getText(R.string.make_call_in).toString() + " 10s", Toast.LENGTH_SHORT).show();

                    } else if (btn30s.isSelected()) {
                        setAlarm(30000);
                        Toast.makeText(this, getText(R.string.make_call_in).toString() + " 30s", Toast.LENGTH_SHORT).show();

                    } else if (btn60s.isSelected()) {
                        setAlarm(60000);
                        Toast.makeText(this, getText(R.string.make_call_in).toString() + " 60s", Toast.LENGTH_SHORT).show();

                    } else if (btn120s.isSelected()) {
                        setAlarm(120000);
                        Toast.makeText(this, getText(R.string.make_call_in).toString() + " 120s", Toast.LENGTH_SHORT).show();

                    } else if (btn5min.isSelected()) {
                        // 300000 ms is 5 × 60 × 1000, matching the 5min label.
                        setAlarm(300000);
                        Toast.makeText(this, getText(R.string.make_call_in).toString() + " 5min", Toast.LENGTH_SHORT).show();

                    } else if (btn10min.isSelected()) {
                        setAlarm(600000);
                        Toast.makeText(this, getText(R.string.make_call_in).toString() + " 10min", Toast.LENGTH_SHORT).show();


                    }
                }
                // With no button selected, no alarm is scheduled but the screen still closes;
                // finish() only asks for the activity to close, so the ad call below still runs.
                finish();
                // Tries an interstitial as the screen closes, starting with MoPub and falling back
                // through the chain in showAds2Main.
                showAds2Main();
                break;
            }
        }
    }

    public void setCallDate() {
        Calendar calendar = Calendar.getInstance();
        final int currentYear = calendar.get(Calendar.YEAR);
        final int currentMonth = calendar.get(Calendar.MONTH);
        final int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                try {
                    // Accepts a later year, the same year with a later month, or the same year and
                    // month with a day not before today; for example, with today at month 5 day
                    // 10, month 5 day 9 is rejected and month 5 day 10 goes on to the time dialog.
                    if (year >= currentYear && (year != currentYear || monthOfYear >= currentMonth)
                            && (year != currentYear || monthOfYear != currentMonth || dayOfMonth >= currentDay)) {
                        chosenYear = year;
                        chosenMonth = monthOfYear;
                        chosenDayOfMonth = dayOfMonth;
                        MakeCallAcitivity.this.setCallTime();
                    } else {
                        Toast.makeText(MakeCallAcitivity.this, R.string.can_not_time_past, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception is only logged, so the dialog closes with no date stored and
                    // no button selected.
                    e.printStackTrace();
                }
            }
        };
        // The dialog opens on today's date, as read when the custom button is tapped.
        DatePickerDialog pic = new DatePickerDialog(
                MakeCallAcitivity.this,
                callBack, currentYear, currentMonth,
                currentDay);
        pic.show();
    }

    /**
     * Second step of the custom flow, reached only from an accepted date; it stores the hour and
     * minute and marks btnCustom selected only when the full time is not in the past.
     */
    private void setCallTime() {
        Calendar calendar = Calendar.getInstance();
        final int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        final int currentMinute = calendar.get(Calendar.MINUTE);
        final int currentYear = calendar.get(Calendar.YEAR);
        final int currentMonth = calendar.get(Calendar.MONTH);
        final int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        TimePickerDialog.OnTimeSetListener callBack = new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                // "Now" values are captured when the time dialog opens, not when it is confirmed,
                // and only a date equal to that day needs the time check.
                if (chosenYear == currentYear &&
                        chosenMonth == currentMonth &&
                        chosenDayOfMonth == currentDay) {
                    if (hourOfDay >= currentHour) {
                        // Same hour needs a strictly later minute; with the dialog opened at
                        // 14:30, 14:30 and 13:59 are rejected while 14:31 and 15:00 are accepted.
                        if (hourOfDay != currentHour || minute > currentMinute) {
                            chosenHourOfDay = hourOfDay;
                            chosenMinute = minute;
                            clearAllSelectedBtn();
                            btnCustom.setSelected(true);
                            Toast.makeText(MakeCallAcitivity.this, getText(R.string.chosen_time_is) + " " + chosenYear + "/" + (chosenMonth + 1) + "/" + chosenDayOfMonth + ", " + chosenHourOfDay + ":" + chosenMinute, Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(MakeCallAcitivity.this, R.string.can_not_time_past, Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        Toast.makeText(MakeCallAcitivity.this, R.string.can_not_time_past, Toast.LENGTH_SHORT).show();

                    }
                } else {
                    // Any time is accepted on a later date, since the date step already rejected
                    // earlier days.
                    chosenHourOfDay = hourOfDay;
                    chosenMinute = minute;
                    clearAllSelectedBtn();
                    btnCustom.setSelected(true);
                    Toast.makeText(MakeCallAcitivity.this, getText(R.string.chosen_time_is) + " " + chosenYear + "/" + (chosenMonth + 1) + "/" + chosenDayOfMonth + ", " + chosenHourOfDay + ":" + chosenMinute, Toast.LENGTH_SHORT).show();

                }
            }
        };
        // The last argument makes the dialog use the 24-hour clock, matching the HOUR_OF_DAY value
        // it reports.
        TimePickerDialog pic = new TimePickerDialog(MakeCallAcitivity.this, callBack,
                currentHour,
                currentMinute, true);
        pic.show();
    }

    private void setAlarm() {

        // Only year through minute are overwritten, so the seconds and milliseconds of the moment
        // this runs stay in the trigger time.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, chosenYear);
        calendar.set(Calendar.MONTH, chosenMonth);
        calendar.set(Calendar.DAY_OF_MONTH, chosenDayOfMonth);
        calendar.set(Calendar.HOUR_OF_DAY, chosenHourOfDay);
        calendar.set(Calendar.MINUTE, chosenMinute);

        // The five CallObj strings go into the broadcast as extras, because the alarm fires after
        // this activity and its callObj are gone.
        Intent myIntent = new Intent(this, AlarmReceiver.class);
        myIntent.putExtra("StrName", callObj.getStrName());
        myIntent.putExtra("StrPhone", callObj.getStrPhone());
        myIntent.putExtra("StrAvatarLink", callObj.getStrAvatarLink());
        myIntent.putExtra("StrStyle", callObj.getStrStyle());
        myIntent.putExtra("StrVoiceLink", callObj.getStrVoiceLink());

        // FLAG_CANCEL_CURRENT drops any pending intent that matches this request code and
        // receiver, so the new extras replace the old ones.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, ALARM_CODE_REQ, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // RTC_WAKEUP interprets the time as wall-clock milliseconds and wakes the device to
        // deliver the broadcast.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        Toast.makeText(this, getText(R.string.make_call_in).toString() + " " + chosenYear + "/" + (chosenMonth + 1) + "/" + chosenDayOfMonth + ", " + chosenHourOfDay + ":" + chosenMinute, Toast.LENGTH_SHORT).show();
    }

    /**
     * Preset path: the same broadcast as the custom overload, but it triggers after a delay in
     * milliseconds counted from now.
     */
    private void setAlarm(int timeMillis) {

        Intent myIntent = new Intent(this, AlarmReceiver.class);
        myIntent.putExtra("StrName", callObj.getStrName());
        myIntent.putExtra("StrPhone", callObj.getStrPhone());
        myIntent.putExtra("StrAvatarLink", callObj.getStrAvatarLink());
        myIntent.putExtra("StrStyle", callObj.getStrStyle());
        myIntent.putExtra("StrVoiceLink", callObj.getStrVoiceLink());

        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, ALARM_CODE_REQ, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The delay is added to the current wall-clock time; for example, the 10s button passes
        // 10000, so the call fires ten seconds after the start button is tapped.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeMillis, pendingIntent);
    }

    private void loadNativeAds1() {
        // Fallback native ad, reached only when a MoPub or Facebook native load fails; every asset
        // view is registered with the AdMob view before any ad arrives.
        adViewLayout1 = findViewById(R.id.adView1);
        adView1 = findViewById(R.id.ad_view1);

        adView1.setMediaView(adView1.findViewById(R.id.ad_media1));

        // Register the view used for each individual asset.
        adView1.setHeadlineView(adView1.findViewById(R.id.ad_headline1));
        adView1.setBodyView(adView1.findViewById(R.id.ad_body1));
        adView1.setCallToActionView(adView1.findViewById(R.id.ad_call_to_action1));
        adView1.setIconView(adView1.findViewById(R.id.ad_icon1));
        adView1.setPriceView(adView1.findViewById(R.id.ad_price1));
        adView1.setStarRatingView(adView1.findViewById(R.id.ad_stars1));
        adView1.setStoreView(adView1.findViewById(R.id.ad_store1));


        adLoader1 = new AdLoader.Builder(this, "YOUR_ADMOB_NATIVE_UNIT_ID")
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // The container is made visible only when an ad has actually loaded.
                        adViewLayout1.setVisibility(View.VISIBLE);
                        populateNativeAdView(unifiedNativeAd, adView1);

                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                })
                .build();
        AdRequest adRequestAdmob = new AdRequest.Builder().build();
        adLoader1.loadAd(adRequestAdmob);

    }

    /**
     * Copies a loaded AdMob native ad into the asset views that loadNativeAds1 registered;
     * headline, body and call to action are always set, and the four optional assets are shown or
     * hidden depending on whether the ad supplies them.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());


        // Optional assets are hidden when the ad does not provide them.
        com.google.android.gms.ads.formats.NativeAd.Image icon = nativeAd.getIcon();

        // Each optional asset is set to GONE when missing and VISIBLE when present, so a view
        // reused for a later ad never keeps a stale icon, price, store or rating.
        if (icon == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Attaching the ad comes last, so the view already holds every asset's content when the ad
        // is bound to it.
        adView.setNativeAd(nativeAd);
    }



    /**
     * Primary native ad path: requests a MoPub native ad from one of four unit IDs and, on load,
     * adds the rendered view to the adViewFb1 frame; on failure it falls back to loadNativeAds1.
     */
    private void loadMopubNativeAds1() {
        final FrameLayout adFrame = findViewById(R.id.adViewFb1);

        moPubNativeNetworkListener1 = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(final com.mopub.nativeads.NativeAd nativeAd) {
                adFrame.setVisibility(View.VISIBLE);
                // adapterHelper1 builds the ad view with whichever registered renderer matches the
                // ad that was loaded.
                View backupAdView =
                        adapterHelper1.getAdView(null, adFrame, nativeAd,
                                new ViewBinder.Builder(0).build());
                nativeAd.setMoPubNativeEventListener(new com.mopub.nativeads.NativeAd.MoPubNativeEventListener() {

                    @Override
                    public void onImpression(View view) {

                    }

                    @Override
                    public void onClick(View view) {
                    }
                });
                adFrame.addView(backupAdView);
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                // Falls back to the AdMob native ad in its own container.
                loadNativeAds1();
            }

        };

        Random random = new Random();
        // nextInt(4) returns 0 to 3, so type is 1 to 4, and each of the four unit IDs is chosen
        // with equal chance.
        int type = random.nextInt(4) + 1;

        if (type == 1) {
            moPubNative1 = new MoPubNative(this, "YOUR_MOPUB_NATIVE_UNIT_ID_1", moPubNativeNetworkListener1);
        } else if (type == 2) {
            moPubNative1 = new MoPubNative(this, "YOUR_MOPUB_NATIVE_UNIT_ID_2", moPubNativeNetworkListener1);
        } else if (type == 3) {
            moPubNative1 = new MoPubNative(this, "YOUR_MOPUB_NATIVE_UNIT_ID_3", moPubNativeNetworkListener1);
        } else {
            moPubNative1 = new MoPubNative(this, "YOUR_MOPUB_NATIVE_UNIT_ID_4", moPubNativeNetworkListener1);
        }

        final MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer =
                new MoPubStaticNativeAdRenderer(new ViewBinder.Builder(R.layout.layout_native_ad_mopub)
                        .titleId(R.id.native_ad_title)
                        .textId(R.id.native_ad_text)
                        .mainImageId(R.id.native_ad_main_image)
                        .iconImageId(R.id.native_ad_icon_image)
                        .callToActionId(R.id.native_ad_call_to_action)
                        .sponsoredTextId(R.id.native_sponsored_text_view)
                        .privacyInformationIconImageId(R.id.native_ad_privacy_information_icon_image)
                        .build());

        FacebookAdRenderer.FacebookViewBinder viewBinder = new FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.layout_native_fb_mopub_mediation)
                .titleId(R.id.native_ad_title)
                .textId(R.id.native_ad_body)
                .mediaViewId(R.id.native_ad_media)
                .adIconViewId(R.id.native_ad_icon)
                .adChoicesRelativeLayoutId(R.id.ad_choices_container)
                .sponsoredNameId(R.id.native_ad_sponsored_label)
                .callToActionId(R.id.native_ad_call_to_action).build();
        FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(viewBinder);

        // Both renderers are registered so that static MoPub ads and Facebook ads mediated through
        // MoPub each have a layout that fits them.
        moPubNative1.registerAdRenderer(moPubStaticNativeAdRenderer);
        moPubNative1.registerAdRenderer(facebookAdRenderer);

        final RequestParameters requestParameters = new RequestParameters.Builder()
                .build();
        moPubNative1.makeRequest(requestParameters);
        // onNativeLoad reads this helper, so it must be assigned before any load result is
        // handled.
        adapterHelper1 = new AdapterHelper(this, 0, 3);
    }

    /**
     * Only the MoPub native path is started here; the other native loaders run only as its
     * fallbacks.
     */
    private void randomNativeAds() {
        loadMopubNativeAds1();
    }


    /**
     * Loads a Facebook native ad from one of four placements picked at random (type 1 to 4) into
     * adViewFb1 and falls back to the AdMob native ad on error.
     */
    private void loadFbNativeAd1() {
        adFbViewLayout1 = findViewById(R.id.adViewFb1);
        Random random = new Random();
        int type = random.nextInt(4) + 1;

        if (type == 1) {
            nativeAd1 = new NativeAd(this, "YOUR_FB_NATIVE_PLACEMENT_ID_1");
        } else if (type == 2) {
            nativeAd1 = new NativeAd(this, "YOUR_FB_NATIVE_PLACEMENT_ID_2");
        } else if (type == 3) {
            nativeAd1 = new NativeAd(this, "YOUR_FB_NATIVE_PLACEMENT_ID_3");
        } else {
            nativeAd1 = new NativeAd(this, "YOUR_FB_NATIVE_PLACEMENT_ID_4");
        }
        final NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // The error fallback is the same AdMob native loader that the MoPub path uses.
                loadNativeAds1();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The identity check ignores a load callback for an ad object that is no longer
                // held in nativeAd1.
                if (nativeAd1 != null && nativeAd1 == ad) {
                    adFbViewLayout1.setVisibility(View.VISIBLE);
                    inflateAd1(nativeAd1);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        nativeAd1.loadAd(nativeAd1.buildLoadAdConfig().withAdListener(nativeAdListener).build());
    }

    /**
     * Inflates the Facebook native layout into native_ad_container1, fills its text and registers
     * it for clicks; called only after the ad has loaded.
     */
    private void inflateAd1(NativeAd nativeAd) {
        // Detaches the ad from any view it was registered with before it is registered with the
        // new one.
        nativeAd.unregisterView();
        nativeAdLayout1 = findViewById(R.id.native_ad_container1);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The view is inflated without attaching it so that its layout params come from the
        // container, then it is added explicitly below.
        fbAdView1 = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, nativeAdLayout1, false);

        nativeAdLayout1.addView(fbAdView1);
        // Looked up through the activity after the inflated view has been added, so the ad-choices
        // container from the new layout can be found; it is cleared first so only one options view
        // is ever present.
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, nativeAdLayout1);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        ImageView nativeAdIcon = fbAdView1.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = fbAdView1.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = fbAdView1.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = fbAdView1.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = fbAdView1.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = fbAdView1.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = fbAdView1.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE keeps the button's space in the layout when the ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                fbAdView1,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }

    /**
     * AdMob interstitial, created only from the interstitial failure listeners; after each close a
     * new ad is loaded so the next show has one ready.
     */
    private void initAds() {

        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    private void initUnityAds() {
        // Unity is initialised alongside AdMob so that showUnityAds has a last fallback when no
        // AdMob interstitial is loaded.
        UnityAds.initialize(this, unityGameID, testMode);
    }

    /**
     * Facebook interstitial from one of four placements picked at random; it reloads after being
     * dismissed, and on error it sets up AdMob and Unity as fallbacks.
     */
    private void initFbAds() {
        Random random = new Random();
        int type = random.nextInt(4) + 1;

        if (type == 1) {
            fbInterstitialAd = new InterstitialAd(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID_1");
        } else if (type == 2) {
            fbInterstitialAd = new InterstitialAd(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID_2");
        } else if (type == 3) {
            fbInterstitialAd = new InterstitialAd(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID_3");
        } else {
            fbInterstitialAd = new InterstitialAd(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID_4");
        }
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Reloads right after dismissal so a fresh ad is ready for the next show.
                if (fbInterstitialAd != null) {
                    fbInterstitialAd.loadAd();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Each error runs initAds again, which creates and loads a new AdMob interstitial
                // each time.
                initAds();
                initUnityAds();
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        fbInterstitialAd.loadAd(fbInterstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());

    }

    /**
     * Main interstitial: picks one of four MoPub unit IDs at random (type 1 to 4) and starts
     * loading at once; a failed load sets up AdMob and Unity, and a dismissed ad is reloaded.
     */
    private void initMopubAds() {

        Random random = new Random();
        int type = random.nextInt(4) + 1;
        if (type == 1) {
            mInterstitialMopub = new MoPubInterstitial(this, "YOUR_MOPUB_INTERSTITIAL_UNIT_ID_1");
        } else if (type == 2) {
            mInterstitialMopub = new MoPubInterstitial(this, "YOUR_MOPUB_INTERSTITIAL_UNIT_ID_2");
        } else if (type == 3) {
            mInterstitialMopub = new MoPubInterstitial(this, "YOUR_MOPUB_INTERSTITIAL_UNIT_ID_3");
        } else {
            mInterstitialMopub = new MoPubInterstitial(this, "YOUR_MOPUB_INTERSTITIAL_UNIT_ID_4");
        }
        mInterstitialMopub.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                // AdMob and Unity are only initialised from here or from the Facebook error
                // listener, so the later fallbacks in showAdsRandom have something to show only
                // after such a failure.
                initAds();
                initUnityAds();
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                if (mInterstitialMopub != null) {
                    // Loading again after dismissal keeps an interstitial ready for the next show.
                    mInterstitialMopub.load();
                }
            }
        });
        // The listener is set before load() so no callback from this request is missed.
        mInterstitialMopub.load();

    }


    /**
     * Entry point of the show chain: MoPub first, then showAdsRandom, then Unity.
     */
    private void showAds2Main() {
        showMopubAds();


    }

    /**
     * Not random: it shows the AdMob interstitial when one exists and is loaded, and otherwise
     * tries Unity.
     */
    public void showAdsRandom() {
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                showUnityAds();
            }
        } else {
            showUnityAds();
        }

    }

    private void showFbAds() {
        if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
            // A loaded Facebook ad can become invalidated, and then the AdMob or Unity fallback is
            // used instead of showing it.
            if (fbInterstitialAd.isAdInvalidated()) {
                showAdsRandom();
            } else {
                fbInterstitialAd.show();
            }
        } else {
            showAdsRandom();
        }
    }

    private void showMopubAds() {
        // Shows only when MoPub reports the ad ready; otherwise it moves on to the AdMob or Unity
        // fallback.
        if (mInterstitialMopub != null && mInterstitialMopub.isReady()) {
            mInterstitialMopub.show();
        } else {
            showAdsRandom();
        }

    }

    public void showUnityAds() {
        // If the placement is not ready, nothing is shown and the chain ends silently.
        if (UnityAds.isReady(placementId))
            UnityAds.show(this, placementId);
    }
}
