/*
 * Drives the camera torch for the quick switches. onCreate picks the first camera that reports a
 * flash. Each start either flips the torch or, without the toggle extra, only reports its state
 * through SwitchReceiver.report. onDestroy switches a lit torch off.
 */
package com.evrotia.goscreenlock.theme.dodolocean.switcher.handler;

import android.app.Service;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.IBinder;

import com.evrotia.goscreenlock.theme.dodolocean.switcher.SwitchActions;

/**
 * Owns the torch while the lock screen is up: a start with "toggle" turns it on or off, any start
 * reports its state on SwitchActions.FLASHLIGHT, and stopping the service turns it off.
 */
public class FlashlightOpenService extends Service {
	private CameraManager cameraManager;
	/**
	 * Null when no camera has a flash or the camera list could not be read; setTorch then changes
	 * nothing.
	 */
	private String cameraId;
	/**
	 * The state this service last set, not read back from the camera; it starts false.
	 */
	private boolean torchOn;

	@Override
	public void onCreate() {
		super.onCreate();
		cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
		try {
			for (String id : cameraManager.getCameraIdList()) {
				if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id)
						.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
					cameraId = id;
					break;
				}
			}
		} catch (CameraAccessException e) {
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getBooleanExtra("toggle", false)) {
			setTorch(!torchOn);
		} else {
			SwitchReceiver.report(this, SwitchActions.FLASHLIGHT, torchOn ? 1 : 0);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (torchOn) {
			setTorch(false);
		}
		super.onDestroy();
	}

	/**
	 * Reports on every call, whether or not the change worked. With no camera, or on a
	 * CameraAccessException, torchOn keeps its old value, so a refused toggle reports the
	 * unchanged state, e.g. 0 when the torch was off.
	 */
	private void setTorch(boolean on) {
		try {
			if (cameraId != null) {
				cameraManager.setTorchMode(cameraId, on);
				torchOn = on;
			}
		} catch (CameraAccessException e) {
		}
		SwitchReceiver.report(this, SwitchActions.FLASHLIGHT, torchOn ? 1 : 0);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
