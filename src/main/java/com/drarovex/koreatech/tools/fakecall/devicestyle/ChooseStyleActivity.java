/*
 * Lets the user pick a call-screen style from a two-column grid, preview it, and hand the choice
 * back to the launching screen as an activity result. The current style arrives in the
 * "CurrentStyle" extra, and its position in a fixed list of style keys becomes the adapter's
 * initial selection. Done returns "chosenStyle" with RESULT_OK, while the back button and the back
 * arrow return RESULT_CANCELED. Preview starts FakeCallService with a dummy call and then walks an
 * interstitial fallback chain: MoPub if ready, else Google Mobile Ads if loaded, else Unity Ads if
 * ready. A MoPub or Facebook load failure initializes the Google and Unity networks so that later
 * fallbacks have an ad to show.
 */
package com.drarovex.koreatech.tools.fakecall.devicestyle;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.button.MaterialButton;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.drarovex.koreatech.tools.fakecall.R;
import com.drarovex.koreatech.tools.fakecall.callutils.CallObj;
import com.drarovex.koreatech.tools.fakecall.services.FakeCallService;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ChooseStyleActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Style key from the caller's "CurrentStyle" extra; it is null when the extra is absent, and
     * then getCheckedPos yields -1.
     */
    private String currentStyle;
    private RecyclerView recyclerView; //RecyclerView will be used to manage all the styles for users to choose
    private MaterialButton btnDone, btnPreview;
    private StyleAdapter styleAdapter;

    /**
     * Each constant is a key stored in the adapter's list and returned to the caller; the order in
     * initStyleList, not the order here, decides the grid position.
     */
    public final static String STYLE_DEFAULT = "default_style";
    public final static String STYLE_NOTE10 = "note10_style";
    public final static String STYLE_A50 = "a50_style";
    public final static String STYLE_A20 = "a20_style";
    public final static String STYLE_A7 = "a7_style";
    public final static String STYLE_M20 = "m20_style";
    public final static String STYLE_S7 = "s7_style";
    public final static String STYLE_S6 = "s6_style";
    public final static String STYLE_OPPO = "oppo_style";
    public final static String STYLE_XIAOMI10 = "xiaomi10_style";
    public final static String STYLE_HUAWEI = "huawei_style";
    public final static String STYLE_LG1 = "lg1_style";
    public final static String STYLE_LG2 = "lg2_style";
    public final static String STYLE_IOS12 = "ios12_style";

    /**
     * Google Mobile Ads interstitial; it stays null until initAds runs, which happens only from
     * the MoPub or Facebook failure callbacks.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * MoPub interstitial built in onCreate; it is the first choice whenever preview shows an ad.
     */
    private MoPubInterstitial mInterstitialMopub;
    private InterstitialAd fbInterstitialAd;
    private AdView fbAdView;
    private LinearLayout fbAdContainer;
    /**
     * Unity Ads settings; placementId is the placement that showUnityAds checks and shows.
     */
    private String unityGameID = "YOUR_UNITY_GAME_ID";
    private Boolean testMode = false;
    private String placementId = "video";

    // Return the index of set style in the list
    private int getCheckedPos(List<String> list, String style){
        // Returns the first matching index, or -1 for a null or unknown key; for example
        // "a20_style" gives 3.
        return list.indexOf(style);
    }

    private void initAds(){
        // Each call builds a new interstitial and replaces the previous one, so repeated network
        // failures rebuild it and start a fresh load.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);

        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_ID");

        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Reloading on close keeps an ad ready for the next showAdsRandom call.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }


    private void initFbAds() {
        // nextInt(4) gives 0..3, so rand is 1..4 and each of the four unit ids has an equal
        // chance.
        int rand = new Random().nextInt(4) +1;
        if(rand == 1){
            fbInterstitialAd = new InterstitialAd(this, "YOUR_FB_INTERSTITIAL_ID_1");
        }else if(rand == 2){
            fbInterstitialAd = new InterstitialAd(this, "YOUR_FB_INTERSTITIAL_ID_2");
        }else if(rand == 3){
            fbInterstitialAd = new InterstitialAd(this, "YOUR_FB_INTERSTITIAL_ID_3");
        }else{
            fbInterstitialAd = new InterstitialAd(this, "YOUR_FB_INTERSTITIAL_ID_4");
        }


        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                if(fbInterstitialAd != null){
                    // Loads again after dismissal so that showFbAds finds a loaded ad next time.
                    fbInterstitialAd.loadAd();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                initAds();
                // A Facebook load error triggers loading of the Google and Unity ads, which are
                // the later steps of the fallback chain.
                initUnityAds();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        // Loading starts here, and the listener is attached through the load config rather than a
        // setter.
        fbInterstitialAd.loadAd(
                fbInterstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    private void initFbBannerMain() {
        // nextInt(3)+1 gives 1..3 and picks one of three banner ids.
        int rand = new Random().nextInt(3) + 1;
        if(rand == 1){
            fbAdView = new AdView(this, "YOUR_FB_BANNER_ID_1", AdSize.BANNER_HEIGHT_90);
        }else if(rand == 2){
            fbAdView = new AdView(this, "YOUR_FB_BANNER_ID_2", AdSize.BANNER_HEIGHT_90);
        }else{
            fbAdView = new AdView(this, "YOUR_FB_BANNER_ID_3", AdSize.BANNER_HEIGHT_90);
        }

        // Find the Ad Container
        fbAdContainer = findViewById(R.id.fb_banner_container);

        // Add the ad view to your activity layout
        fbAdContainer.addView(fbAdView);

        // Create an ad listener to get notified when the ad is loaded
        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                fbAdContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        // Request an ad
        fbAdView.loadAd(
                fbAdView.buildLoadAdConfig()
                        .withAdListener(adListener)
                        .build());
    }

    private void initMopubAds() {
        // Same 1..4 random pick as initFbAds, here over four MoPub unit ids.
        int rand = new Random().nextInt(4) + 1;
        if(rand == 1){
            mInterstitialMopub = new MoPubInterstitial(ChooseStyleActivity.this, "YOUR_MOPUB_INTERSTITIAL_ID_1");
        }else if(rand == 2){
            mInterstitialMopub = new MoPubInterstitial(ChooseStyleActivity.this, "YOUR_MOPUB_INTERSTITIAL_ID_2");
        }else if(rand == 3){
            mInterstitialMopub = new MoPubInterstitial(ChooseStyleActivity.this, "YOUR_MOPUB_INTERSTITIAL_ID_3");
        }else{
            mInterstitialMopub = new MoPubInterstitial(ChooseStyleActivity.this, "YOUR_MOPUB_INTERSTITIAL_ID_4");
        }
        mInterstitialMopub.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial mPubInterstitial) {

            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial mPubInterstitial, MoPubErrorCode moPubErrorCode) {
                // After a failure isReady stays false, so showMopubAds falls through to
                // showAdsRandom, and these calls prepare the ads it will try.
                initAds();
                initUnityAds();
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial mPubInterstitial) {

            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial mPubInterstitial) {

            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial mPubInterstitial) {
                if (mInterstitialMopub != null) {
                    // Reloads after dismissal so that the next preview can show MoPub again.
                    mInterstitialMopub.load();
                }
            }
        });
        // First load, started from onCreate; until it completes, preview taps fall back to
        // showAdsRandom.
        mInterstitialMopub.load();
    }

    private List<String> initStyleList(){
        //Add all possible style to this list then pass to the styleAdapter
        ArrayList<String> list = new ArrayList<>();

        // Index 0 is the default style, and insertion order is the grid order that getCheckedPos
        // indexes into.
        list.add(STYLE_DEFAULT);
        list.add(STYLE_NOTE10);
        list.add(STYLE_A50);
        list.add(STYLE_A20);
        list.add(STYLE_A7);
        list.add(STYLE_M20);
        list.add(STYLE_S7);
        list.add(STYLE_S6);
        list.add(STYLE_OPPO);
        list.add(STYLE_XIAOMI10);
        list.add(STYLE_HUAWEI);
        list.add(STYLE_LG1);
        list.add(STYLE_LG2);
        list.add(STYLE_IOS12);

        return list;
    }

    private void initUnityAds() {
        // Initialization only starts Unity Ads; showUnityAds shows nothing until the placement
        // reports ready.
        UnityAds.initialize(this, unityGameID, testMode);
    }

    private void randomBannerAds() {
        // Delegates to initFbBannerMain, which makes its own random id choice.
        initFbBannerMain();
    }

    private void showAds2Main() {
        // Entry point used after a preview, and it begins the chain at MoPub.
        showMopubAds();
    }

    private void showFbAds() {
        // Shows the Facebook ad only when it is loaded and not invalidated; both other cases go to
        // showAdsRandom.
        if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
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
        // isReady is false while loading or after a failure, and in both cases the Google/Unity
        // fallback is used.
        if(mInterstitialMopub != null && mInterstitialMopub.isReady()){
            mInterstitialMopub.show();
        }else{
            showAdsRandom();
        }
    }

    @Override
    public void onBackPressed() {
        //Indicate that no results will return before exit activity
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id, and ids other than the two buttons do nothing.
        switch (v.getId()) {
            case R.id.btnPreview: {
                Intent intent = new Intent(this, FakeCallService.class);
                // Command 0 and a CallObj with a fixed number and the adapter's current selection,
                // so the preview uses the highlighted style even before Done is pressed.
                intent.putExtra("com.drarovex.koreatech.fakecall.service.commands", 0);
                intent.putExtra("CallObject", new CallObj("", "", "000-111-222", "", styleAdapter.getSelectedStyle()));

                // From API 26 on, a service started this way must promote itself with
                // startForeground soon after starting, or the platform stops the app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
                // The ad is requested after the service start, so the preview is launched whether
                // or not any ad is available.
                showAds2Main();
                break;
            }

            case R.id.btnDone:{
                Intent intent = new Intent();
                // Returns the adapter's selection, which may differ from currentStyle if the user
                // changed it.
                intent.putExtra("chosenStyle", styleAdapter.getSelectedStyle());
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_style);
        // Initializes the Google Mobile Ads SDK before any of its interstitials can be created by
        // initAds.
        MobileAds.initialize(this);
        currentStyle = getIntent().getStringExtra("CurrentStyle");
        recyclerView = findViewById(R.id.rcvAllStyle);
        btnDone = findViewById(R.id.btnDone);
        btnPreview = findViewById(R.id.btnPreview);

        btnDone.setOnClickListener(this);
        btnPreview.setOnClickListener(this);

        // Two columns that scroll vertically, not reversed.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        List<String> list = initStyleList();
        // The adapter receives the initial checked position, which is -1 when currentStyle is
        // missing from the list.
        styleAdapter = new StyleAdapter(this, list, getCheckedPos(list, currentStyle));

        recyclerView.setAdapter(styleAdapter);

        ImageView imgBack = findViewById(R.id.action_bar_iv_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow mirrors onBackPressed: RESULT_CANCELED, then close.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // Only MoPub is loaded at start-up, and the Google and Unity ads are loaded only after a
        // failure elsewhere.
        initMopubAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fbInterstitialAd != null) {
            // Released only if it was created, since initFbAds may never have run.
            fbInterstitialAd.destroy();
        }
        // MoPub expects these lifecycle calls to be forwarded from the hosting activity, and
        // onPause and onResume do the same.
        MoPub.onDestroy(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MoPub.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MoPub.onResume(this);
    }

    public void showAdsRandom() {
        // Falls back to Unity both when the Google ad is null because initAds never ran and when
        // it has not finished loading.
        if(mInterstitialAd != null){
            if(mInterstitialAd.isLoaded()){
                mInterstitialAd.show();
            }else {
                showUnityAds();
            }
        }else{
            showUnityAds();
        }
    }

    public void showUnityAds() {
        // When the placement is not ready, no ad is shown and the call returns without further
        // fallback.
        if(UnityAds.isReady(placementId)){
            UnityAds.show(this, placementId);
        }
    }
}
