package eu.branebex.labs.android.camview.camera;

/**
 * Stand-in for the scanner library's camera controls: holds the flashlight state.
 */
public class CameraController {

    private boolean flashlightOn;

    public void switchFlashlight(boolean on) {
        flashlightOn = on;
    }

}
