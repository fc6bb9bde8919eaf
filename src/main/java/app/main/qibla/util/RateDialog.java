/*
 * Counts launches in the RATE_QIBLA preferences file and, once enough have passed, posts a delayed
 * AlertDialog with rate, later and never buttons. The caller sets the text, count and delay fields
 * before calling show(). timeUnit is read only when the prompt is actually scheduled. A stored
 * NEVER_ASK flag stops both counting and prompting unless debug is set.
 */
package app.main.qibla.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;

import java.util.concurrent.TimeUnit;

/**
 * Rate prompt. Each show() counts one launch; from launchCount launches on, the prompt appears
 * after the delay. Rate opens the store page; rate and never stop the prompt for good; later
 * starts the count again.
 */
public class RateDialog {
    public final Activity activity;
    public final SharedPreferences preferences;
    // Set by the caller; this prompt has no star rating, so no feedback mail is offered.
    public int feedbackThreshold;
    public String feedbackEmail;
    public TimeUnit timeUnit;
    public long delayAmount;
    public int launchCount;
    public String rateText, messageText, titleText, neverText, laterText;
    // True shows the prompt at every launch.
    public boolean debug;

    public RateDialog(Activity activity) {
        this.activity = activity;
        this.preferences = activity.getSharedPreferences("RATE_QIBLA", Context.MODE_PRIVATE);
    }

    public void show() {
        // Once NEVER_ASK is stored, launches are no longer counted.
        if (preferences.getBoolean("NEVER_ASK", false) && !debug) {
            return;
        }
        // The count is stored before the threshold check. With launchCount 3, the first two calls
        // return and the third posts the prompt. Later calls keep posting while the count stays at
        // or above 3.
        int launches = preferences.getInt("LAUNCHES", 0) + 1;
        preferences.edit().putInt("LAUNCHES", launches).apply();
        if (launches < launchCount && !debug) {
            return;
        }
        // Handler() binds to the calling thread's looper, so show() needs a thread with a looper,
        // such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity may have finished during the delay, and a dialog over a closing
                // window would fail.
                if (activity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setTitle(titleText)
                        .setMessage(messageText)
                        .setPositiveButton(rateText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stored before leaving for the store, so the prompt counts as
                                // answered whether the market: link or the https: link is the one
                                // that opens.
                                preferences.edit().putBoolean("NEVER_ASK", true).apply();
                                try {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                                } catch (ActivityNotFoundException e) {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                                }
                            }
                        })
                        .setNeutralButton(laterText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Resetting the count means the prompt comes back only after
                                // launchCount more show() calls.
                                preferences.edit().putInt("LAUNCHES", 0).apply();
                            }
                        })
                        .setNegativeButton(neverText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                preferences.edit().putBoolean("NEVER_ASK", true).apply();
                            }
                        })
                        .show();
            }
        }, timeUnit.toMillis(delayAmount));
    }
}
