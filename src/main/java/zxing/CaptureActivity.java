package zxing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.base.BaseActivity;

import zxing.camera.CameraFrames;

/**
 * The scanning screen. While in front it holds the camera (CameraFrames), shows each frame and
 * decodes it with zxing (QR and the other formats MultiFormatReader knows). The first code found
 * ends the scan and goes to handleDecode; resetScan starts the next one.
 * <p>
 * On its own it hands the text back to the screen that started it, as the "result" extra with
 * RESULT_OK; subclasses act on the text by overriding ScanContene.
 */
public class CaptureActivity extends BaseActivity implements CameraFrames.FrameCallback {
    private final MultiFormatReader reader = new MultiFormatReader();
    private ImageView preview;
    private volatile boolean scanning = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        preview = (ImageView) findViewById(R.id.capture_preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CameraFrames.open(this);
    }

    @Override
    protected void onPause() {
        CameraFrames.close(this);
        super.onPause();
    }

    /**
     * Decodes on the thread the frame came on; the screen is updated on the UI thread.
     */
    @Override
    public void onFrame(final Bitmap frame) {
        if (!scanning) {
            return;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Result found;
        synchronized (reader) {
            try {
                found = reader.decodeWithState(image);
            } catch (NotFoundException e) {
                found = null;
            } finally {
                reader.reset();
            }
        }
        final Result result = found;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                preview.setImageBitmap(frame);
                if (result != null && scanning) {
                    scanning = false;
                    handleDecode(result, frame);
                }
            }
        });
    }

    /**
     * A code was read from barcode, the frame it was found in.
     */
    public void handleDecode(Result result, Bitmap barcode) {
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
        scanning = true;
    }
}
