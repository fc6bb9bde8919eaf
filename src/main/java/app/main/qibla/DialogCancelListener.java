/*
 * When the calibration dialog is cancelled, this clears ArrowQiblaActivity's static reference so
 * it no longer points at a closed dialog.
 */
package app.main.qibla;

import android.content.DialogInterface;

import com.briberex.compass.arrowqibla.ArrowQiblaActivity;

public class DialogCancelListener implements DialogInterface.OnCancelListener {
    public DialogCancelListener(ArrowQiblaActivity activity) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ArrowQiblaActivity.calibrationDialog = null;
    }
}
