/*
 * Scans codes from the live camera preview. onResume opens the camera, and onPause, onDestroy and
 * surfaceDestroyed release it. The surface callbacks keep hasSurface up to date, so the preview
 * starts only once both a camera and a surface exist, in whichever order they arrive. Every
 * preview frame goes to onPreviewFrame, which runs it through zxing. The first hit releases the
 * camera, opens WebActivity and finishes. The camera field is the state every path checks, and
 * releaseCamera sets it to null, so later calls do nothing.
 */
package com.torvedex.www.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.torvedex.www.R;
import com.torvedex.www.dao.BaseActivity;
import com.torvedex.www.network.MQuery;

/**
 * Scan screen: the camera preview is shown in a SurfaceView and every preview frame (NV21) is
 * decoded with zxing. A decoded text opens WebActivity with it as url; a frame without a code is
 * skipped and scanning goes on.
 */
public class MipcaCaptureActivity extends BaseActivity implements
		SurfaceHolder.Callback, Camera.PreviewCallback {
	private MQuery mq;
	private SurfaceHolder holder;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed. openCamera starts the preview only
	 * while this is true; when the surface comes later, surfaceCreated starts the preview instead.
	 */
	private boolean hasSurface;
	private Camera camera;
	/**
	 * Read once when the camera opens. onPreviewFrame treats every frame as this size, so it must
	 * match the frames the camera actually sends.
	 */
	private int previewWidth;
	private int previewHeight;
	/**
	 * One reader is shared by all frames, so onPreviewFrame resets it after every attempt.
	 */
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_capture);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		mq = new MQuery(this);
		mq.id(R.id.back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		releaseCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		releaseCamera();
		super.onDestroy();
	}

	private void openCamera() {
		// A second call while a camera is held does nothing, so the camera is never opened twice.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			// Only the on-screen preview is turned by 90 degrees; the bytes handed to
			// onPreviewFrame keep the sensor's own orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewCallback(this);
			// The preview itself starts once the surface exists.
			if (hasSurface) {
				startPreview();
			}
		} catch (Exception e) {
			// Any failure here, such as no camera or a camera in use, releases whatever was opened
			// and shows a toast. camera stays null, so startPreview and onPreviewFrame return at
			// once.
			releaseCamera();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
		}
	}

	private void startPreview() {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			releaseCamera();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			// The frame callback is removed before the preview stops, so no frame is delivered for
			// a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		hasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
			int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		hasSurface = false;
		releaseCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Drops a frame that arrives after releaseCamera has set camera to null.
		if (camera == null) {
			return;
		}
		// The first width*height bytes of an NV21 frame are its luminance plane, e.g. 640*480 =
		// 307200 bytes. The crop is the whole frame and it is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				previewWidth, previewHeight, 0, 0, previewWidth, previewHeight, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(
					new HybridBinarizer(source)));
			// The camera is released before the next screen starts, so no later frame is decoded
			// and no second WebActivity opens.
			releaseCamera();
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", result.getText());
			intent.putExtra("title", "扫一扫");
			startActivity(intent);
			finish();
		} catch (NotFoundException e) {
			// No code in this frame: keep scanning.
		} finally {
			// Runs after a hit and after a miss alike, because decodeWithState keeps state between
			// calls.
			reader.reset();
		}
	}
}
