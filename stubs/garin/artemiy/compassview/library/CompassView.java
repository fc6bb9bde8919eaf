// Stand-in for garin.artemiy.compassview.library.CompassView (compass-view library): draws the arrow
// drawable turned toward the object from the user's location (Location.bearingTo), less the azimuth
// of its host CompassSensorsActivity, and is redrawn as the azimuth changes.
package garin.artemiy.compassview.library;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

public class CompassView extends View {
    private final CompassSensorsActivity compassSensorsActivity;
    private Location userLocation;
    private Location objectLocation;
    private Drawable arrow;

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        while (context instanceof ContextWrapper && !(context instanceof CompassSensorsActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof CompassSensorsActivity)) {
            throw new IllegalStateException("CompassView needs a CompassSensorsActivity to run in");
        }
        compassSensorsActivity = (CompassSensorsActivity) context;
    }

    public void initializeCompass(Location userLocation, Location objectLocation, int drawableResource) {
        this.userLocation = userLocation;
        this.objectLocation = objectLocation;
        arrow = ContextCompat.getDrawable(getContext(), drawableResource);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        compassSensorsActivity.compassViews.add(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        compassSensorsActivity.compassViews.remove(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (arrow == null || userLocation == null || objectLocation == null) {
            return;
        }
        float direction = userLocation.bearingTo(objectLocation) - compassSensorsActivity.getAzimuth();
        int size = Math.min(getWidth(), getHeight());
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        arrow.setBounds(left, top, left + size, top + size);
        canvas.save();
        canvas.rotate(direction, getWidth() / 2f, getHeight() / 2f);
        arrow.draw(canvas);
        canvas.restore();
    }
}
