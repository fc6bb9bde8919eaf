/*
 * Click handler for the rating dialog's remind button; it dismisses the dialog without writing any
 * preference.
 */
package app.dialog;

import android.view.View;

public class RemindClickListener implements View.OnClickListener {

    public final RatingDialog dialog;

    public RemindClickListener(RatingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
