/*
 * Handles the never-warn-again button of the calibration dialog. It stores NEVER_WARN_AGAIN as
 * true in LocationPrefs' preferences, then dismisses the dialog and clears the activity's static
 * reference to it.
 */
package app.main.qibla;

import android.content.SharedPreferences;
import android.view.View;

import app.main.qibla.util.LocationPrefs;

import com.afollestad.materialdialogs.MaterialDialog;

import com.briberex.compass.arrowqibla.ArrowQiblaActivity;

public class NeverWarnAgainListener implements View.OnClickListener {
    public final ArrowQiblaActivity activity;

    public NeverWarnAgainListener(ArrowQiblaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            LocationPrefs prefs = new LocationPrefs(this.activity);
            SharedPreferences.Editor editor = prefs.preferences.edit();
            editor.putBoolean("NEVER_WARN_AGAIN", true);
            // commit writes synchronously on the calling thread; a failure while storing is
            // swallowed, so the dialog still closes.
            editor.commit();
        } catch (Exception e) {
        }
        try {
            MaterialDialog dialog = ArrowQiblaActivity.calibrationDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e2) {
        }
        ArrowQiblaActivity.calibrationDialog = null;
    }
}
