package com.midario.smartdroid;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.midario.smartdroid.commons.AppRateHelper;
import com.midario.smartdroid.commons.Constants;
import com.midario.smartdroid.commons.SharedPreferencesHelper;
import com.midario.smartdroid.tts.TextToSpeechController;
import com.midario.smartdroid.tts.TextToSpeechInitializer;
import com.midario.smartdroid.tts.TextToSpeechStartupListener;
import com.midario.smartdroid.wikipedia.client.api.WikipediaConnectionException;
import com.midario.smartdroid.wikipedia.client.api.WikipediaPage;
import com.midario.smartdroid.wikipedia.client.api.WikipediaService;
import com.midario.smartdroid.wikipedia.client.impl.ClientConfig;
import com.midario.smartdroid.wikipedia.client.impl.WikipediaClient;
import com.midario.smartdroid.wikipedia.client.impl.WikipediaPageImpl;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class MainActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, TextToSpeechStartupListener {

    private static final String LOG_TAG = MainActivity.class.getSimpleName();
    private static final int REQUEST_CODE_INSTALL_VOICE_RECOGNITION = 1001;
    private static final int REQUEST_CODE_SPEECH_INPUT = 1002;

    private final AppRateHelper mAppRateHelper = new AppRateHelper();
    private final SharedPreferencesHelper mSharedPreferencesHelper = new SharedPreferencesHelper();
    private FirebaseAnalytics mFirebaseAnalytics;
    private Intent mRecognizerIntent;
    private FloatingActionButton mMicActionButton;
    private WikipediaService mWikipediaService;
    private CircularProgressView mProgressBarWebView;
    private AsyncTask mWikipediaTask;
    private TextToSpeech mTts;
    private TextToSpeechInitializer mTtsInit;
    private TextToSpeechController mTextToSpeechController;
    private LinearLayout mMediaControllerView;
    private WebView mWebView;
    private AdView mAdView;
    private ActionBar mActionBar;
    private NavigationDrawerHandler mNavigationDrawerHandler;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // Setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);

        // Set toolbar menu
        toolbar.inflateMenu(R.menu.action_bar_menu);
        toolbar.setTitleTextColor(getResources().getColor(R.color.material_white));
        // This must come before getSupportActionBar, or mActionBar would not refer to this
        // toolbar.
        setSupportActionBar(toolbar);

        // initFabric only logs here; nothing is initialised.
        initFabric();

        // Initialize Firebase Analytics
        initFirebase();

        // Set up ads
        initAdMob();

        // Set media stream volume to type STREAM_MUSIC, so the volume of the player can be controlled using the volume control keys.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Lock screen orientation
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Set the default shared preferences
        SharedPreferences spDefault = PreferenceManager.getDefaultSharedPreferences(this);

        // Initialize the shared preferences helper
        mSharedPreferencesHelper.init(spDefault);

        // Initialize wikipedia api service
        mWikipediaService = new WikipediaClient(new ClientConfig(spDefault));

        // Initialize recognizer intent
        initVoiceRecognizerIntent();

        // Initialize text to speech service
        mTtsInit = new TextToSpeechInitializer(this, Locale.getDefault(), this);

        // Init ui
        mMicActionButton = findViewById(R.id.micActionButton);
        mProgressBarWebView = findViewById(R.id.ProgressBarWebView);
        initWebView();
        mMediaControllerView = findViewById(R.id.mediaController);

        // Setup navigation drawer.
        mActionBar = getSupportActionBar();
        // This must run after mActionBar is assigned, because NavigationDrawerHandler.onCreate
        // reads it. It also creates mDrawerToggle, which onPostCreate, onConfigurationChanged and
        // onOptionsItemSelected use.
        mNavigationDrawerHandler = new NavigationDrawerHandler();
        mNavigationDrawerHandler.onCreate();

        // Initialize application rate notification
        mAppRateHelper.onCreate(this);
    }

    private void initFabric() {
        Log.d(LOG_TAG, "APP running in debug mode - fabric is disabled");
    }

    private void initFirebase() {
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The language code is two letters, e.g. "en", and is recorded once per onCreate.
        String userLanguage = Locale.getDefault().getLanguage();
        mFirebaseAnalytics.setUserProperty(Constants.FIREBASE_DEFAULT_USER_LANGUAGE_PROPERTY_NAME, userLanguage);
    }

    private void initAdMob() {
        MobileAds.initialize(getApplicationContext());
        mAdView = findViewById(R.id.adView);

        // These ids mark devices that receive test ads.
        final List<String> testDeviceIds = Arrays.asList("YOUR_TEST_DEVICE_ID_1", "YOUR_TEST_DEVICE_ID_2");

        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The ad stays hidden until an article is loaded in populateWebView, and it is hidden
        // again while an error snackbar is showing.
        mAdView.setVisibility(View.INVISIBLE);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Google AnalysisI - Ad clicked data logger
                mFirebaseAnalytics.logEvent("ad_clicked", null);
            }
        });
    }

    private void initWebView() {
        mWebView = findViewById(R.id.webview);
        // Enable inner link clicks
        mWebView.setWebViewClient(new ProgressBarWebViewClient());

        // With JavaScript enabled, scripts in loaded pages cannot open windows on their own
        // because of the next setting.
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Disable opening popups
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
    }

    /**
     * On click handler for stop button.
     *
     * @param view The view that was pressed.
     */
    public void onStopButtonPressed(View view) {
        Log.d(LOG_TAG, "onStopButtonPressed");

        if (mTts.isSpeaking()) {
            mTts.stop();
        }

        if (mWikipediaTask != null && !mWikipediaTask.isCancelled()) {
            mWikipediaTask.cancel(true);
        }

        switchFromSpeakViewToSearchView();

        // Google Analisys - media player stop data logger
        mFirebaseAnalytics.logEvent("media_player_stop", null);
    }

    /**
     * On click handler for next button.
     *
     * @param view The view that was pressed.
     */
    public void onNextButtonPressed(View view) {
        mTextToSpeechController.speakNext();

        // Google Analisys - media player next data logger
        mFirebaseAnalytics.logEvent("media_player_next", null);
    }

    /**
     * On click handler for previous button.
     *
     * @param view The view that was pressed.
     */
    public void onPreviousButtonPressed(View view) {
        mTextToSpeechController.speakPrevious();

        // Google Analisys - media player prev data logger
        mFirebaseAnalytics.logEvent("media_player_prev", null);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the drawer click
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Handle your other action bar items...
        switch (item.getItemId()) {
            case R.id.action_privacy_policy: {
                Intent webViewIntent = new Intent(MainActivity.this, WebViewActivity.class);
                webViewIntent.putExtra(WebViewActivity.URL, this.getString(R.string.privacy_policy_url));
                startActivity(webViewIntent);
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        Log.d(LOG_TAG, "onStart");
        super.onStart();

        // if voice search package is not installed, we display message.
        if (!isVoiceSearchInstalled()) {
            // Google Analytics - install voice search data logger
            mFirebaseAnalytics.logEvent("install_voice_search_dialog", null);

            // Show dialog and prompt to user.
            showDialogInstallVoiceSearch();
        }

        // Check if app rating notification is needed
        mAppRateHelper.check();

        // If we haven't already prompted for the floating action button, show it.
        if (!mSharedPreferencesHelper.isPromptForMicFabAlreadyBeenDisplayed()) {
            showFabPromptForMicActionButton();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history; only at index 0 does it leave the activity.
        // about:blank loads from the mic button count as history entries too.
        if (mWebView.copyBackForwardList().getCurrentIndex() > 0) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        // Google Analytics - application paused
        mFirebaseAnalytics.logEvent("app_pause", null);

        // AdMob
        mAdView.pause();

        super.onPause();
    }

    @Override
    public void onStop() {
        // Leaving the screen stops speech and restores the search view, so a later return starts
        // with the mic button visible.
        if (mTts != null && mTts.isSpeaking()) {
            mTts.stop();
            switchFromSpeakViewToSearchView();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // AdMob
        mAdView.resume();

        // Google Analytics - Application resumed
        mFirebaseAnalytics.logEvent("app_resumed", null);
    }

    /**
     * Checks if voice search application that has speech recognizer is installed at device.
     *
     * @return true if voice search installed, false otherwise.
     */
    private boolean isVoiceSearchInstalled() {
        Log.i(LOG_TAG, "isVoiceSearchInstalled");

        // Check if voice recognition is present.
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);

        // An empty list means no activity handles ACTION_RECOGNIZE_SPEECH. onStart calls this on
        // every start, so the install dialog can reappear each time.
        if (activities.size() == 0) {
            Log.i(LOG_TAG, "Recognizer not present. Go to the market and install application.");
            return false;
        }

        return true;
    }

    /**
     * Displays dialog for installing voice search application, asking for confirmation to user.
     */
    public void showDialogInstallVoiceSearch() {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.voice_search_store_url)));
                // onActivityResult does not act on this request code; the next onStart repeats the
                // check.
                startActivityForResult(goToMarket, REQUEST_CODE_INSTALL_VOICE_RECOGNITION);
            }
        };

        // Upload voice search from market.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(getString(R.string.voiceSearchDownload))
                .setPositiveButton(R.string.ok, dialogClickListener)
                .show();
    }

    private void promptSpeechInputDialog() {

        try {
            // ActivityNotFoundException is caught here because the recognizer can be missing even
            // after the onStart check.
            startActivityForResult(mRecognizerIntent, REQUEST_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(), getString(R.string.speech_not_available), Toast.LENGTH_SHORT).show();

            // Google Analytics - speech not available data logger
            mFirebaseAnalytics.logEvent("speech_not_available", null);
        }
    }

    /**
     * Initializes the voice recognizer intent.
     */
    private void initVoiceRecognizerIntent() {
        mRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        mRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
        mRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        mRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        // Only one result is requested, and onActivityResult reads only index 0.
        mRecognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
    }

    /**
     * Receiving speech input.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == REQUEST_CODE_SPEECH_INPUT) {
            // A cancelled or empty recognition leaves the screen as onMicButtonPressed left it; no
            // query is started.
            if (resultCode == RESULT_OK && null != intent) {
                ArrayList<String> result = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                final String resultAsText = result.get(0);

                // The task is kept so that the stop and mic buttons can cancel it.
                mWikipediaTask = new WikipediaQueryTask().execute(resultAsText);

                // Google Analysis - data logger
                mFirebaseAnalytics.logEvent("query_wikipedia", null);

            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Called by the Android system when this activity is no longer needed.
     * Releases the TTS and ad resources for this application.
     */
    @Override
    public void onDestroy() {
        // shutdown releases the engine; mTts is nulled so later null checks skip it.
        if (mTts != null) {
            if (mTts.isSpeaking()) {
                mTts.stop();
            }

            mTts.shutdown();
            mTts = null;
        }
        mAdView.destroy();
        super.onDestroy();
    }

    /**
     * Mic button click event handler.
     *
     * @param view the view that was pressed
     */
    public void onMicButtonPressed(View view) {
        Log.d(LOG_TAG, "onMicButtonPressed");

        // Both are checked because the controller is null until TTS initialises.
        if ((mTextToSpeechController != null) && (mNavigationDrawerHandler != null)) {
            mTextToSpeechController.reset();
            mNavigationDrawerHandler.reset();
        }

        // After cancel, AsyncTask skips onPostExecute for this task, so a stale result cannot
        // replace the new search. cancel(true) also interrupts the background thread.
        if (mWikipediaTask != null && !mWikipediaTask.isCancelled()) {
            mWikipediaTask.cancel(true);
        }

        if (mWebView != null) {
            // Clears the previous article before the new query.
            mWebView.loadUrl("about:blank");
        }

        if (mTts != null && mTts.isSpeaking()) {
            mTts.stop();
        }

        // Hides the previous playback controls while a new query is pending.
        if (mMediaControllerView.getVisibility() == View.VISIBLE) {
            mMediaControllerView.setVisibility(View.INVISIBLE);
        }

        // Prompt speech input dialog.
        promptSpeechInputDialog();

        // Marks the mic prompt as seen, so onStart stops showing it.
        if (!mSharedPreferencesHelper.isPromptForMicFabAlreadyBeenDisplayed()) {
            mSharedPreferencesHelper.setPromptForMicFabAlreadyBeenDisplayed();
        }

        // Google Analytics - mic button pressed data logger
        mFirebaseAnalytics.logEvent("mic_button_pressed", null);
    }

    /**
     * Show prompt to user to press mic button, for searching.
     */
    public void showFabPromptForMicActionButton() {
        SpannableStringBuilder secondaryText = new SpannableStringBuilder(this.getBaseContext().getText(R.string.fab_prompt_secondary_text));
        secondaryText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.primary)), 0, 0, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        SpannableStringBuilder primaryText = new SpannableStringBuilder(this.getBaseContext().getText(R.string.fab_prompt_primary_text));
        primaryText.setSpan(new BackgroundColorSpan(ContextCompat.getColor(this, R.color.icons)), 0, 0, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        new MaterialTapTargetPrompt.Builder(MainActivity.this).setTarget(findViewById(R.id.micActionButton)).setPrimaryText(primaryText).setSecondaryText(secondaryText).setBackButtonDismissEnabled(true).setAnimationInterpolator(new FastOutSlowInInterpolator()).create().show();
    }

    @Override
    public void onTtsSuccessfulInit(TextToSpeech tts) {
        Log.i(LOG_TAG, "TTS is initialized and ready for use");
        // mTts and mTextToSpeechController are null until this runs. Callers that may run earlier
        // check for null.
        mTts = tts;
        setTtsListener();
        mTextToSpeechController = new TextToSpeechController(mTts);
    }

    /** Sets up the listener for TTS events (e.g. starts speaking, done speaking) */
    private void setTtsListener() {

        int listenerResult = mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

            @Override
            public void onDone(String utteranceId) {
                MainActivity.this.onTtsDoneSpeaking(utteranceId);
            }

            @Override
            public void onError(String utteranceId) {
                MainActivity.this.onTtsErrorSpeaking(utteranceId);
            }

            @Override
            public void onStart(String utteranceId) {
                MainActivity.this.onTtsStartSpeaking(utteranceId);
            }
        });

        // On failure only a log is written. No start or done callbacks will arrive, so the view
        // never switches to speak mode and playback does not chain.
        if (listenerResult != TextToSpeech.SUCCESS) {
            Log.e(LOG_TAG, "failed to add utterance progress listener");
        }
    }

    protected void speechNotAvailable() {
        DialogInterface.OnClickListener clickListener = makeOnFailedToInitHandler();
        new AlertDialog.Builder(this)
                .setTitle(R.string.error)
                .setMessage(R.string.speech_not_available)
                .setPositiveButton(R.string.ok, clickListener)
                .create()
                .show();
    }

    /**
     * The first utterance start switches to the speak view; later starts repeat the same switch.
     */
    private void onTtsStartSpeaking(String utteranceId) {
        Log.d(LOG_TAG, "onTtsStartSpeaking - Utterance Id: " + utteranceId);
        switchFromSearchViewToSpeakView();
    }

    private void onTtsErrorSpeaking(String utteranceId) {
        Log.w(LOG_TAG, "onTtsErrorSpeaking on utteranceId:" + utteranceId);

        // Google Analysis - data logger
        mFirebaseAnalytics.logEvent("tts_error_speaking", null);
    }

    /**
     * Callbacks keep arriving after stop only if the engine delivers them. This method assumes
     * utteranceId is non-null.
     */
    private void onTtsDoneSpeaking(String utteranceId) {
        Log.d(LOG_TAG, "onTtsDoneSpeaking - Utterance id: " + utteranceId);

        // Utterance ids are classified by their markers, and the order of the tests matters. A
        // "-FINAL_UTTERANCE-" id ends playback even if it also ends with "-PART". Any other id not
        // ending in "-PART" advances to the next section. An id ending in "-PART" is one chunk of
        // a longer text and waits for the rest.
        if (utteranceId.contains(TextToSpeechController.UTTERANCE_FINAL_MARKER)) {
            Log.d(LOG_TAG, "Final utterance. Utterance-id:" + utteranceId);
            switchFromSpeakViewToSearchView();
            // Google Analysis - finished speaking data logger
            mFirebaseAnalytics.logEvent("tts_finished_speaking", null);
        } else if (!utteranceId.endsWith(TextToSpeechController.UTTERANCE_SUFFIX_AS_CHUNK)) {
            Log.d(LOG_TAG, "Text is not part of chunks. Utterance-id:" + utteranceId);
            // continue onto the next section
            mTextToSpeechController.speakNext();
        } else {
            Log.d(LOG_TAG, "Text is part of chunks. Utterance-id:" + utteranceId);
        }
    }

    /**
     * Switches media from Search View to Speak View.
     * Speak View layout includes: media controller(previous, stop and next buttons)
     * Search View layout includes: mic fab button
     */
    private void switchFromSearchViewToSpeakView() {
        // Utterance progress callbacks arrive off the main thread, so view and window changes are
        // posted to the UI thread.
        runOnUiThread(() ->{
            mMediaControllerView.setVisibility(View.VISIBLE);
            mMicActionButton.setVisibility(View.INVISIBLE);
            // Prevent from screen power-saving while speaking processing
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        });
    }

    /**
     * Switches media from Speak View to Search View
     */
    private void switchFromSpeakViewToSearchView() {
        // Called from TTS callbacks and lifecycle methods alike, so the work always goes through
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            public void run() {
                mMediaControllerView.setVisibility(View.INVISIBLE);
                mMicActionButton.setVisibility(View.VISIBLE);
                // Allow power-saving to occur (screen turn off)
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    @Override
    public void onTtsRequireLanguageData() {
        mTtsInit.installLanguageData();
        // Google Analysis - data logger
        mFirebaseAnalytics.logEvent("language_data_needed_install", null);

    }

    @Override
    public void onTtsWaitingForLanguageData() {
        // "Wait" closes the activity through finish; "Retry" starts the language data install
        // again.
        DialogInterface.OnClickListener failedClickListener = makeOnFailedToInitHandler();
        DialogInterface.OnClickListener clickListener = makeOnClickInstallDialogListener();
        AlertDialog alertDialogObj = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_title_info))
                .setMessage(getString(R.string.dialog_text_wait_tts_install_language_data))
                .setNegativeButton(getString(R.string.dialog_button_wait), failedClickListener)
                .setPositiveButton(getString(R.string.dialog_button_retry), clickListener)
                .create();

        alertDialogObj.show();
    }

    /**
     * Handler for install TTS dialog list
     */
    private DialogInterface.OnClickListener makeOnClickInstallDialogListener() {
        return (dialog, which) -> {
            mTtsInit.installLanguageData();
        };
    }

    private DialogInterface.OnClickListener makeOnFailedToInitHandler() {
        return (dialog, which) -> {
            finish();
        };
    }

    @Override
    public void onTtsFailedToInit() {
        AlertDialog alertDialogObj = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_title_error))
                .setMessage(getString(R.string.dialog_text_tts_unable_to_create))
                .setNeutralButton(getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    // The empty handler only dismisses the dialog; the activity stays open without
                    // TTS.
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                })
                .create();

        alertDialogObj.show();
    }

    public void showSnackBarWithErrorMsg(final String errorMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The ad is hidden while the snackbar shows. On dismissal it is made visible again
                // whatever its earlier state.
                mAdView.setVisibility(View.INVISIBLE);
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), errorMsg, Snackbar.LENGTH_LONG);
                snackbar.setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        mAdView.setVisibility(View.VISIBLE);
                    }
                });

                snackbar.show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar_menu, menu);
        return true;
    }

    /**
     * Stop loading indicator
     */
    private void stopProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBarWebView.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void populateNavigationDrawer(List<String> tocs) {
        // The drawer labels come from extractSectionTitles, not the raw table of contents handed
        // to the controller.
        mNavigationDrawerHandler.updateTocs(tocs);
    }

    private class NavigationDrawerHandler implements AdapterView.OnItemClickListener {

        /**
         * This list is the adapter's backing list. It must be changed in place and followed by
         * notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
         */
        private final List<String> tocs = new ArrayList<>();
        private ArrayAdapter<String> adapter;
        private DrawerLayout drawerLayout;
        private ListView drawerList;

        public void onCreate() {

            adapter = new ArrayAdapter<>(
                    MainActivity.this.getApplication(),
                    R.layout.drawer_list_item,
                    tocs);

            // The toggle and drawer listener below both need this layout.
            drawerLayout = findViewById(R.id.drawer_layout);
            drawerList = findViewById(R.id.left_drawer);
            drawerList.setAdapter(adapter);
            drawerList.setOnItemClickListener(this);

            mDrawerToggle = new ActionBarDrawerToggle(MainActivity.this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {

                /**
                 * Called when a drawer is closed
                 */
                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);

                    // Google Analytics - navigation drawer closed data logger
                    mFirebaseAnalytics.logEvent("nav_drawer_closed", null);
                }

                /**
                 * Called when a drawer is opened
                 */
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);

                    // Google Analytics - navigation drawer opened data logger
                    mFirebaseAnalytics.logEvent("nav_drawer_opened", null);
                }
            };

            // Setting the toggle as listener keeps the home indicator in step with the drawer's
            // open state.
            drawerLayout.setDrawerListener(mDrawerToggle);

            // Enables the home button so taps reach mDrawerToggle in onOptionsItemSelected.
            if (mActionBar != null) {
                mActionBar.setDisplayHomeAsUpEnabled(true);
                mActionBar.setHomeButtonEnabled(true);
            }
        }

        /**
         * Jumps to listen to the given position.
         *
         * @param position to listen to.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Drawer position p starts speech at controller index 2p + 1, so entries land only on
            // odd indices: position 0 → 1, position 2 → 5. onPostExecute starts at index 0. If the
            // drawer list and the controller's indexing ever drift apart, this arithmetic must
            // change with them. Without an initialised engine nothing is spoken.
            if (mTextToSpeechController != null) {
                mTextToSpeechController.speak(position * 2 + 1);
            }
            drawerLayout.closeDrawers();
            showToastForSelectedSection(position);
            mMicActionButton.setVisibility(View.INVISIBLE);

            // Google Analisys - data logger
            mFirebaseAnalytics.logEvent("nav_drawer_item_clicked", null);
        }

        public void showToastForSelectedSection(int position) {
            // position indexes tocs directly, because tocs backs the adapter.
            String selectedToc = tocs.get(position);
            Toast toast = Toast.makeText(getApplicationContext(), selectedToc, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        public void updateTocs(List<String> tocs) {
            this.tocs.clear();
            this.tocs.addAll(tocs);
            adapter.notifyDataSetChanged();
        }

        public void reset() {
            // Clears the drawer when a new search starts; the controller is reset separately by
            // the caller.
            tocs.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Execute Query API at the background thread - The query is used to search for
     * the most relevant article on Wikipedia.
     */
    private class WikipediaQueryTask extends AsyncTask<Object, Void, WikipediaPage> {

        /**
         * This shadows the activity's LOG_TAG, so log lines from this task carry the task's class
         * name.
         */
        private final String LOG_TAG = WikipediaQueryTask.class.getSimpleName();

        /** The message onPostExecute shows when no page is found. */
        private int mErrorMessageId = R.string.error_not_found;

        @Override
        protected void onPreExecute() {

            // onPreExecute already runs on the UI thread, so runOnUiThread runs this immediately.
            runOnUiThread(new Runnable() {
                public void run() {
                    mNavigationDrawerHandler.reset();
                    mProgressBarWebView.setVisibility(View.VISIBLE);
                    mMicActionButton.setVisibility(View.INVISIBLE);
                }
            });
        }

        @Override
        protected WikipediaPage doInBackground(Object... params) {
            WikipediaPageImpl wikipediaPage = null;

            try {
                final String inputText = (String) params[0];
                Log.d(LOG_TAG, "Input text: " + inputText);
                // doInBackground runs on a worker thread, so the toast is posted to the UI thread
                // inside showToast.
                showToast(inputText);

                if (inputText != null && !inputText.isEmpty()) {
                    // Google Analysis - wikipedia fetch data logger
                    mFirebaseAnalytics.logEvent("fetch_wikipedia_page", null);
                    // A failed search or article fetch leaves no page, so onPostExecute shows the
                    // error: a connection error for I/O failures, not found for any other.
                    wikipediaPage = (WikipediaPageImpl) mWikipediaService.fetchWikipediaPage(inputText);

                    // The full article is fetched only for a non-empty search result; the fetch
                    // blocks this worker thread.
                    if (!wikipediaPage.isEmpty()) {
                        // Fetch the Wikipedia article's full content
                        wikipediaPage.setPageContentAsJsoupDoc(Jsoup.connect(wikipediaPage.getFullURL()).get());
                    }
                }
            } catch (WikipediaConnectionException | IOException connExp) {
                wikipediaPage = null;
                mErrorMessageId = R.string.error_on_connection;
                // Google Analysis - wikipedia error data logger
                mFirebaseAnalytics.logEvent("wikipedia_page_connection_error", null);
            } catch (Exception e) {
                Log.w(LOG_TAG, "exception: " + e);
                wikipediaPage = null;
            }

            return wikipediaPage;
        }

        private void showToast(String inputText) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast searchToastMessage = Toast.makeText(getApplicationContext(), inputText, Toast.LENGTH_LONG);
                    searchToastMessage.setGravity(Gravity.BOTTOM, 0, 0);
                    searchToastMessage.show();
                }
            });
        }

        @Override
        protected void onPostExecute(WikipediaPage page) {
            Log.d(LOG_TAG, "onPostExecute.");

            // page is null when the input was null or empty, when the fetch threw, or when the
            // task never assigned it. Null and empty pages are handled the same way.
            if (page != null && !page.isEmpty()) {
                final List<String> sectionTitles = page.getTableOfContents();
                // Generates sections labels
                final List<String> menuOptions = page.extractSectionTitles(sectionTitles);

                // The controller is null until TTS has initialised. In that case the article is
                // still shown and the drawer filled, but nothing is spoken.
                if (mTextToSpeechController != null) {
                    mTextToSpeechController.setTableOfContents(sectionTitles);
                    mTextToSpeechController.speak(0);
                }

                populateWebView(page);
                populateNavigationDrawer(menuOptions);
                setTitle(page.getTitle());

                // Hides the query indicator; the WebView client toggles it again for page loads.
                stopProgressBar();

                // Google Analysis - wikipedia response data logger
                mFirebaseAnalytics.logEvent("wikipedia_response_ok", null);

            } else {
                showSnackBarWithErrorMsg(getApplicationContext().getString(mErrorMessageId));
                // The mic button was hidden in onPreExecute, so it is shown again when nothing was
                // found.
                showMicButton();
                stopProgressBar();
                // Google Analysis - no wikipedia data logger
                mFirebaseAnalytics.logEvent("wikipedia_no_response", null);
            }
        }

        /**
         * Show Mic button.
         */
        private void showMicButton() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMicActionButton.setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * Loads the filtered page content into the web view.
         *
         * @param page the Wikipedia page to display
         */
        private void populateWebView(final WikipediaPage page) {

            // Without a full URL nothing is loaded, and the ad stays hidden.
            if (page.getFullURL() != null) {
                // Takes filtered html (only wikipedia article content)
                final String content = page.getFilteredPageContentAsHtml();

                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // The endpoint is the base URL so that relative links in the filtered
                        // article HTML resolve against it.
                        mWebView.loadDataWithBaseURL(WikipediaClient.ENDPOINT_URL, content, "text/html", "UTF-8", null);
                        // The first loaded article reveals the ad hidden in initAdMob.
                        if (mAdView.getVisibility() == View.INVISIBLE) {
                            mAdView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Keeps link clicks inside the web view and shows the loading indicator while a page loads.
     */
    private class ProgressBarWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // WebViewClient callbacks run on the UI thread, so the view is changed directly.
            mProgressBarWebView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Both error and finish hide the indicator, so a failed load does not leave it
            // spinning.
            mProgressBarWebView.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgressBarWebView.setVisibility(View.GONE);
        }
    }
}
