package com.lantadex.dropticket.checkin;

import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import app.core.NfcHelper;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Waits for an NFC tag while in the foreground and returns its first NDEF record (a link or text)
 * as "trackCode", like ScannerActivity does for a QR code. With NFC off it asks to enable it.
 */
public class NFCActivity extends CheckinActivity {

    private NfcAdapter nfcAdapter;
    private TextView text;
    private View settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_nfc);

        nfcAdapter = NfcHelper.getNfcAdapter(this);
        text = findViewById(ViewIds.nfc_text);
        settings = findViewById(ViewIds.nfc_settings);
        settings.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_NFC_SETTINGS)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so coming back from the settings screen updates the prompt.
        boolean enabled = NfcHelper.isNfcEnabled(this);
        text.setText(enabled ? StringResources.Scanner_NFCDescription : StringResources.Scanner_NFCDisabledDescription);
        settings.setVisibility(enabled ? View.GONE : View.VISIBLE);
        if (enabled)
            NfcHelper.enableNfcForeground(this, nfcAdapter);
    }

    @Override
    protected void onPause() {
        NfcHelper.disableNfcForeground(this, nfcAdapter);
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String code = readTag(intent);
        if (code == null)
            return;

        HashMap<String, String> checkinExtras = new HashMap<>();
        checkinExtras.put("trackCode", code);
        Intent data = new Intent();
        data.putExtra("CHECKIN_CODE_EXTRA", checkinExtras);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Null unless the intent carries an NDEF message. A text record gives its text without the
     * language code; a link record or any other record gives its link or raw payload.
     */
    private String readTag(Intent intent) {
        if (intent == null || !NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()))
            return null;

        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null || messages.length == 0)
            return null;

        NdefRecord[] records = ((NdefMessage) messages[0]).getRecords();
        if (records.length == 0)
            return null;

        NdefRecord record = records[0];
        byte[] payload = record.getPayload();
        if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT) && payload.length > 0) {
            // The status byte holds the encoding flag and the length of the language code after it.
            int start = 1 + (payload[0] & 0x3F);
            return new String(payload, start, payload.length - start, (payload[0] & 0x80) == 0 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16);
        }

        Uri uri = record.toUri();
        return uri != null ? uri.toString() : new String(payload, StandardCharsets.UTF_8);
    }
}
