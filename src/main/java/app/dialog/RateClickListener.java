/*
 * Click handler for the rating dialog's rate button: it stores RATED_IN_STORE as true in the
 * RATE_AREA_DISTANCE preferences, then dismisses the dialog.
 */
package app.dialog;

import android.content.Context;
import android.view.View;

public class RateClickListener implements View.OnClickListener {

    public final RatingDialog dialog;

    public RateClickListener(RatingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.activity.getSharedPreferences("RATE_AREA_DISTANCE", Context.MODE_PRIVATE).edit().putBoolean("RATED_IN_STORE", true).apply();
        dialog.dismiss();
    }
}
