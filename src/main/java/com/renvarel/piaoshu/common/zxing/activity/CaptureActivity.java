/*
 * Scans a code with the camera. The preview surface's callback opens the camera once the surface
 * exists, each single-shot preview frame is decoded on a new thread, and the UI thread then either
 * returns the text as the "result" extra with RESULT_OK or asks for another frame. The decoding
 * flag allows one decode at a time, and a null camera marks a paused screen so a late result does
 * not re-arm a released camera. onPause closes the camera, and onResume reopens it if the surface
 * still exists.
 */
package com.renvarel.piaoshu.common.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.util.ToastUtil;

import java.io.IOException;

/**
 * 扫描条形码：相机预览帧交给zxing解码，扫到后以RESULT_OK返回，extra "result"为条码内容
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private boolean hasSurface;
	/**
	 * Set before a decode thread starts and cleared on the UI thread when it ends; frames that
	 * arrive in between are dropped.
	 */
	private boolean decoding;
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_capture);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	private void initCamera(SurfaceHolder holder) {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			// 90 degrees matches the portrait lock set in onCreate, but preview frames still
			// arrive unrotated, which is why decode also rotates the data.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// A one-shot callback delivers a single frame per request, so scanning continues only
			// because onPreviewFrame re-arms it after a failed decode.
			camera.setOneShotPreviewCallback(this);
		} catch (IOException | RuntimeException e) {
			closeCamera();
			ToastUtil.showShort(this, "无法打开相机，请检查相机权限");
			finish();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before the preview stops and the camera is released, and
			// nulling the field lets initCamera open the camera again later.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 每次取一帧，在子线程解码，没扫到再取下一帧
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		if (decoding || camera == null) {
			return;
		}
		decoding = true;
		Camera.Size size = cam.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						decoding = false;
						if (text != null) {
							Intent intent = new Intent();
							intent.putExtra("result", text);
							setResult(RESULT_OK, intent);
							finish();
						} else if (camera != null) {
							camera.setOneShotPreviewCallback(CaptureActivity.this);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 竖屏时相机画面是横的：先把亮度数据转90度解码，没扫到再按原方向解码
	 */
	private String decode(byte[] data, int width, int height) {
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Reads only the first width*height bytes, the luminance plane. Pixel (x, y) lands
				// at row x, column height-1-y of an image that is height pixels wide, so with
				// width 4 and height 2, pixel (0,0) moves to index 1.
				rotated[x * height + height - y - 1] = data[x + y * width];
			}
		}
		String text = decode(new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false));
		if (text == null) {
			text = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
		}
		return text;
	}

	private String decode(PlanarYUVLuminanceSource source) {
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// reset runs after success and failure alike, so the next decode starts without state
			// from this one.
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag makes onResume wait for surfaceCreated before it opens the camera
		// again.
		hasSurface = false;
	}
}
