/*
 * Presents the check-in screen and, when the launching intent carries alternative check-in
 * methods, overlays a 48 dp bar at the bottom for switching to one. The actions and details lists
 * are parallel, with the detail at each index labelling the action at that index, and the current
 * action is taken out of both. Tapping the bar returns the only remaining action directly, or
 * opens a bottom sheet listing them when several remain. A switch finishes with RESULT_CANCELED
 * plus a "switchAction" extra, while back and up finish with RESULT_CANCELED and no data.
 */
package com.lantadex.dropticket.checkin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.lantadex.bottomsheet.BottomSheet;
import com.lantadex.dropticket.shared.DTActivity;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import app.core.NfcHelper;
import app.core.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckinActivity extends DTActivity {

    /**
     * Parallel lists of strings: actions holds method keys such as "nfc" or "qr", and details
     * holds the label shown for the action at the same index.
     */
    protected ArrayList actions;
    protected ArrayList details;
    protected String currentAction;

    @Override
    public void onBackPressed() {
        // Cancelled with no data, so no switch request goes back.
        setResult(Activity.RESULT_CANCELED,null);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_checkin);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        Bundle bundle = getIntent().getExtras();
        // All three extras are required; if any is missing, no chooser bar is added.
        if (bundle != null && bundle.containsKey("actionsList") && bundle.containsKey("detailsList") && bundle.containsKey("currentAction")) {
            actions = bundle.getStringArrayList("actionsList");
            details = bundle.getStringArrayList("detailsList");
            currentAction = bundle.getString("currentAction");

            // The detail is removed by index before the action is removed by value, since indexOf
            // would return -1 afterwards. With actions [nfc, qr, manual] and current "qr", details
            // loses index 1 and actions becomes [nfc, manual].
            if (actions.contains(currentAction)) {
                details.remove(actions.indexOf(currentAction));
                actions.remove(currentAction);
            }

            if (actions.size() > 0) {
                TextView chooser = new TextView(this);
                // A single remaining method labels the bar with its own detail text; several share
                // the generic chooser label.
                chooser.setText(actions.size() == 1 ? (String) details.get(0) : getResources().getString(StringResources.Ticket_Checkin_Chooser_Label));
                chooser.setTextColor(Color.BLACK);
                chooser.setBackgroundDrawable(getResources().getDrawable(DrawableRes.item_selector));
                chooser.setGravity(Gravity.CENTER_VERTICAL);
                // The generic check-in icon stays when several methods remain, or when the single
                // one matches none of the four cases below, such as "keyboard".
                Drawable drawable = NfcHelper.loadDrawable(DrawableRes.ic_checkin);
                if (actions.size() == 1) {
                    switch ((String) actions.get(0)) {
                        case "manual":
                            drawable = NfcHelper.loadDrawable(DrawableRes.ic_manual_check);
                            drawable.setColorFilter(getResources().getColor(ColorRes.icon_tint_color), PorterDuff.Mode.SRC_IN);
                            break;
                        case "nfc":
                            drawable = NfcHelper.loadDrawable(DrawableRes.ic_nfc);
                            drawable.setColorFilter(getResources().getColor(ColorRes.icon_tint_color), PorterDuff.Mode.SRC_IN);
                            break;
                        case "qr":
                            drawable = NfcHelper.loadDrawable(DrawableRes.ic_qr);
                            drawable.setColorFilter(getResources().getColor(ColorRes.icon_tint_color), PorterDuff.Mode.SRC_IN);
                            break;
                        case "web":
                            drawable = NfcHelper.loadDrawable(DrawableRes.ic_web);
                            drawable.setColorFilter(getResources().getColor(ColorRes.icon_tint_color), PorterDuff.Mode.SRC_IN);
                            break;
                    }
                }
                chooser.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                chooser.setCompoundDrawablePadding((int) UiUtils.dpToPx(this, 16));
                chooser.setPadding((int) UiUtils.dpToPx(this, 16), 0, 0, 0);
                chooser.setOnClickListener(v -> onChooserClicked(v));
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        (int) UiUtils.dpToPx(this, 48));
                layoutParams.gravity = Gravity.BOTTOM;
                // Added over the existing content; bottom gravity pins the bar to the bottom of
                // the window.
                getWindow().addContentView(chooser, layoutParams);
            }
        }
    }

    /**
     * Only reachable when at least one action remains, because the click listener is set only
     * then.
     */
    private void onChooserClicked(View view) {
        if (actions.size() == 1) {
            String action = (String) actions.get(0);
            Intent intent = new Intent();
            // The result code stays RESULT_CANCELED; the chosen method travels only in this extra.
            intent.putExtra("switchAction", action);
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        } else {
            showActionChooser();
        }
    }

    /**
     * Builds one bottom-sheet row per remaining action, keyed by a fixed view id, and finishes
     * with the picked action. An action outside the six cases below is still listed, with id 0 and
     * no icon, and is not entered in idToAction.
     */
    protected void showActionChooser() {
        HashMap<Integer, String> idToAction = new HashMap<>();
        int i = 0;
        BottomSheet.BottomSheetBuilder builder = new BottomSheet.BottomSheetBuilder(this);
        builder.setTitle(StringResources.Ticket_Checkin_Chooser_Label);
        for (String action : (ArrayList<String>) actions) {
            int id = 0;
            Drawable d = null;
            switch (action) {
                case "manual":
                    id = ViewIds.bottom_sheet_manual;
                    idToAction.put(id, action);
                    d = VectorDrawableCompat.create(getResources(), DrawableRes.ic_manual_check, null);
                    if (d != null) {
                        // mutate gives this drawable its own state, so the tint does not spread to
                        // other drawables loaded from the same resource.
                        d.mutate();
                        d.setColorFilter(getResources().getColor(ColorRes.icon_tint_color), PorterDuff.Mode.SRC_IN);
                    }
                    break;
                case "nfc":
                    id = ViewIds.bottom_sheet_nfc;
                    idToAction.put(id, action);
                    d = VectorDrawableCompat.create(getResources(), DrawableRes.ic_nfc, null);
                    if (d != null) {
                        d.mutate();
                        d.setColorFilter(getResources().getColor(ColorRes.icon_tint_color), PorterDuff.Mode.SRC_IN);
                    }
                    break;
                case "qr":
                    id = ViewIds.bottom_sheet_qr;
                    idToAction.put(id, action);
                    d = VectorDrawableCompat.create(getResources(), DrawableRes.ic_qr, null);
                    if (d != null) {
                        d.mutate();
                        d.setColorFilter(getResources().getColor(ColorRes.icon_tint_color), PorterDuff.Mode.SRC_IN);
                    }
                    break;
                case "web":
                    id = ViewIds.bottom_sheet_web;
                    idToAction.put(id, action);
                    d = VectorDrawableCompat.create(getResources(), DrawableRes.ic_web, null);
                    if (d != null) {
                        d.mutate();
                        d.setColorFilter(getResources().getColor(ColorRes.icon_tint_color), PorterDuff.Mode.SRC_IN);
                    }
                    break;
                case "keyboard":
                    id = ViewIds.bottom_sheet_keyboard;
                    idToAction.put(id, action);
                    d = VectorDrawableCompat.create(getResources(), DrawableRes.ic_keyboard, null);
                    if (d != null) {
                        d.mutate();
                        d.setColorFilter(getResources().getColor(ColorRes.icon_tint_color), PorterDuff.Mode.SRC_IN);
                    }
                    break;
                case "select":
                    id = ViewIds.bottom_sheet_select;
                    idToAction.put(id, action);
                    d = VectorDrawableCompat.create(getResources(), DrawableRes.ic_selection, null);
                    if (d != null) {
                        d.mutate();
                        d.setColorFilter(getResources().getColor(ColorRes.icon_tint_color), PorterDuff.Mode.SRC_IN);
                    }
                    break;
            }
            // i walks details in step with actions, so each row's label comes from the same index
            // as its action.
            builder.addItem(id, d,(String) details.get(i));
            i++;
        }

        // When reached from onChooserClicked, two or more actions are always present, since that
        // method calls here only when the count is not one.
        if (actions.size() > 0) {
            builder.setOnItemClickListener((dialog, sId) -> {
                // The clicked row id is mapped back to its action string.
                String action = idToAction.get(sId);

                Intent intent = new Intent();
                intent.putExtra("switchAction", action);
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The up arrow behaves like back, finishing with RESULT_CANCELED and no data.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }
}
