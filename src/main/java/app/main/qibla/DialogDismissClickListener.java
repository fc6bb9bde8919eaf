package app.main.qibla;

import android.view.View;

import c.a.a.g_2;

import com.briberex.compass.arrowqibla.ArrowQiblaActivity;

/**
 * Only dismisses the given dialog; the activity argument is accepted but not kept.
 */
public class DialogDismissClickListener implements View.OnClickListener {
    public final g_2 dialog;

    public DialogDismissClickListener(ArrowQiblaActivity activity, g_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
