package eu.branebex.labs.android.camview.camera;

/**
 * Stand-in for the camera behind the scanner view. There is no camera device here: frames are
 * handed in through deliverFrame (e.g. a picture of a QR code made from a text) and passed to the
 * receiver the scanner view set, one at a time, while the camera is open.
 */
public class LiveCamera {

    public interface FrameReceiver {
        void onFrame(byte[] data, int width, int height);
    }

    private final CameraController controller = new CameraController();
    private final FrameReceiver receiver;

    public LiveCamera(FrameReceiver receiver) {
        this.receiver = receiver;
    }

    public CameraController getController() {
        return controller;
    }

    /** Feeds one NV21 frame of width x height to the scanner. */
    public void deliverFrame(byte[] data, int width, int height) {
        receiver.onFrame(data, width, height);
    }
}
