package es.fentenia.readmyfeed_lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

/**
 * Listener for shake devices
 */
class ShakeListener implements SensorEventListener {
	
	private OnShakeListener mOnShakeListener = null;

	private double mTotalForcePrev;
	private double mForceThreshHold = 1.8f;

	private int mCnt;
	private long mLastUpdate;

	/**
	 * Registers with the first accelerometer at game rate. Without an accelerometer nothing is
	 * registered and onShake is never called.
	 */
	ShakeListener( Context context ) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (sensors.size() > 0)
			sensorManager.registerListener(this, sensors.get(0), SensorManager.SENSOR_DELAY_GAME);
		
		mLastUpdate = 0;
		mCnt = 0;	
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	public void setForceThreshHold(double fixedForcethreshHold) {
		mForceThreshHold = fixedForcethreshHold;
	}

	public double getForceThreshHold() {
		return mForceThreshHold;
	}


	@Override
	public void onSensorChanged(SensorEvent event) {
		
		// Values in m/s2 are divided by the earth gravity, so the result is in gravities
		double gforce = 0; 
		// Each axis is divided by gravity before squaring, so the magnitude is in g. A device at
		// rest gives about 1.0. The default threshold of 1.8 needs about 1.8 × 9.81 ≈ 17.7 m/s².
		gforce += Math.pow(event.values[0]/SensorManager.GRAVITY_EARTH, 2);
		gforce += Math.pow(event.values[1]/SensorManager.GRAVITY_EARTH, 2);
		gforce += Math.pow(event.values[2]/SensorManager.GRAVITY_EARTH, 2);
		
		gforce = Math.sqrt(gforce);

		/* detect shaking pattern
		 * Count each time the force falls below the threshold after being above it
		 */
		if (gforce < mForceThreshHold && mTotalForcePrev > mForceThreshHold) {
			// shaking
			long currentTime = System.currentTimeMillis();
			// A crossing more than a second after the previous one restarts the count. A shake
			// therefore needs four crossings, each within a second of the one before.
			if (currentTime - mLastUpdate > 1000) // reset cnt after one second
				mCnt = 0;

			mLastUpdate = currentTime;
			mCnt++;
			
			// Shake detected after more than three falls below the threshold
			if (mCnt > 3) {
				// The count is reset, so the next shake needs four new crossings.
				mCnt = 0;
				OnShake();
			}
		}

		// This is the previous sample for the falling-edge test. It starts at 0, so the first
		// event never counts.
		mTotalForcePrev = gforce;
	}

	void setOnShakeListener(OnShakeListener onShakeListener) {
		mOnShakeListener = onShakeListener;
	}

	interface OnShakeListener {
		void onShake();
	}
	
	private void OnShake() {
		if (mOnShakeListener != null)
			mOnShakeListener.onShake();
	}
}
