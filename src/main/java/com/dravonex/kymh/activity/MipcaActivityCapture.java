/*
 * Runs a camera preview on a SurfaceView and tries to decode a QR code from each preview frame.
 * The first frame that decodes posts a Bundle on the EventBus and closes the screen. The camera is
 * opened in onResume and released in onPause, while the surface comes and goes through the
 * SurfaceHolder callbacks. Preview starts from whichever of onResume and surfaceCreated runs
 * second.
 */
package com.dravonex.kymh.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.pc.ioc.event.EventBus;
import com.dravonex.kymh.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 二维码扫描：从相机预览帧中解出二维码，把文字（textCode）和该帧图像（picCode）放进Bundle
 * 通过EventBus发给ScanningPlugin，然后关闭
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private static final String TAG = "MipcaActivityCapture";

	private Camera camera;
	private Camera.Size previewSize;
	private SurfaceHolder holder;
	/**
	 * True between surfaceCreated and surfaceDestroyed; setPreviewDisplay needs a live surface, so
	 * onResume starts the preview only when this is set.
	 */
	private boolean hasSurface;
	/**
	 * One reader is shared by all frames and reset after every attempt.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		// Read once per open; onPreviewFrame uses it to tell the luminance source the frame's
		// width and height.
		previewSize = camera.getParameters().getPreviewSize();
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		// The callback is detached before release so no frame reaches a released camera; nulling
		// the field keeps surfaceCreated from starting a preview on it.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "cannot show the camera preview", e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		hasSurface = true;
		// The camera is non-null only between onResume and onPause; if the surface appears first,
		// onResume starts the preview instead.
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		hasSurface = false;
	}

	/** 每一帧（NV21，亮度在前）尝试解码；解出后发送结果并关闭 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Only the leading width×height luminance bytes are read, with the crop covering the whole
		// frame; for 640×480 that is the first 307200 bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width,
				previewSize.height, 0, 0, previewSize.width, previewSize.height, false);
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return; // 这一帧没有二维码，等下一帧
		} finally {
			// Runs in finally, so the reader is reset after both a hit and a miss.
			reader.reset();
		}
		// Later frames would otherwise decode again and post a second result while finish() is
		// still pending.
		cam.setPreviewCallback(null);
		// The image is the luminance source's own downscaled grayscale thumbnail of the frame, not
		// the color frame.
		Bitmap pic = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
				source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
		Bundle bundle = new Bundle();
		bundle.putString("textCode", result.getText());
		bundle.putParcelable("picCode", pic);
		EventBus.getDefault().post(bundle);
		finish();
	}
}
