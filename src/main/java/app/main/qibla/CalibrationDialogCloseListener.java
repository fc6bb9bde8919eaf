/*
 * Click handler that closes the calibration dialog held in ArrowQiblaActivity's static field, then
 * clears that field.
 */
package app.main.qibla;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import com.briberex.compass.arrowqibla.ArrowQiblaActivity;

public class CalibrationDialogCloseListener implements View.OnClickListener {
    public CalibrationDialogCloseListener(ArrowQiblaActivity activity) {
    }

    @Override
    public void onClick(View v) {
        try {
            MaterialDialog dialog = ArrowQiblaActivity.calibrationDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
        // Reset outside the try, so the field is cleared even when dismiss throws.
        ArrowQiblaActivity.calibrationDialog = null;
    }
}
