/*
 * Runnable that may run on any thread and hands a RateDialogTask to the activity's UI thread,
 * where dialogs must be built; a failure while posting is ignored.
 */
package app.main.qibla;

import com.briberex.compass.arrowqibla.ArrowQiblaActivity;

public class RateDialogLauncher implements Runnable {
    public final ArrowQiblaActivity activity;

    public RateDialogLauncher(ArrowQiblaActivity activity) {
        this.activity = activity;
    }

    public void run() {
        try {
            this.activity.runOnUiThread(new RateDialogTask(this));
        } catch (Exception e) {
        }
    }
}
