package app.main.qibla;

import android.view.View;

import c.a.a.g_2;

import com.briberex.compass.arrowqibla.ArrowQiblaActivity;

public class CalibrationDialogCloseListener implements View.OnClickListener {
    public CalibrationDialogCloseListener(ArrowQiblaActivity activity) {
    }

    @Override
    public void onClick(View v) {
        try {
            g_2 _dialog = ArrowQiblaActivity.calibrationDialog;
            if (_dialog != null) {
                (_dialog).dismiss();
            }
        } catch (Exception e) {
        }
        // Runs after the try, so the static reference is cleared even if dismiss throws.
        ArrowQiblaActivity.calibrationDialog = null;
    }
}
