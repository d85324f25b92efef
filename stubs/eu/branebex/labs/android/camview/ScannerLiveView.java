package eu.branebex.labs.android.camview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import eu.branebex.labs.android.camview.camera.LiveCamera;
import eu.branebex.labs.android.camview.scanner.decoder.BarcodeDecoder;

/**
 * Stand-in for the scanner library's live view (not served by a public registry). startScanner
 * opens the stand-in camera; each frame it delivers goes to the decoder, and the first code found
 * is reported to the listener (with a beep if sound is on) until the scanner is stopped.
 */
public class ScannerLiveView extends FrameLayout {

    public interface ScannerViewEventListener {
        void onScannerStarted(ScannerLiveView scanner);

        void onScannerStopped(ScannerLiveView scanner);

        void onScannerError(Throwable err);

        void onCodeScanned(String data);
    }

    private ScannerViewEventListener listener;
    private BarcodeDecoder decoder;
    private LiveCamera camera;
    private boolean playSound = true;
    private View hud;

    public ScannerLiveView(Context context) {
        this(context, null);
    }

    public ScannerLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.camview_view_scanner, this, true);
        hud = findViewById(R.id.cameraHud);
    }

    public void setScannerViewEventListener(ScannerViewEventListener listener) {
        this.listener = listener;
    }

    public void setPlaySound(boolean playSound) {
        this.playSound = playSound;
    }

    public void setHudVisible(boolean visible) {
        if (hud != null) hud.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setDecoder(BarcodeDecoder decoder) {
        this.decoder = decoder;
    }

    /** The open camera, or null while the scanner is stopped. */
    public LiveCamera getCamera() {
        return camera;
    }

    public void startScanner() {
        if (decoder == null) {
            throw new RuntimeException("No decoder set");
        }
        camera = new LiveCamera(this::onFrame);
        if (listener != null) listener.onScannerStarted(this);
    }

    public void stopScanner() {
        if (camera != null) {
            camera = null;
            if (listener != null) listener.onScannerStopped(this);
        }
    }

    private void onFrame(byte[] data, int width, int height) {
        if (camera == null || decoder == null) return;
        String code;
        try {
            code = decoder.decode(data, width, height);
        } catch (RuntimeException e) {
            if (listener != null) listener.onScannerError(e);
            return;
        }
        if (code != null) {
            if (playSound) {
                MediaPlayer player = MediaPlayer.create(getContext(), R.raw.camview_beep);
                if (player != null) player.start();
            }
            if (listener != null) listener.onCodeScanned(code);
        }
    }
}
