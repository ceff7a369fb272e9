package online.calvinix.app.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import online.calvinix.app.manager.PlaylistManager;

/**
 * Shake to extend the sleep timer: while a timer runs with "timershok" on, AudioApi keeps one of
 * these; a shake of the device restarts the timer from its full length. Listening starts at
 * construction and ends with pause().
 */
public class ShakeListener implements SensorEventListener {

    /**
     * Acceleration, in g, above which a movement counts as a shake.
     */
    public static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
    /**
     * Shakes closer together than this (ms) count once.
     */
    public static final int SHAKE_SLOP_TIME_MS = 1000;

    public final PlaylistManager playlistManager;
    public final SensorManager sensorManager;
    public long shakeTimestamp;

    public ShakeListener(Context context, PlaylistManager playlistManager) {
        this.playlistManager = playlistManager;
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        resume();
    }

    /**
     * Starts listening to the accelerometer; does nothing on a device without one.
     */
    public void resume() {
        if (sensorManager != null) {
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accelerometer != null) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    /**
     * Stops listening.
     */
    public void pause() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // About 1 at rest, whatever the orientation.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            long now = System.currentTimeMillis();
            if (shakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
                return;
            }
            shakeTimestamp = now;
            onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Restarts the running sleep timer (restratTime replaces this listener with a new one).
     */
    private void onShake() {
        if (playlistManager != null && playlistManager.getAudioApi() != null) {
            playlistManager.getAudioApi().restratTime();
        }
    }
}
