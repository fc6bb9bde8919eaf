package app.main.qibla;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import com.briberex.compass.arrowqibla.ArrowQiblaActivity;

public class UpdatePlayServicesListener implements View.OnClickListener {
    public final ArrowQiblaActivity activity;
    public final MaterialDialog dialog;

    public UpdatePlayServicesListener(ArrowQiblaActivity activity, MaterialDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Opens the store page of Google Play services, or its web page when no store app is
     * installed, and closes the dialog.
     */
    @Override
    public void onClick(View v) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
        }
        dialog.dismiss();
    }
}
