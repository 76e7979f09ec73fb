/*
 * React Native module "FlashlightManager" that lets JavaScript check for and toggle a torch on the
 * back or front camera. It first checks the device-wide flash feature, caching the result after
 * the first query. It then searches the camera2 camera list for a camera with a flash facing the
 * requested direction, and switchState sets torch mode on that camera id. Each call rejects its
 * promise when the feature or a matching camera is missing, or when the system call throws.
 */
package com.fenlenia.utils.device.flashlight;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class FlashlightManagerModule extends ReactContextBaseJavaModule {
	private final ReactApplicationContext reactContext;
	/**
	 * Null until isAvailable first runs; after that it holds the cached result of the package
	 * manager query.
	 */
	private Boolean hasFlashlight;
	private Boolean isTorchOn = false;
	private Camera camera;
	private CameraManager cameraManager;

	public FlashlightManagerModule(ReactApplicationContext reactContext) {
		super(reactContext);
		this.reactContext = reactContext;
		// Fetched once at construction; getCameraId and setTorchModeNewDevice both use this
		// manager.
		this.cameraManager = (CameraManager) reactContext.getSystemService(Context.CAMERA_SERVICE);
	}

	public Boolean isAvailable() {
		// Only the first call queries the package manager.
		if (hasFlashlight == null) {
			hasFlashlight = this.reactContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		}

		return hasFlashlight;
	}

	// "back" maps to LENS_FACING_BACK, anything else to LENS_FACING_FRONT
	private int getLensPosition(String lensDirection){
		return lensDirection.equals("back") ? CameraCharacteristics.LENS_FACING_BACK : CameraCharacteristics.LENS_FACING_FRONT;
	}

	/**
	 * Resolves flashlight camera id
	 */
	private String getCameraId(String lensDirection) throws CameraAccessException {
		int lensPosition = this.getLensPosition(lensDirection);
		// Cameras are checked in the order the system lists them, and the first one with a flash
		// facing the requested way wins.
		String[] cameraIds = this.cameraManager.getCameraIdList();
		for(String id : cameraIds) {
			CameraCharacteristics cc = this.cameraManager.getCameraCharacteristics(id);
			Boolean hasFlashlight = cc.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
			Integer lensFacing = cc.get(CameraCharacteristics.LENS_FACING);

			// Either characteristic can be null, so both are checked before unboxing; a camera
			// without flash info is skipped.
			if (hasFlashlight != null && hasFlashlight && lensFacing != null && lensFacing == lensPosition) {
				return id;
			}
		}

		// Null means no matching camera, which hasTorch resolves as false and
		// setTorchModeNewDevice rejects.
		return null;
	}

	/**
	 * Resolves if flashlight needed to turn on is physically available
	 */
	@ReactMethod
	public Boolean hasTorch(String lensDirection, Promise promise) {
		// Without the device-wide flash feature, the promise is rejected rather than resolved
		// false.
		if (!this.isAvailable()) {
			promise.reject("Has no flashlight");
			return false;
		}

		try {
			// E.g. "front" on a phone whose only flash is on the back camera resolves false.
			Boolean result = this.getCameraId(lensDirection) != null;
			promise.resolve(result);
			return result;
		} catch (Exception e) {
			promise.reject("Has flashlight error: ", e);
		}

		// Reached only after the exception path has rejected the promise.
		return false;
	}

	/**
	 * Changes flashlight state
	 */
	@ReactMethod
	public void switchState(Boolean enabled, String lensDirection, Promise promise) {
		if (!this.isAvailable()) {
			promise.reject("Has no flashlight");
			return;
		}

		// switchState always goes through the camera2 torch API.
		this.setTorchModeNewDevice(enabled, lensDirection, promise);
	}

	/**
	 * Changes flashlight state using new API
	 */
	private void setTorchModeNewDevice(Boolean enabled, String lensDirection, Promise promise) {
		try {
			String cameraId = this.getCameraId(lensDirection);

			// With no matching camera, the promise is rejected with the requested direction in the
			// message.
			if (cameraId == null) {
				promise.reject("Torch for position " + lensDirection + " does not exist");
				return;
			}

			// setTorchMode switches the torch without opening the camera: true turns it on and
			// false turns it off. A null enabled fails unboxing and ends in the reject below.
			cameraManager.setTorchMode(cameraId, enabled);
			promise.resolve(true);
		} catch (Exception e) {
			e.printStackTrace();
			promise.reject("Turning on flashlight error: ", e);
		}
	}

	private void setTorchModeOldDevice(Boolean enabled, String lensDirection, Promise promise) {
		try {
			String cameraId = this.getCameraId(lensDirection);

			if (cameraId == null) {
				promise.reject("Torch for position " + lensDirection + " does not exist");
				return;
			}

			if (enabled && !isTorchOn) {
				camera = Camera.open(Integer.parseInt(cameraId));
				Camera.Parameters parameters = camera.getParameters();
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(parameters);

				SurfaceTexture previewTexture = new SurfaceTexture(0);

				try {
					camera.setPreviewTexture(previewTexture);
				} catch (Exception e) {
					e.printStackTrace();
					promise.reject("Turning on flashlight error: ", e);
				}

				camera.startPreview();
				isTorchOn = true;
			} else if (isTorchOn) {
				Camera.Parameters parameters = camera.getParameters();
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
				camera.stopPreview();
				camera.release();
				isTorchOn = false;
			}

			promise.resolve(true);
		} catch (Exception e) {
			e.printStackTrace();
			promise.reject("Turning on flashlight error: ", e);
		}
	}

	@Override
	public String getName() {
		return "FlashlightManager";
	}
}
