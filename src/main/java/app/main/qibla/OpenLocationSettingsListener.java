/*
 * Continue button of the GPS-settings dialog: it closes the dialog, opens the system
 * location-source settings with request code 9888, and drops the activity's API client by
 * disconnecting it and setting it to null.
 */
package app.main.qibla;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import com.briberex.compass.arrowqibla.ArrowQiblaActivity;

public class OpenLocationSettingsListener implements View.OnClickListener {
    public final ArrowQiblaActivity activity;
    public final MaterialDialog dialog;

    public OpenLocationSettingsListener(ArrowQiblaActivity activity, MaterialDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        ArrowQiblaActivity.instance.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 9888);
        // With the client null, a later refresh runs setupLocationClient and starts the whole
        // settings check again.
        this.activity.googleApiClient.disconnect();
        this.activity.googleApiClient = null;
    }
}
