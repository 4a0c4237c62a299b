package zxing.camera;

import android.graphics.Bitmap;

/**
 * Stand-in for the camera device. The scanning screen opens it while it is in front and closes it
 * when it leaves; whatever plays the camera (a test, a frame driver) hands frames in through
 * offerFrame, and they reach the open screen on the caller's thread, as a camera's preview frames
 * would arrive on the camera's thread.
 */
public final class CameraFrames {

    public interface FrameCallback {
        void onFrame(Bitmap frame);
    }

    private static FrameCallback receiver;

    private CameraFrames() {
    }

    public static synchronized void open(FrameCallback callback) {
        receiver = callback;
    }

    /**
     * Closes the camera only if callback still holds it, so a screen leaving late cannot take it
     * from the one now in front.
     */
    public static synchronized void close(FrameCallback callback) {
        if (receiver == callback) {
            receiver = null;
        }
    }

    /**
     * Hands one frame to the open screen; false when no screen has the camera open.
     */
    public static boolean offerFrame(Bitmap frame) {
        FrameCallback callback;
        synchronized (CameraFrames.class) {
            callback = receiver;
        }
        if (callback == null) {
            return false;
        }
        callback.onFrame(frame);
        return true;
    }
}
