/*
 * Lets the user pick one of 25 keyboard themes by tapping image buttons, and shows Google Mobile
 * Ads native and interstitial ads around that picker. The choice is stored as an index from 0 to
 * 24 under "theme_key" in the app's default shared preferences. onCreate binds the buttons and
 * five native-ad template views, then starts the Mobile Ads SDK; only after it reports ready are a
 * native ad and an interstitial requested. A tap in onClick writes the index, shows a spinner for
 * 450 ms, then redraws the highlight through updateThemeButtons and advances the ad counter in
 * updateCount, which may show the interstitial.
 */
package com.bribevio.afghankeyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.infra.type.chinese.english.keyboard.free.chinesekeyboard.R;

import java.util.Map;

/**
 * One click listener serves all 25 buttons; onClick tells them apart by view id.
 */
public class ThemeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Log tag for interstitial load results.
     */
    private static final String TAG = "NativeAdActivity";
    AdLoader adLoader;
    // This is interstitial ad
    private AdManagerInterstitialAd interstitialAd;
    /**
     * Rebuilt on every call to loadInterstitialAd, so it holds only the latest request.
     */
    AdManagerAdRequest interstitialAdRequest;
    /**
     * Hidden at start and made visible only during the 450 ms pause after a tap.
     */
    private ProgressBar progressBar;
    /**
     * Bound and given this activity as listener in onCreate; updateThemeButtons reaches the same
     * views through themeButtons instead.
     */
    ImageButton theme1Button, theme2Button, theme3Button, theme4Button, theme5Button, theme6Button, theme7Button, theme8Button;
    ImageButton theme9Button, theme10Button, theme11Button, theme12Button, theme13Button, theme14Button, theme15Button, theme16Button;
    ImageButton theme17Button, theme18Button, theme19Button, theme20Button, theme21Button, theme22Button, theme23Button;
    ImageButton theme24Button, theme25Button;
    /**
     * Index of the highlighted theme, read from "theme_key" with default 0, so the first button is
     * highlighted when nothing has been stored yet.
     */
    int selectedTheme;
    /**
     * Loop counter for updateThemeButtons, kept as a field rather than a local.
     */
    int index;
    SharedPreferences preferences;
    /**
     * Found in onCreate; loadNativeAd looks the same ids up again, so both refer to the same
     * views.
     */
    TemplateView nativeTemplate, nativeTemplate1, nativeTemplate2, nativeTemplate3, nativeTemplate4;
    /**
     * Last value read back from "count_key"; it also serves as the default for the next read and
     * starts at 0 for each new activity instance.
     */
    int savedCount = 0;
    /**
     * Next counter value computed in updateCount.
     */
    int count;

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features are fixed once content is set, so this must stay before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//will hide the title
        // Make the activity fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_theme);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        selectedTheme = preferences.getInt("theme_key", 0);
        nativeTemplate = findViewById(R.id.my_template);
        nativeTemplate1 = findViewById(R.id.my_template1);
        nativeTemplate3 = findViewById(R.id.my_template3);
        nativeTemplate2 = findViewById(R.id.my_template2);
        nativeTemplate4 = findViewById(R.id.my_template4);
        // Initialization is asynchronous; ad requests wait in the listener so they are made only
        // after the adapters have reported their status.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Log.d("MyApp", String.format(
                            "Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
                }
                // Start loading ads here...
                loadNativeAd();
                // Both loads are asynchronous and run side by side; neither waits for the other.
                loadInterstitialAd();
            }
        });
        theme1Button = findViewById(R.id.theme1_imageButton);
        theme2Button = findViewById(R.id.theme2_imageButton);
        theme3Button = findViewById(R.id.theme3_imageButton);
        theme4Button = findViewById(R.id.theme4_imageButton);
        theme5Button = findViewById(R.id.theme5_imageButton);
        theme6Button = findViewById(R.id.theme6_imageButton);
        theme7Button = findViewById(R.id.theme7_imageButton);
        theme8Button = findViewById(R.id.theme8_imageButton);
        theme9Button = findViewById(R.id.theme9_imageButton);
        theme10Button = findViewById(R.id.theme10_imageButton);
        theme11Button = findViewById(R.id.theme11_imageButton);
        theme12Button = findViewById(R.id.theme12_imageButton);
        theme13Button = findViewById(R.id.theme13_imageButton);
        theme14Button = findViewById(R.id.theme14_imageButton);
        theme15Button = findViewById(R.id.theme15_imageButton);
        theme16Button = findViewById(R.id.theme16_imageButton);
        theme17Button = findViewById(R.id.theme17_imageButton);
        theme18Button = findViewById(R.id.theme18_imageButton);
        theme19Button = findViewById(R.id.theme19_imageButton);
        theme20Button = findViewById(R.id.theme20_imageButton);
        theme21Button = findViewById(R.id.theme21_imageButton);
        theme22Button = findViewById(R.id.theme22_imageButton);
        theme23Button = findViewById(R.id.theme23_imageButton);
        theme24Button = findViewById(R.id.theme24_imageButton);
        theme25Button = findViewById(R.id.theme25_imageButton);
        theme1Button.setOnClickListener(this);
        theme2Button.setOnClickListener(this);
        theme3Button.setOnClickListener(this);
        theme4Button.setOnClickListener(this);
        theme5Button.setOnClickListener(this);
        theme6Button.setOnClickListener(this);
        theme7Button.setOnClickListener(this);
        theme8Button.setOnClickListener(this);
        theme9Button.setOnClickListener(this);
        theme10Button.setOnClickListener(this);
        theme11Button.setOnClickListener(this);
        theme11Button.setOnClickListener(this);
        theme12Button.setOnClickListener(this);
        theme13Button.setOnClickListener(this);
        theme14Button.setOnClickListener(this);
        theme15Button.setOnClickListener(this);
        theme16Button.setOnClickListener(this);
        theme17Button.setOnClickListener(this);
        theme18Button.setOnClickListener(this);
        theme19Button.setOnClickListener(this);
        theme20Button.setOnClickListener(this);
        theme21Button.setOnClickListener(this);
        theme22Button.setOnClickListener(this);
        theme23Button.setOnClickListener(this);
        theme24Button.setOnClickListener(this);
        theme25Button.setOnClickListener(this);

        progressBar = findViewById(R.id.progressBar);
        // The spinner stays hidden until a theme is tapped.
        progressBar.setVisibility(View.GONE);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        selectedTheme = preferences.getInt("theme_key", 0);
        // Highlights the stored theme as soon as the screen opens, before any tap.
        updateThemeButtons();
    }

    /**
     * Builds a loader for the native unit id and makes one request; when an ad arrives, the same
     * NativeAd object is styled with a white background and placed in all five template views.
     */
    private void loadNativeAd() {

        // Built once and captured by the callback, so every template shares this background.
        final ColorDrawable backgroundColor = new ColorDrawable(ContextCompat.getColor(this, R.color.white));
        adLoader = new AdLoader.Builder(this, getString(R.string.native_unitID))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {

                        // Show the ad.
                        NativeTemplateStyle styles =
                                new NativeTemplateStyle.Builder()
                                        .withMainBackgroundColor(backgroundColor)
                                        .build();
                        // The same ids as the fields set in onCreate, so these are the same views.
                        TemplateView template = findViewById(R.id.my_template);
                        TemplateView template1 = findViewById(R.id.my_template1);
                        TemplateView template2 = findViewById(R.id.my_template2);
                        TemplateView template3 = findViewById(R.id.my_template3);
                        TemplateView template4 = findViewById(R.id.my_template4);

                        template.setStyles(styles);
                        template1.setStyles(styles);
                        template2.setStyles(styles);
                        template3.setStyles(styles);
                        template4.setStyles(styles);
                        // One ad object is shown in all five templates rather than one ad per
                        // slot.
                        template.setNativeAd(nativeAd);
                        template1.setNativeAd(nativeAd);
                        template2.setNativeAd(nativeAd);
                        template3.setNativeAd(nativeAd);
                        template4.setNativeAd(nativeAd);
                    }
                })
                .build();

        // A single request; the listener above runs for the ad it returns.
        adLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * On success the ad is kept in interstitialAd for showInterstitialAd; on failure the field
     * keeps whatever it held. Loads form a chain: each shown ad starts the next request.
     */
    public void loadInterstitialAd() {
        // Create a new ad request. This is the basic interstitial unit request.
        interstitialAdRequest = new AdManagerAdRequest.Builder().build();
        AdManagerInterstitialAd.load(this, getString(R.string.interstitial_unitID), interstitialAdRequest,
                new AdManagerInterstitialAdLoadCallback() {

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Only logs; this path makes no new request.
                        Log.i(TAG, adError.getMessage());
                    }

                    @Override
                    public void onAdLoaded(AdManagerInterstitialAd ad) {
                        // Held until its own dismissal clears it or a later load replaces it.
                        interstitialAd = ad;
                        Log.i(TAG, "onAdLoaded");

                        // Drop the ad once dismissed, unless the next one has replaced it, and load
                        // the next one as soon as it is shown.
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("TAG", "The ad was dismissed.");
                                // Example: ad A is shown, which starts a load of B. If B arrives
                                // first, the field holds B, A's dismissal leaves it alone, and B
                                // is ready for the next show. If B has not arrived, the field
                                // still holds A and is cleared, so A is not shown twice.
                                if (interstitialAd == ad) interstitialAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.d("TAG", "The ad was shown.");
                                // The next request starts while the current ad is still on screen,
                                // so a replacement may be ready by the time it closes.
                                loadInterstitialAd();
                            }
                        });
                    }
                });
    }

    /**
     * Cycles a counter through 0, 1, 2, 0, kept under "count_key" in this activity's own
     * preferences file, and shows an interstitial whenever the stored value becomes 2. With
     * nothing stored and savedCount at 0, successive selections store 1, 2, 0, 1, 2. So the ad is
     * requested on the second selection and then on every third one.
     */
    public void updateCount() {
        // getPreferences uses a file private to this activity, separate from the default file that
        // holds "theme_key".
        SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();

        // When "count_key" is absent, the current savedCount is the default, and that is 0 on a
        // fresh activity.
        count = getPreferences(Context.MODE_PRIVATE).getInt("count_key", savedCount);
        // A stored 0 or 1 advances by one; a stored 2 wraps to 0.
        if (count < 2) {
            count++;
        } else {
            count = 0;
        }
        editor.putInt("count_value", count).apply();
        // apply updates the in-memory copy at once, so the read on the next line already sees the
        // new count even though the disk write happens later.
        getPreferences(Context.MODE_PRIVATE).edit().putInt("count_key", count).apply();
        savedCount = getPreferences(Context.MODE_PRIVATE).getInt("count_key", savedCount);
        // Example: stored 1 becomes 2 and the ad is requested. If no interstitial is loaded yet,
        // showInterstitialAd only logs, and the next request comes three selections later.
        if (savedCount == 2) {
            showInterstitialAd();
        }
    }

    /**
     * Walks all 25 ids, refills themeButtons on each call, and paints the button at selectedTheme
     * green and every other one white. If selectedTheme is outside 0 to 24, all buttons end up
     * white.
     */
    public void updateThemeButtons() {
        for (index = 0; index < themeIds.length; index++) {
            themeButtons[index] = findViewById(themeIds[index]);
            if (index == selectedTheme) {
                // Example: selectedTheme 3 makes theme4_imageButton green.
                themeButtons[index].setBackgroundResource(R.color.gnt_green);
            } else {
                themeButtons[index].setBackgroundResource(R.color.white);
            }
        }
    }

    /**
     * Shows only an ad already loaded into interstitialAd; no request is made from here.
     */
    public void showInterstitialAd() {
        // Display the interstitial ad.
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Position i must be the button whose tap stores i in onClick, since updateThemeButtons
     * compares positions with selectedTheme.
     */
    int[] themeIds = new int[]{R.id.theme1_imageButton, R.id.theme2_imageButton, R.id.theme3_imageButton,
            R.id.theme4_imageButton, R.id.theme5_imageButton, R.id.theme6_imageButton,
            R.id.theme7_imageButton, R.id.theme8_imageButton, R.id.theme9_imageButton,
            R.id.theme10_imageButton, R.id.theme11_imageButton, R.id.theme12_imageButton,
            R.id.theme13_imageButton, R.id.theme14_imageButton, R.id.theme15_imageButton,
            R.id.theme16_imageButton, R.id.theme17_imageButton, R.id.theme18_imageButton,
            R.id.theme19_imageButton, R.id.theme20_imageButton, R.id.theme21_imageButton,
            R.id.theme22_imageButton, R.id.theme23_imageButton, R.id.theme24_imageButton,
            R.id.theme25_imageButton
    };

    /**
     * Field initializers run in textual order and this one reads themeIds.length, so themeIds must
     * stay declared above it.
     */
    ImageButton themeButtons[] = new ImageButton[themeIds.length];

    /**
     * Maps each button id to its index, with button k storing k - 1. An id not listed leaves
     * "theme_key" unchanged, but the spinner, redraw and counter step below still run.
     */
    @SuppressLint({"ResourceAsColor", "NonConstantResourceId"})
    @Override
    public void onClick(View v) {
        // Edits the default preferences file, the one onCreate reads "theme_key" from.
        SharedPreferences.Editor editor = preferences.edit();
        switch (v.getId()) {
            case R.id.theme1_imageButton:
                // Example: theme1 stores 0, and theme25 further down stores 24.
                editor.putInt("theme_key", 0).apply();
                break;
            case R.id.theme2_imageButton:
                editor.putInt("theme_key", 1).apply();
                break;
            case R.id.theme3_imageButton:
                editor.putInt("theme_key", 2).apply();
                break;
            case R.id.theme4_imageButton:
                editor.putInt("theme_key", 3).apply();
                break;
            case R.id.theme5_imageButton:
                editor.putInt("theme_key", 4).apply();
                break;
            case R.id.theme6_imageButton:
                editor.putInt("theme_key", 5).apply();
                break;
            case R.id.theme7_imageButton:
                editor.putInt("theme_key", 6).apply();
                break;
            case R.id.theme8_imageButton:
                editor.putInt("theme_key", 7).apply();
                break;
            case R.id.theme9_imageButton:
                editor.putInt("theme_key", 8).apply();
                break;
            case R.id.theme10_imageButton:
                editor.putInt("theme_key", 9).apply();
                break;
            case R.id.theme11_imageButton:
                editor.putInt("theme_key", 10).apply();
                break;
            case R.id.theme12_imageButton:
                editor.putInt("theme_key", 11).apply();
                break;
            case R.id.theme13_imageButton:
                editor.putInt("theme_key", 12).apply();
                break;
            case R.id.theme14_imageButton:
                editor.putInt("theme_key", 13).apply();
                break;
            case R.id.theme15_imageButton:
                editor.putInt("theme_key", 14).apply();
                break;
            case R.id.theme16_imageButton:
                editor.putInt("theme_key", 15).apply();
                break;
            case R.id.theme17_imageButton:
                editor.putInt("theme_key", 16).apply();
                break;
            case R.id.theme18_imageButton:
                editor.putInt("theme_key", 17).apply();
                break;
            case R.id.theme19_imageButton:
                editor.putInt("theme_key", 18).apply();
                break;
            case R.id.theme20_imageButton:
                editor.putInt("theme_key", 19).apply();
                break;
            case R.id.theme21_imageButton:
                editor.putInt("theme_key", 20).apply();
                break;
            case R.id.theme22_imageButton:
                editor.putInt("theme_key", 21).apply();
                break;
            case R.id.theme23_imageButton:
                editor.putInt("theme_key", 22).apply();
                break;
            case R.id.theme24_imageButton:
                editor.putInt("theme_key", 23).apply();
                break;
            case R.id.theme25_imageButton:
                editor.putInt("theme_key", 24).apply();
                break;
        }
        // apply has already updated the in-memory preferences, so this read returns the index just
        // written.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        selectedTheme = preferences.getInt("theme_key", 0);
        progressBar.setVisibility(ProgressBar.VISIBLE);
        // The no-argument Handler posts to this thread's looper, here the main thread, so the view
        // updates in run happen on the UI thread after 450 ms.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                progressBar.setVisibility(ProgressBar.GONE);
                updateThemeButtons();
                // The counter steps on every tap, including a tap on the theme that is already
                // selected.
                updateCount();
                Toast.makeText(getApplicationContext(), "Theme is Successfully selected", Toast.LENGTH_SHORT).show();
            }
        }, 450);
    }

    /**
     * The home item is handled as a back press and closes this screen; any other item goes to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
