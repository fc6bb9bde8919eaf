/*
 * Turns accelerometer and magnetometer events into a compass heading. Each event updates a
 * low-pass filtered copy of that sensor's vector. The two filtered vectors then give a rotation
 * matrix, and its azimuth is eased toward gradually, sent to the CompassDisplay as whole degrees
 * and used to animate the dial and needle images. Magnetometer events also send the raw field
 * magnitude and values built from x and y to the display. A second path feeds the last raw
 * readings to the optional RotateListener. startListening and stopListening go in pairs, and
 * needleImage must be set before magnetometer events arrive.
 */
package app.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.briberex.compass.Constant;

public class CompassSensorListener implements SensorEventListener {
    /**
     * Set only in the magnetometer branch; when true, the needle animates along with the dial.
     */
    public boolean isTilted;
    public SensorManager sensorManager;
    public Sensor accelerometer, magnetometer;
    public CompassDisplay display;
    public ImageView compassImage = null;
    /**
     * Smoothed heading in degrees, moved 5% toward each new reading and never rewrapped, so it can
     * pass ±180.
     */
    public float azimuthDeg = 0;
    /**
     * Angle the dial's last animation ended at, so the next animation starts from there.
     */
    public float lastAngle = 0;

    public ImageView needleImage = null;
    /**
     * Filtered field and gravity vectors; they start at zero and settle only after many events.
     */
    public float[] geomagnetic = new float[3];
    public float[] gravity = new float[3];
    // low-pass filter weight of the previous value
    private final float alpha = 0.97f;


    /**
     * The exact sensors that were registered, kept so stopListening unregisters the same objects.
     */
    public Sensor registeredAccel;
    public Sensor registeredMag;
    public final float[] rotationMatrix = new float[16];
    public final float[] rotationBuffer = new float[16];
    /**
     * Filled by the raw second path; the filtered path uses a local array instead.
     */
    public final float[] orientation = new float[3];
    public boolean hasAccel = false, hasMag = false;
    public float[] lastAccelValues;
    public float[] lastMagValues;
    public RotateListener rotationListener;

    /**
     * Latest azimuth in radians from the filtered vectors, about -π to π.
     */
    public Float azimuthRad = 0f;


    /**
     * Looks up the default sensors once; if either is missing, it sets the shared
     * Constant.IS_SENSOR flag to false.
     */
    public CompassSensorListener(Context context, CompassDisplay display) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        if (accelerometer == null || magnetometer == null) {
            Constant.IS_SENSOR = false;
        }
        this.display = display;
    }

    public interface CompassDisplay {
        void changeCoordinate(float azimuth);

        void updateMagnetic(double magnetic);

        void updateRoll(double roll, double pitch);

    }

    public interface RotateListener {
        void onRotate(int rotation);
    }


    public void startListening() {
        registeredAccel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        registeredMag = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorManager.registerListener(this, registeredAccel, SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, registeredMag, SensorManager.SENSOR_DELAY_UI);
    }

    public void stopListening() {
        sensorManager.unregisterListener(this, registeredAccel);
        sensorManager.unregisterListener(this, registeredMag);
    }


    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Keeps 97% of the old value and adds 3% of the sample, so from zero a steady 9.81
            // first gives about 0.29.
            gravity[0] = alpha * gravity[0] + (1 - alpha) * sensorEvent.values[0];
            gravity[1] = alpha * gravity[1] + (1 - alpha) * sensorEvent.values[1];
            gravity[2] = alpha * gravity[2] + (1 - alpha) * sensorEvent.values[2];
            // Copied so that later events cannot change the stored raw reading.
            lastAccelValues = sensorEvent.values.clone();
            hasAccel = true;
        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic[0] = alpha * geomagnetic[0] + (1 - alpha) * sensorEvent.values[0];
            geomagnetic[1] = alpha * geomagnetic[1] + (1 - alpha) * sensorEvent.values[1];
            geomagnetic[2] = alpha * geomagnetic[2] + (1 - alpha) * sensorEvent.values[2];

            double x = sensorEvent.values[0];
            double y = sensorEvent.values[1];
            double z = sensorEvent.values[2];
            double xSquared = x * x;
            double xySquared = y * y + xSquared;
            // Magnitude of the raw field vector; for example, (30, 0, -40) gives 50.
            double total = Math.sqrt(z * z + xySquared);
            this.display.updateMagnetic(total);

            if (total >= 10 || total <= -10) {
                needleImage.clearAnimation();
            }

            if (-70 <= xySquared) {
                isTilted = false;
                needleImage.clearAnimation();
                // updateRoll receives x² and x²+y² of the raw reading, not angles.
                this.display.updateRoll(xSquared, xySquared);
            } else if (xySquared <= -105) {
                this.display.updateRoll(xSquared, xySquared);
                isTilted = false;
                needleImage.clearAnimation();
            } else {
                isTilted = true;
            }
            lastMagValues = sensorEvent.values.clone();
            hasMag = true;
        }
        // Both arrays are final and set at construction, so this block runs after every event from
        // either sensor.
        if (rotationMatrix != null && rotationBuffer != null) {
            float[] tempRot = new float[9];
            float[] inclination = new float[9];

            boolean success = SensorManager.getRotationMatrix(tempRot, inclination, gravity, geomagnetic);
            if (success) {
                float[] orientation = new float[3];
                SensorManager.getOrientation(tempRot, orientation);
                azimuthRad = orientation[0];
                // Converts radians to degrees with 6.28318 as 2π, so 1.5708 rad gives about 90.0.
                float azimuthDegNow = azimuthRad * 360.0f / 6.28318f;
                float delta = azimuthDegNow - azimuthDeg;
                // smooth the heading, taking the shorter way across the +/-180 wrap
                if (Math.abs(delta) > 180) {
                    if (azimuthDegNow > 0) {
                        // Example: heading -170 and reading 175 give a delta of 345; the step is
                        // (5 + 10) × 0.05 = 0.75, so the heading becomes -170.75 and moves through
                        // -180.
                        azimuthDeg -= (180 - azimuthDegNow + (azimuthDeg + 180)) * 0.05f;
                    } else {
                        // Example: heading 170 and reading -175 give 170 + (10 + 5) × 0.05 =
                        // 170.75, so the heading moves through 180.
                        azimuthDeg += (180 - azimuthDeg + (180 + azimuthDegNow)) * 0.05f;
                    }
                } else {
                    // Within 180 degrees it moves 5% of the gap, so going from 0 toward 20 gives
                    // 1.0.
                    azimuthDeg += delta * 0.05f;
                }
                // Adding 360 before the modulo maps negative headings into 0..359; for example,
                // -90.4 gives round(269.6) = 270.
                int rotation = Math.round(azimuthDeg + 360) % 360;
                display.changeCoordinate(rotation);
                if (compassImage != null) {

                    RotateAnimation anim = new RotateAnimation(
                            -lastAngle, -azimuthDeg,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    // Saved before lastAngle is overwritten, so the needle starts from the same
                    // angle as the dial.
                    float fromAngle = lastAngle;
                    lastAngle = azimuthDeg;
                    anim.setDuration(500);
                    anim.setRepeatCount(0);
                    // Keeps the image at its final angle after the animation ends instead of
                    // snapping back.
                    anim.setFillAfter(true);
                    compassImage.startAnimation(anim);
                    if (isTilted && needleImage != null) {
                        RotateAnimation rotateAnimation = new RotateAnimation(
                                -fromAngle, -azimuthDeg,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        rotateAnimation.setDuration(200);
                        rotateAnimation.setRepeatCount(0);
                        rotateAnimation.setFillAfter(true);
                        needleImage.startAnimation(rotateAnimation);
                    }


                }
            }
        }

        float[] R = new float[9];


        // Needs one raw reading from each sensor, because the stored arrays stay null until then.
        if (hasMag && hasAccel) {
            if (SensorManager.getRotationMatrix(R, null, lastAccelValues, lastMagValues)) {
                SensorManager.getOrientation(R, orientation);
                // Unsmoothed heading in whole degrees, truncated toward zero.
                int azimuth = (int) Math.toDegrees(orientation[0]);

                if (rotationListener != null) {
                    rotationListener.onRotate(azimuth);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
