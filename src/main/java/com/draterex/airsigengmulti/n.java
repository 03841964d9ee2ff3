package com.draterex.airsigengmulti;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

/**
 * Motion-sensor recorder of the engine. While started it listens to the gyroscope, linear
 * acceleration and gravity; between a(listener) and d() it records one sample
 * [t, gyro x,y,z, linear-acc x,y,z, gravity x,y,z] per gyroscope event, t in seconds since the
 * first sample of the recording, with the latest linear-acceleration and gravity values.
 */
final class n implements SensorEventListener {

	private final SensorManager sensorManager;
	private final Sensor gyroscope;
	private final Sensor linearAcceleration;
	private final Sensor gravity;
	/**
	 * Sampling rate used by the next start: fastest unless a(false) asked for the gentler game rate
	 * (the Unlock preset, whose sensors run whenever the floating ball shows).
	 */
	private int rate = SensorManager.SENSOR_DELAY_FASTEST;
	private boolean started;
	private boolean recording;
	private long firstTimestamp;
	private ArrayList<float[]> samples = new ArrayList<float[]>();
	private final float[] lastLinearAcceleration = new float[3];
	private final float[] lastGravity = new float[3];

	n(Context ctx) {
		sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		linearAcceleration = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
		gravity = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
	}

	void a(boolean fastest) {
		rate = fastest ? SensorManager.SENSOR_DELAY_FASTEST : SensorManager.SENSOR_DELAY_GAME;
	}

	/**
	 * isSensorAvailable: all three sensors exist.
	 */
	boolean a() {
		return gyroscope != null && linearAcceleration != null && gravity != null;
	}

	/**
	 * Starts the sensors.
	 */
	synchronized void b() {
		if (started) {
			return;
		}
		for (Sensor sensor : new Sensor[] { gyroscope, linearAcceleration, gravity }) {
			if (sensor != null) {
				sensorManager.registerListener(this, sensor, rate);
			}
		}
		started = true;
	}

	/**
	 * Stops the sensors and any recording.
	 */
	synchronized void c() {
		sensorManager.unregisterListener(this);
		started = false;
		recording = false;
	}

	/**
	 * Begins a new recording; listener may be null.
	 */
	synchronized void a(ASEngine.OnSensorEventListener listener) {
		samples = new ArrayList<float[]>();
		recording = true;
		if (listener != null) {
			listener.startWriting();
		}
	}

	/**
	 * Ends the recording and returns its samples.
	 */
	public synchronized ArrayList<float[]> d() throws UnavailableException, NotStartedException {
		if (!a()) {
			throw new UnavailableException();
		}
		if (!started) {
			throw new NotStartedException();
		}
		recording = false;
		ArrayList<float[]> recorded = samples;
		samples = new ArrayList<float[]>();
		return recorded;
	}

	@Override
	public synchronized void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
			case Sensor.TYPE_LINEAR_ACCELERATION:
				System.arraycopy(event.values, 0, lastLinearAcceleration, 0, 3);
				break;
			case Sensor.TYPE_GRAVITY:
				System.arraycopy(event.values, 0, lastGravity, 0, 3);
				break;
			case Sensor.TYPE_GYROSCOPE:
				if (recording) {
					if (samples.isEmpty()) {
						firstTimestamp = event.timestamp;
					}
					samples.add(new float[] { (event.timestamp - firstTimestamp) / 1e9f,
							event.values[0], event.values[1], event.values[2],
							lastLinearAcceleration[0], lastLinearAcceleration[1], lastLinearAcceleration[2],
							lastGravity[0], lastGravity[1], lastGravity[2] });
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * The motion sensors are missing.
	 */
	public static class UnavailableException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * b() was not called before the recording was read.
	 */
	public static class NotStartedException extends Exception {
		private static final long serialVersionUID = 1L;
	}
}
