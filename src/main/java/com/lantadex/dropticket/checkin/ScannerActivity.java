/*
 * Hosts a live camera code scanner, hands the first decoded text back to the caller as an activity
 * result, then closes. onCreate sets up the scanner view and looks for a back-facing camera with a
 * flash, and that result decides whether onCreateOptionsMenu adds a flash toggle. onResume starts
 * scanning with a fresh ZXing decoder and onPause stops it. onScannerError allows one restart per
 * resume before it shows a camera-unavailable dialog. Braze sessions are opened in onStart and
 * closed in onStop.
 */
package com.lantadex.dropticket.checkin;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.lantadex.dropticket.shared.DTApplication;
import com.braze.Braze;

import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import eu.branebex.labs.android.camview.ScannerLiveView;

import app.core.UiUtils;
import eu.branebex.labs.android.camview.scanner.decoder.zxing.ZXDecoder;
import app.tracking.ActivityTracker;

import java.util.HashMap;

public class ScannerActivity extends CheckinActivity implements ScannerLiveView.ScannerViewEventListener {

    private ScannerLiveView scannerView;
    /**
     * Set only by detectFlash and read by onCreateOptionsMenu; while it is false no options menu
     * is shown.
     */
    private boolean flashAvailable = false;
    /**
     * Limits onScannerError to one automatic restart; it is cleared in every onResume, so each
     * return to the foreground gets a fresh retry.
     */
    private boolean scannerErrorRetried = false;

    /**
     * Walks the camera ids for one that faces back and reports a flash unit, and stops at the
     * first match.
     */
    private void detectFlash() {
        //check if flash is available
        CameraManager cameraManager = (CameraManager) DTApplication.getInstance().getSystemService(Context.CAMERA_SERVICE);
        // Any exception ends the search and leaves the flag as it was; this covers camera access
        // failures and unboxing a characteristic that comes back null.
        try {
            String[] x = cameraManager.getCameraIdList();
            for(String cam : x){
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cam);
                if((int) characteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_BACK &&
                        characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)){
                    flashAvailable = true;
                    break;
                }
            }
        } catch (Exception ignored){}
        // The menu may already have been built without the flash item, so it is rebuilt to pick up
        // the new flag.
        invalidateOptionsMenu();
    }

    /**
     * Flips the checkbox first and then drives the torch from its new state, so the box and the
     * light stay in step; the torch call is skipped while no camera or controller is open.
     */
    private void toggleFlashlight(CheckBox checkBox, View view){
        checkBox.setChecked(!checkBox.isChecked());
        if(scannerView.getCamera() != null && scannerView.getCamera().getController() != null){
            scannerView.getCamera().getController().switchFlashlight(checkBox.isChecked());
        }
    }

    @Override
    public void onCodeScanned(String result) {
        // Stops the scanner before finishing so no further codes are reported while the activity
        // closes.
        scannerView.stopScanner();
        // The anonymous HashMap subclass is Serializable without its own serial id, hence the
        // suppressed warning; the caller finds the scanned text under key "trackCode" inside the
        // map stored as "CHECKIN_CODE_EXTRA".
        @SuppressWarnings("serial") HashMap<String,String> checkinExtras = new HashMap<String,String>()
        {{
            put("trackCode", result);
        }};
        Intent intent = new Intent();
        intent.putExtra("CHECKIN_CODE_EXTRA", checkinExtras);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onScannerStarted(ScannerLiveView scan) {
    }

    @Override
    public void onScannerStopped(ScannerLiveView scan) {
    }

    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        setContentView(LayoutRes.activity_scanner);

        scannerView = findViewById(ViewIds.scanner_qr);
        detectFlash();
        scannerView.setScannerViewEventListener(this);
        scannerView.setPlaySound(false);
        scannerView.setHudVisible(false);

        TextView description = findViewById(ViewIds.scanner_text);
        description.setText(StringResources.Scanner_QRCodeDescription);

        // When a "description_param" extra is present and not null, it replaces the default
        // description set just above.
        Bundle extras =  getIntent().getExtras();
        if(extras != null){
            String desc = extras.getString("description_param");
            if(desc != null){
                description.setText(desc);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown at all when no rear flash was
        // found.
        if(!flashAvailable){
            return false;
        }
        MenuItem item = menu.add(Menu.NONE,100,Menu.NONE, getResources().getString(StringResources.Camera_Flash_Hint));
        // The item uses a custom action view that holds a checkbox, and clicks on that view go to
        // toggleFlashlight.
        item.setActionView(LayoutRes.flash_menu_item_layout);
        View view = (FrameLayout) item.getActionView();
        CheckBox flashCheckbox = view.findViewById(ViewIds.flash_checkbox);

        view.setOnClickListener(v -> toggleFlashlight(flashCheckbox, v));

        item.setCheckable(true);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the listener so the scanner view no longer calls back into this destroyed
        // activity.
        scannerView.setScannerViewEventListener(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item 100 is the flash entry added in onCreateOptionsMenu; its new checked state picks
        // both the on or off icon and the torch setting.
        if(item.getItemId() == 100){
            item.setChecked(!item.isChecked());
            item.setIcon(VectorDrawableCompat.create(getResources(), (item.isChecked() ? DrawableRes.ic_flash_on : DrawableRes.ic_flash_off), null));
            if(scannerView.getCamera() != null && scannerView.getCamera().getController() != null){
                scannerView.getCamera().getController().switchFlashlight(item.isChecked());
            }
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        // Stops the scanner before the activity leaves the foreground; onResume starts it again.
        scannerView.stopScanner();
        super.onPause();
        ActivityTracker.getInstance().onActivityPaused(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scannerErrorRetried = false;
        // A new decoder is set on every resume before starting, and a RuntimeException from
        // startScanner, such as the camera failing to open, shows the camera-unavailable dialog
        // instead of crashing.
        this.scannerView.setDecoder(new ZXDecoder());
        try {
            this.scannerView.startScanner();
        } catch (RuntimeException E){
            UiUtils.showTextDialog(this, getString(StringResources.Scanner_QRCodeCameraNotAvailable));
        }
        ActivityTracker.getInstance().onActivityResumed(this);
    }

    @Override
    public void onScannerError(Throwable err) {
        // This is the second error since the last resume, so scanning is stopped and the user is
        // told the camera is unavailable.
        if (scannerErrorRetried) {
            this.scannerView.stopScanner();
            UiUtils.showTextDialog(this, getString(StringResources.Scanner_QRCodeCameraNotAvailable));
            return;
        }
        // On the first error the retry is marked as used before restarting with a new decoder; if
        // the restart throws, the same dialog appears.
        scannerErrorRetried = true;
        this.scannerView.setDecoder(new ZXDecoder());
        try {
            this.scannerView.startScanner();
        } catch (RuntimeException E){
            UiUtils.showTextDialog(this, getString(StringResources.Scanner_QRCodeCameraNotAvailable));
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Opened here so it pairs with closeSession in onStop.
        Braze.getInstance(this).openSession(this);
    }

    @Override
    public void onStop(){
        super.onStop();
        Braze.getInstance(this).closeSession(this);
    }
}
