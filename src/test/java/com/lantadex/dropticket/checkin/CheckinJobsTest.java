package com.lantadex.dropticket.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;


import androidx.browser.customtabs.CustomTabsService;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lantadex.dropticket.store.StoreActivity;
import com.lantadex.dtmodule.DropTicket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.Arrays;

import app.res.ViewIds;
import eu.branebex.labs.android.camview.ScannerLiveView;
import start.Start;

/** Check-in methods started from a ticket's action in the wallet. */
@RunWith(RobolectricTestRunner.class)
public class CheckinJobsTest {

    private final Start start = new Start();

    @Before
    public void openWallet() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // a phone with NFC, as the app finds it when it starts
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        start.launch(null);
        start.tap("Skip");
        // the shop asks for the device's place, then for notifications
        start.tap("Deny");
        start.tap("Allow");
    }

    /** A 640x480 camera frame (luminance, then chroma) showing a QR code of the text. */
    static byte[] qrFrame(String text) throws WriterException {
        int width = 640, height = 480;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        for (int y = 0; y < code.getHeight(); y++)
            for (int x = 0; x < code.getWidth(); x++)
                if (code.get(x, y)) frame[(120 + y) * width + 200 + x] = 0;
        return frame;
    }

    @Test
    public void scansTheValidatorsCodeAndChecksIn() throws WriterException {
        DropTicket.getInstance().importTicket("BUSTICKET-1", null);
        start.tap("Wallet");
        start.tap("Show to the driver");
        Activity scanner = start.top();
        assertTrue(start.screen(), scanner instanceof ScannerActivity);

        // a code of another check-in point is refused
        ((ScannerLiveView) scanner.findViewById(ViewIds.scanner_qr)).getCamera().deliverFrame(qrFrame("GATE-42"), 640, 480);
        start.settle();
        assertTrue(start.screen(), start.screen().contains("code not valid at this check-in point") && start.screen().contains("#ticket_action: Show to the driver"));

        // the error put away with Back, the driver's code again
        ShadowDialog.getLatestDialog().onBackPressed();
        start.tap("Show to the driver");
        ScannerLiveView camera = start.top().findViewById(ViewIds.scanner_qr);
        camera.getCamera().deliverFrame(qrFrame("AC-GATE-4"), 640, 480);
        start.settle();
        // back in the wallet, the ticket is checked in: no action left on its row
        assertTrue(start.screen(), start.top() instanceof StoreActivity && start.screen().contains("Coach ticket") && !start.screen().contains("#ticket_action"));
    }

    @Test
    public void switchesToAnotherMethodFromTheScanner() {
        DropTicket.getInstance().importTicket("STADIUM-1", null);
        start.tap("Wallet");
        start.tap("Scan the gate");
        assertTrue(start.screen(), start.top() instanceof ScannerActivity);
        // the scanner's method bar offers the ticket's other method, and the wallet runs it
        start.tap("Show to the steward");
        start.tap("Validate");
        assertTrue(start.screen(), start.top() instanceof StoreActivity && start.screen().contains("Stadium pass") && !start.screen().contains("#ticket_action"));
    }

    @Test
    public void readsTheTagHeldToThePhone() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        shadowOf(adapter).setEnabled(false);
        DropTicket.getInstance().importTicket("FERRY-1", null);
        start.tap("Wallet");
        start.tap("Tap the reader");
        NFCActivity nfc = (NFCActivity) start.top();
        assertEquals("NFC is off. Turn it on in the settings.", ((TextView) nfc.findViewById(ViewIds.nfc_text)).getText().toString());
        assertEquals(View.VISIBLE, nfc.findViewById(ViewIds.nfc_settings).getVisibility());

        // turned on in the settings, back to the screen
        start.tap("Enable");
        assertEquals(Settings.ACTION_NFC_SETTINGS, start.outside.get(start.outside.size() - 1).getAction());
        shadowOf(adapter).setEnabled(true);
        nfc.onPause();
        nfc.onResume();
        assertEquals("Hold your phone near the reader.", ((TextView) nfc.findViewById(ViewIds.nfc_text)).getText().toString());
        assertEquals(nfc, shadowOf(adapter).getEnabledActivity());

        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {new NdefMessage(NdefRecord.createTextRecord("en", "LF-PIER-7"))});
        nfc.onNewIntent(tag);
        start.settle();
        assertTrue(start.screen(), start.top() instanceof StoreActivity && start.screen().contains("Ferry ticket") && !start.screen().contains("#ticket_action"));
    }

    @Test
    public void checksInWithAFormAndKeepsWhatWasTyped() {
        DropTicket.getInstance().importTicket("GARAGE-1", null);
        DropTicket.getInstance().importTicket("GARAGE-2", null);
        start.tap("Wallet");
        start.tap("Enter the gate");
        assertTrue(start.screen(), start.top() instanceof InputActivity);
        StartAndStopTest.find(start.top().getWindow().getDecorView(), EditText.class).setText("B4");
        start.tap(start.top().findViewById(ViewIds.input_form_button));
        assertTrue(start.screen(), start.top() instanceof StoreActivity);

        // the other ticket of these types starts its form from it
        start.tap("Enter the gate");
        assertEquals("B4", StartAndStopTest.find(start.top().getWindow().getDecorView(), EditText.class).getText().toString());
    }

    @Test
    public void opensThePageAndHandsAppLinksToTheApp() {
        // a dt-webview link opens its page in a browser tab and leaves the screen
        WebViewActivity tab = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).setData(Uri.parse("dt-webview://https://www.example.com/terms"))).setup().get();
        assertEquals("https://www.example.com/terms", shadowOf(tab).getNextStartedActivity().getDataString());
        assertTrue(tab.isFinishing());

        // no Chrome to open a tab: the app's own web view shows the page
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        DropTicket.getInstance().importTicket("BIKE-1", null);
        start.tap("Wallet");
        start.tap("Unlock on the web");
        WebViewActivity web = (WebViewActivity) start.top();
        WebView view = StartAndStopTest.find(web.findViewById(ViewIds.web_root_container), WebView.class);
        assertEquals("http://bikes.localhost/unlock", shadowOf(view).getLastLoadedUrl());

        // a link of the app goes to the app, a web link stays in the page
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "dpt://PARK-3");
        assertEquals("dpt://PARK-3", shadowOf(web).getNextStartedActivity().getDataString());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://localhost/next");
        assertEquals("https://localhost/next", shadowOf(view).getLastLoadedUrl());
    }
}
