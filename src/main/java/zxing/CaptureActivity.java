/*
 * Runs a camera preview and decodes its frames until a code is read. The camera is opened in
 * onResume, once the permission is held, and released in onPause. The preview surface arrives
 * through the SurfaceHolder callbacks, and startPreview runs from both paths, starting the preview
 * only when the camera and the surface are both present. Each frame goes to onPreviewFrame; the
 * scanning flag lets one hit through to handleDecode and then ScanContene, and blocks further
 * frames until resetScan.
 */
package zxing;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.base.BaseActivity;
import com.selbevia.qzc.util.PermissionsChecker;

import java.io.IOException;

/**
 * The scanning screen. While in front it holds the device's camera, shows its preview and decodes
 * each preview frame with zxing (QR and the other formats MultiFormatReader knows). The first code
 * found ends the scan and goes to handleDecode; resetScan starts the next one. The camera is asked
 * for on create; it opens on a resume once allowed.
 * <p>
 * On its own it hands the text back to the screen that started it, as the "result" extra with
 * RESULT_OK; subclasses act on the text by overriding ScanContene.
 */
public class CaptureActivity extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    /**
     * One reader reused for every frame; decodeWithState keeps its format setup between calls.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private PermissionsChecker checker;
    private Camera camera;
    /**
     * The preview size, read once per opening; every frame is decoded with these dimensions.
     */
    private Camera.Size size;
    /** The preview's surface while it exists. */
    private SurfaceHolder surface;
    /**
     * Volatile so that a resetScan from another thread is seen by the frame callback.
     */
    private volatile boolean scanning = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
        checker = new PermissionsChecker(this);
        // Only requests the permission; without it onResume opens nothing, and the camera opens on
        // a later resume once it has been granted.
        if (checker.lacksPermission(Manifest.permission.CAMERA)) {
            checker.requestPermissions(Manifest.permission.CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!checker.lacksPermission(Manifest.permission.CAMERA)) {
            camera = Camera.open();
            size = camera.getParameters().getPreviewSize();
            // Preview frames keep arriving after a hit; the scanning flag, not the callback, stops
            // the decoding.
            camera.setPreviewCallback(this);
            // The surface may not exist yet; surfaceCreated then starts the preview.
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // Releasing here frees the camera for other apps while this screen is in the
            // background; onResume opens it again.
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        if (camera != null && surface != null) {
            try {
                camera.setPreviewDisplay(surface);
            } catch (IOException e) {
                // Turns the checked exception into a crash rather than a silent blank preview.
                throw new RuntimeException(e);
            }
            camera.startPreview();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
    }

    /**
     * A preview frame (NV21), on the UI thread, which opened the camera.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!scanning) {
            return;
        }
        // Uses only the luminance plane at the start of the frame, over the full frame, not
        // mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                size.width, size.height, false);
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            // Most frames hold no code; these return quietly, and the finally block still resets
            // the reader.
            return;
        } finally {
            reader.reset();
        }
        // Set before handleDecode so that frames arriving meanwhile are skipped.
        scanning = false;
        // zxing renders a grayscale thumbnail from the luminance data; its width and height come
        // from the same source.
        handleDecode(result, Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
    }

    /**
     * A code was read from barcode, the frame it was found in.
     */
    public void handleDecode(Result result, Bitmap barcode) {
        // Passes on only the text; the format and the frame are dropped here.
        ScanContene(result.getText());
    }

    /**
     * What to do with the scanned text.
     */
    public void ScanContene(String string) {
        Intent data = new Intent();
        data.putExtra("result", string);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Starts the next scan after one ended in handleDecode.
     */
    public void resetScan() {
        // The next preview frame is decoded again.
        scanning = true;
    }
}
