package app.main.qibla;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.briberex.compass.arrowqibla.ArrowQiblaActivity;

/**
 * Keeps only a reference to the activity; this class defines no method body.
 */
public class QiblaRefreshListener implements SwipeRefreshLayout.h {
    public final ArrowQiblaActivity activity;

    public QiblaRefreshListener(ArrowQiblaActivity activity) {
        this.activity = activity;
    }
}
