/*
 * Counts launches and tracks days since the first launch in the activity's private preferences. It
 * shows a three-button rating dialog once at least seven launches and three days have passed.
 * onCreate records the launch and sets an in-memory due flag, which check later reads, so onCreate
 * must run first. Rating or declining stores a flag that stops all further counting. Postponing
 * resets only the launch count.
 */
package com.midario.smartdroid.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.midario.smartdroid.R;

public class AppRateHelper {

    static final int LAUNCHES_BEFORE_ASK_FOR_A_REVIEW = 7;
    static final int DAYS_BEFORE_ASK_FOR_A_REVIEW = 3;
    static final String APP_RATED = "rate_done";
    static final String LAUNCH_COUNTER_NAME = "launch_counter";
    static final String TIMESTAMP_FIRST_LAUNCH_NAME = "first_launch";
    /**
     * Only onCreate sets this to true, and both dialog outcome methods clear it.
     */
    private boolean isTimeToAskForAppReview = false;
    private SharedPreferences sharedPref;
    private Activity mActivity;

    public AppRateHelper(){

    }

    public synchronized void onCreate(Activity activity){
        mActivity = activity;
        sharedPref = mActivity.getPreferences(Context.MODE_PRIVATE);
        boolean isAlreadyRated = sharedPref.getBoolean(APP_RATED, false);
        if (isAlreadyRated) {
            return;
        }

        SharedPreferences.Editor editor = sharedPref.edit();
        // The counter grows on every onCreate until the app is marked rated. For example, the
        // seventh call stores 7, which is the first value that passes the launch threshold.
        long launchCount = sharedPref.getLong(LAUNCH_COUNTER_NAME, 0) + 1;
        editor.putLong(LAUNCH_COUNTER_NAME, launchCount);

        long ts_first_lauch = sharedPref.getLong(TIMESTAMP_FIRST_LAUNCH_NAME, 0);
        // Zero means no first launch is recorded yet, so the current time becomes the start of the
        // waiting period.
        if (ts_first_lauch == 0) {
            ts_first_lauch = System.currentTimeMillis();
            editor.putLong(TIMESTAMP_FIRST_LAUNCH_NAME, ts_first_lauch);
        }

        if (launchCount >= LAUNCHES_BEFORE_ASK_FOR_A_REVIEW) {
            // Three days is 3*24*60*60*1000 = 259,200,000 ms. This product is computed in int and
            // fits, then it is widened to long for the addition.
            if (System.currentTimeMillis() >= ts_first_lauch + ((DAYS_BEFORE_ASK_FOR_A_REVIEW * 24) * 60 * 60 * 1000)) {
                isTimeToAskForAppReview = true;
            }
        }

        // apply writes asynchronously, and it commits the counter and any new timestamp together.
        editor.apply();
    }

    public synchronized void check() {
        if (isTimeToAskForAppReview()) {
            showRateAppDialog();
        }
    }

    private void showRateAppDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(mActivity.getString(R.string.app_rater_dialog_title));
        builder.setMessage(mActivity.getString(R.string.app_rater_dialog_text));
        // The dialog cannot be dismissed without a choice, so the user must pick one of the three
        // buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(mActivity.getString(R.string.app_rater_dialog_button_rate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                rateApp();
                setAppRatedFlag();
            }
        });
        builder.setNeutralButton(mActivity.getString(R.string.app_rater_dialog_button_later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                postponeReview();
            }
        });
        builder.setNegativeButton(mActivity.getString(R.string.app_rater_dialog_button_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setAppRatedFlag();
            }
        });
        builder.show();
    }

    public void rateApp() {
        Uri oGooglePlayUri = Uri.parse("market://details?id=" + mActivity.getPackageName());
        Intent oGooglePlayIntent = new Intent(Intent.ACTION_VIEW, oGooglePlayUri);
        // With NO_HISTORY, the store activity is not kept in the history stack once the user
        // leaves it.
        oGooglePlayIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            mActivity.startActivity(oGooglePlayIntent);
        } catch (ActivityNotFoundException e) {

            // No app handled the market: link, so the store address from string resources is
            // opened instead.
            String appStoreUrl = mActivity.getString(R.string.app_store_url);

            Uri oStoreUri = Uri.parse(appStoreUrl);
            Intent oStoreIntent = new Intent(Intent.ACTION_VIEW, oStoreUri);
            oStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            mActivity.startActivity(oStoreIntent);
        }
        // This is reached only after one of the two starts succeeded. The positive button then
        // calls setAppRatedFlag again, which rewrites the same value.
        setAppRatedFlag();
    }

    private synchronized boolean isTimeToAskForAppReview() {
        return isTimeToAskForAppReview;
    }

    private synchronized void setAppRatedFlag() {
        isTimeToAskForAppReview = false;
        // sharedPref stays null until onCreate runs, and in that case only the in-memory flag is
        // cleared.
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(APP_RATED, true);
            editor.apply();
        }
    }

    private synchronized void postponeReview() {
        isTimeToAskForAppReview = false;
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            // The first-launch time is kept, so once three days have already passed, only seven
            // more launches are needed for the next prompt.
            editor.putLong(LAUNCH_COUNTER_NAME, 0);
            editor.apply();
        }
    }

}
