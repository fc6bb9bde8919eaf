package app.main.qibla;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.briberex.compass.arrowqibla.ArrowQiblaActivity;

/**
 * Pull to refresh fetches the location again, as the update-location menu item does.
 */
public class QiblaRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final ArrowQiblaActivity activity;

    public QiblaRefreshListener(ArrowQiblaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped by hideLoading once a fix arrives or the flow gives up.
        if (activity.googleApiClient != null && activity.googleApiClient.isConnected()) {
            activity.requestLastLocation();
        } else {
            activity.setupLocationClient();
        }
    }
}
