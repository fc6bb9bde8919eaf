/*
 * Click handler that dismisses the dialog given at construction; only the dialog is stored, not
 * the activity.
 */
package app.main.qibla;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import com.briberex.compass.arrowqibla.ArrowQiblaActivity;

public class DialogDismissClickListener implements View.OnClickListener {
    /**
     * The dialog this button closes on click.
     */
    public final MaterialDialog dialog;

    public DialogDismissClickListener(ArrowQiblaActivity activity, MaterialDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
