/*
 * Runs on the UI thread to configure and show the rating prompt for the launcher's activity; an
 * exception anywhere, including in show, is swallowed, so a failure only leaves the prompt
 * unshown.
 */
package app.main.qibla;

import android.app.Activity;

import app.main.qibla.util.RateDialog;

import com.briberex.compass.R;

import java.util.concurrent.TimeUnit;

public class RateDialogTask implements Runnable {
    public final RateDialogLauncher launcher;

    public RateDialogTask(RateDialogLauncher launcher) {
        this.launcher = launcher;
    }

    public void run() {
        try {
            Activity activity = this.launcher.activity;
            RateDialog rateDialog = new RateDialog(activity);
            rateDialog.feedbackThreshold = 3;
            rateDialog.feedbackEmail = "contact@mail.example";
            // timeUnit and delayAmount combine to a value of 2 seconds.
            rateDialog.timeUnit = TimeUnit.SECONDS;
            rateDialog.delayAmount = 2L;
            rateDialog.launchCount = 3;
            // All prompt texts come from string resources, so they follow the device locale.
            rateDialog.rateText = activity.getString(R.string.rate_);
            rateDialog.messageText = activity.getString(R.string.rate_message);
            rateDialog.titleText = activity.getString(R.string.title_rate);
            rateDialog.neverText = activity.getString(R.string.never);
            rateDialog.laterText = activity.getString(R.string.not_now);
            rateDialog.debug = false;
            rateDialog.show();
        } catch (Exception e) {
        }
    }
}
