/*
 * Handles the cancel button of the GPS-settings dialog. It closes that dialog and the loading
 * view, and draws the compass from the activity's last known location if there is one. It then
 * shows the no-location state and a long toast with the body_setting_gps text.
 */
package app.main.qibla;

import android.location.Location;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import com.briberex.compass.R;
import com.briberex.compass.arrowqibla.ArrowQiblaActivity;

public class LocationCancelListener implements View.OnClickListener {
    public final ArrowQiblaActivity activity;
    public final MaterialDialog dialog;

    public LocationCancelListener(ArrowQiblaActivity activity, MaterialDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
        // Each step has its own try, so a failure in one does not skip the later ones.
        try {
            ArrowQiblaActivity.instance.hideLoading();
        } catch (Exception e) {
        }
        try {
            Location location = this.activity.lastLocation;
            if (location != null) {
                // Without an earlier fix the compass is left unchanged and the dimmer stays as it
                // was.
                ArrowQiblaActivity.compassView.initializeCompass(location, ArrowQiblaActivity.kaabaLocation, R.drawable.download);
                ArrowQiblaActivity.setDimmerVisible(false);
            }
        } catch (Exception e2) {
        }
        try {
            ArrowQiblaActivity.showNoLocation();
        } catch (Exception e3) {
        }
        Toast.makeText(ArrowQiblaActivity.instance, ArrowQiblaActivity.instance.getResources().getString(R.string.body_setting_gps), Toast.LENGTH_LONG).show();
    }
}
