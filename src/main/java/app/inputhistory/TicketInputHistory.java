/*
 * Keeps a persistent per-ticket history of check-in input values and drives the check-in UI that
 * consumes them: input, NFC, scanner and start/stop activities, deeplinks, URLs and two kinds of
 * dialog. History lives in one shared map reached through the singleton. Reads and writes load the
 * map lazily from the private file history.dat while it is empty, and every write rewrites the
 * whole file. Both dialogs set their OK button after show and return a map with a trackCode entry
 * through ResultCallback. The text dialog goes through InputFormListener and TrackCodeMapParams;
 * the options dialog goes through TrackCodeListParams.
 */
package app.inputhistory;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.palette.graphics.Palette;

import com.lantadex.dropticket.checkin.InputActivity;
import com.lantadex.dropticket.checkin.NFCActivity;
import com.lantadex.dropticket.checkin.ScannerActivity;
import com.lantadex.dropticket.checkin.StartAndStopActivity;
import com.lantadex.dropticket.shared.DTApplication;
import com.lantadex.dropticket.store.shop.filter.form.WrapInputsForm;
import com.lantadex.dtmodule.DTActionDataView;
import com.lantadex.dtmodule.DTContainerInputDataView;
import com.lantadex.dtmodule.DTGroupInputDataView;
import com.lantadex.dtmodule.DTInputDataView;
import com.lantadex.dtmodule.DTTicketDataView;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringResources;

import app.core.UiUtils;
import app.core.ResultCallback;

import app.braze.BrazeHelper;

import app.links.PermissionHelper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketInputHistory {

    /**
     * Created on the first getInstance call; all callers then share one history map.
     */
    private static TicketInputHistory instance;
    /**
     * Maps keys of the form "<ticket or types id>_<input name>" to previously entered string
     * values, mirrored to history.dat.
     */
    private HashMap history = new HashMap<>();

    public static TicketInputHistory getInstance() {
        if (instance == null) {
            instance = new TicketInputHistory();
        }
        return instance;
    }

    /**
     * Negative-button handler for the input dialog; cancel closes the dialog without reporting any
     * result.
     */
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Runs on each OK click. It installs a fresh listener that carries the dialog, inputs, ticket
     * and callback, so the form's outcome reaches InputFormListener, and then asks the form to
     * validate and submit.
     */
    private void submitForm(WrapInputsForm form, AlertDialog dialog, ArrayList inputs, DTTicketDataView ticket, ResultCallback dlgInputsResult, View view) {
        form.setListener(new InputFormListener(this, dialog, inputs, ticket, dlgInputsResult));
        form.validateAndSubmit();
    }

    private void bindSubmitButton(AlertDialog dialog, WrapInputsForm form, ArrayList inputs, DTTicketDataView ticket, ResultCallback dlgInputsResult, DialogInterface dialogInterface) {
        // Replaces the default positive-button handler, which would dismiss the dialog at once.
        // The dialog therefore stays open until InputFormListener dismisses it after a selection.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> submitForm(form, dialog, inputs, ticket, dlgInputsResult, view));
    }

    /**
     * Builds a trackCode map from the first selected value, so the list must hold at least one
     * element when OK is pressed.
     */
    private void confirmSelection(AlertDialog dialog, ArrayList inputs, ResultCallback dlgInputsResult, View view) {
        dialog.dismiss();
        TrackCodeListParams trackCodeParams = new TrackCodeListParams(this, inputs);
        if (dlgInputsResult != null) {
            dlgInputsResult.onResult(true, trackCodeParams);
        }
    }

    private void bindConfirmButton(AlertDialog dialog, ArrayList inputs, ResultCallback dlgInputsResult, DialogInterface dialogInterface) {
        // Rebinding after show keeps AlertDialog from auto-dismissing and routes OK through
        // confirmSelection.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> confirmSelection(dialog, inputs, dlgInputsResult, view));
    }

    /**
     * Does nothing when no application context is available. Any read or class error is swallowed,
     * leaving the current map unchanged.
     */
    private void loadHistory() {
        Context activity = DTApplication.getAppContext();
        if (activity == null) {
            return;
        }

        try {
            FileInputStream fis = activity.openFileInput("history.dat");
            ObjectInputStream is = new ObjectInputStream(fis);
            // Replaces the whole in-memory map with the stored one rather than merging the two.
            history = (HashMap) is.readObject();
            is.close();
        } catch (IOException | ClassNotFoundException e) {
        }
    }

    /**
     * Writes the entire map each call; MODE_PRIVATE replaces the earlier file contents. Write
     * errors are swallowed, so the in-memory value still holds even if the file is not updated.
     */
    private void saveHistory() {
        Context activity = DTApplication.getAppContext();
        if (history == null || activity == null) {
            return;
        }

        try {
            FileOutputStream fos = activity.openFileOutput("history.dat", Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(history);
            os.flush();
            os.close();
        } catch (IOException e) {
        }
    }

    public String getHistoryValue(String ticketId, String inputId) {
        // An empty map counts as not loaded, so each lookup retries the file until at least one
        // value has been stored.
        if (this.history == null || this.history.size() == 0) {
            loadHistory();
        }

        if (ticketId != null && inputId != null) {
            // Example: ticketId "T1" and inputId "pin" read key "T1_pin"; a missing key returns
            // null.
            return (String) this.history.get(ticketId + "_" + inputId);
        } else {
            return null;
        }
    }

    /**
     * Unknown types fall back to the travel icons, keeping the same expired/regular choice.
     */
    public int getServiceIconRes(String type, int status) {
        // Statuses 0, 3 and 11 use the regular icon, all others the expired one
        boolean isInvalid = status != 0 && status != 3 && status != 11;
        // A switch on a String throws NullPointerException when type is null, so callers must pass
        // a value.
        switch (type) {
            case "cinema":
                return isInvalid ? DrawableRes.ic_service_cinema_expired : DrawableRes.ic_service_cinema;
            case "theater":
                return isInvalid ? DrawableRes.ic_service_theater_expired : DrawableRes.ic_service_theater;
            case "lounge":
                return isInvalid ? DrawableRes.ic_service_lounge_expired : DrawableRes.ic_service_lounge;
            case "museum":
                return isInvalid ? DrawableRes.ic_service_museum_expired : DrawableRes.ic_service_museum;
            case "sports":
                return isInvalid ? DrawableRes.ic_service_sports_expired : DrawableRes.ic_service_sports;
            case "travel":
                return isInvalid ? DrawableRes.ic_service_travel_expired : DrawableRes.ic_service_travel;
            case "parking":
                return isInvalid ? DrawableRes.ic_service_parking_expired : DrawableRes.ic_service_parking;
            case "airplane":
                return isInvalid ? DrawableRes.ic_service_airplane_expired : DrawableRes.ic_service_airplane;
            case "generic":
                return isInvalid ? DrawableRes.ic_service_generic_expired : DrawableRes.ic_service_generic;
            case "pass":
                return isInvalid ? DrawableRes.ic_service_pass_expired : DrawableRes.ic_service_pass;
            case "tram":
                return isInvalid ? DrawableRes.ic_service_tram_expired : DrawableRes.ic_service_tram;
            case "themePark":
                return isInvalid ? DrawableRes.ic_service_theme_park_expired : DrawableRes.ic_service_theme_park;
            case "ferry":
                return isInvalid ? DrawableRes.ic_service_ferry_expired : DrawableRes.ic_service_ferry;
            case "metro":
                return isInvalid ? DrawableRes.ic_service_metro_expired : DrawableRes.ic_service_metro;
            case "train":
                return isInvalid ? DrawableRes.ic_service_train_expired : DrawableRes.ic_service_train;
            case "concert":
                return isInvalid ? DrawableRes.ic_service_concert_expired : DrawableRes.ic_service_concert;
            case "sharing":
                return isInvalid ? DrawableRes.ic_service_sharing_expired : DrawableRes.ic_service_sharing;
            default:
                return isInvalid ? DrawableRes.ic_service_travel_expired: DrawableRes.ic_service_travel;
        }
    }

    /**
     * The banner is hidden first and stays invisible until the palette, generated in the
     * background, has been applied. The callback fires only when the fade-in animation ends, and
     * it is called without a null check.
     */
    public void applyBannerPalette(Context context, Bitmap bitmap, TextView banner, ResultCallback callback) {
        banner.setAlpha(0f);
        Palette.Builder builder = new Palette.Builder(bitmap);
        builder.generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                Palette.Swatch swatch = palette.getDominantSwatch();
                int bannerColor = context.getResources().getColor(ColorRes.banner_gradient_default);
                int textColor = Color.WHITE;

                if (swatch != null) {
                    bannerColor = swatch.getRgb();
                    float[] hsl = swatch.getHsl();
                    // HSL lightness is in 0..1. A light swatch, for example lightness 0.8, gets
                    // the dark text colour; 0.6 or below keeps white text.
                    if (hsl[2] > 0.6f) {
                        textColor = context.getResources().getColor(ColorRes.dark_primary);
                    }
                }

                // Top-to-bottom gradient in the banner colour: transparent at the top, alpha 192
                // of 255 in the middle, opaque at the bottom.
                GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                        Color.argb(0, Color.red(bannerColor), Color.green(bannerColor), Color.blue(bannerColor)),
                        Color.argb(192, Color.red(bannerColor), Color.green(bannerColor), Color.blue(bannerColor)),
                        Color.argb(255, Color.red(bannerColor), Color.green(bannerColor), Color.blue(bannerColor))
                });

                shape.setCornerRadius(0f);
                banner.setBackground(shape);
                banner.setTextColor(textColor);

                // Fades alpha from the 0 set at the start to 1 over 300 ms.
                ObjectAnimator animator = ObjectAnimator.ofFloat(banner, "alpha", 1f).setDuration(300);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        callback.onResult(true, null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }
        });
    }

    /**
     * Silently returns unless the action carries a "deeplink" param; the link opens through a
     * plain ACTION_VIEW intent.
     */
    public void openDeeplink(Activity activity, DTActionDataView action) {
        if (action == null || activity == null || activity.isFinishing()) {
            return;
        }

        if (action.getParams() == null || !action.getParams().containsKey("deeplink")) {
            return;
        }

        String deeplink = action.getParams().get("deeplink");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
        activity.startActivity(intent);
    }

    /**
     * Pre-fills InputActivity with remembered values for every input in the action's container,
     * then launches it through the caller's launcher.
     */
    public void startInputActivity(Activity activity, ActivityResultLauncher resultLauncher, DTTicketDataView ticket, DTActionDataView action) {
        if (action == null || activity == null || activity.isFinishing()) {
            return;
        }

        HashMap defaultValues = new HashMap();
        if (action.getContainer() != null && action.getContainer().getGroups() != null) {
            for (DTGroupInputDataView group : action.getContainer().getGroups()) {
                group.getInputs();
                List<DTInputDataView> inputs = group.getInputs();

                if (inputs != null) {
                    // Ticket types joined by commas, for example ["bus","metro"] gives
                    // "bus,metro", so history can be shared by tickets of the same types.
                    String typesId = TextUtils.join(",", ticket.getTypes());

                    for (int i = 0; i < inputs.size(); i++) {
                        DTInputDataView input = inputs.get(i);
                        // Looks up the type-based key first ("bus,metro_pin") and falls back to
                        // the ticket identifier key ("T1_pin").
                        String defaultValue = TicketInputHistory.getInstance().getHistoryValue(typesId, input.getName());
                        if (defaultValue == null) {
                            defaultValue = TicketInputHistory.getInstance().getHistoryValue(ticket.getIdentifier(), input.getName());
                        }

                        // Inputs without history are stored with a null value, and a later input
                        // with the same name overwrites an earlier one.
                        defaultValues.put(input.getName(), defaultValue);
                    }
                }
            }
        }

        Intent intent = new Intent(activity, InputActivity.class);
        intent.putExtra("ticket_id", ticket);
        intent.putExtra("input_container", action.getContainer());
        intent.putExtra("history_inputs", defaultValues);
        resultLauncher.launch(intent);
    }

    /**
     * Builds a required one-field string form from the action's "details", "name" and "example"
     * params. OK validates through submitForm instead of closing the dialog directly.
     */
    public void showInputDialog(Activity activity, DTTicketDataView ticket, DTActionDataView action, ResultCallback resultCallback) {
        if (action == null || activity.isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        DTInputDataView input = new DTInputDataView();
        input.setDetails(action.getParams().get("details"));
        input.setName(action.getParams().get("name"));
        input.setExample(action.getParams().get("example"));
        input.setType("string");
        input.setRequired(true);

        // The same list object goes into the form's group and to InputFormListener, so the
        // listener's element 0 is this input.
        ArrayList inputs = new ArrayList() {{
            add(input);
        }};

        WrapInputsForm form = new WrapInputsForm(activity);
        form.setLayoutParams(
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                )
        );

        DTContainerInputDataView container = new DTContainerInputDataView();
        DTGroupInputDataView group = new DTGroupInputDataView();
        group.setInputs(inputs);
        container.setGroups(new ArrayList() {{add(group);}});
        form.setContainerData(container);

        builder.setView(form);
        builder.setTitle(StringResources.Inputs_Title);
        // A null listener here only reserves the button; the real handler is attached in the show
        // listener, because the button exists only after show.
        builder.setPositiveButton(StringResources.Utils_Ok, null);
        builder.setNegativeButton(StringResources.Utils_Cancel, (dialog, which) -> cancelDialog(dialog, which));

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> bindSubmitButton(dialog, form, inputs, ticket, resultCallback, dialogInterface));
        dialog.show();

        // Clearing these flags lets the form take focus and the soft keyboard. The keyboard is
        // then forced visible so the user can type at once.
        if (dialog.getWindow() != null) {
            dialog.getWindow().clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE |
                    LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Passes the expanded action and the parallel action and detail lists to NFCActivity under the
     * same bundle keys that the scanner uses.
     */
    public void startNfcActivity(Context context, ActivityResultLauncher resultLauncher, ArrayList actionsList, String expandedItem, ArrayList detailsList) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, NFCActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("currentAction", expandedItem);
        bundle.putStringArrayList("actionsList", actionsList);
        bundle.putStringArrayList("detailsList", detailsList);
        intent.putExtras(bundle);
        resultLauncher.launch(intent);
    }

    public void startScannerActivity(Activity activity, ActivityResultLauncher resultLauncher, ArrayList actionsList, String expandedItem, ArrayList detailsList) {
        // Without camera permission the method returns without launching anything.
        boolean hasPermission = PermissionHelper.checkPermission(activity, Manifest.permission.CAMERA);
        if (!hasPermission) {
            return;
        }

        Intent intent = new Intent(activity, ScannerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("currentAction", expandedItem);
        bundle.putStringArrayList("actionsList", actionsList);
        bundle.putStringArrayList("detailsList", detailsList);
        intent.putExtras(bundle);
        resultLauncher.launch(intent);
    }

    /**
     * Shows a spinner of option labels and returns the chosen option's value as trackCode.
     */
    public void showOptionsDialog(Activity activity, DTActionDataView action, ResultCallback resultCallback) {
        if (action == null || action.getParams() == null || activity.isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        try {

            ArrayList selectedTrackCodeList = new ArrayList<String>();
            ArrayList detailsList = new ArrayList<String>();
            ArrayList valuesList = new ArrayList<String>();

            JSONArray optionsJson;
            Map<String, String> params = action.getParams();
            if (params != null && params.containsKey("options")) {
                // Expects a JSON array string such as [{"details":"Gate A","value":"A1"}]. A
                // missing "options" param gives an empty spinner.
                optionsJson = new JSONArray(params.get("options"));
            } else {
                optionsJson = new JSONArray();
            }

            String details = action.getParams().get("details");

            for (int i = 0; i < optionsJson.length(); i++) {
                JSONObject jsonObject = optionsJson.getJSONObject(i);
                // Labels and values are added at the same index, so a spinner position maps
                // straight to its value. Example: position 0 shows "Gate A" and yields "A1".
                detailsList.add(i, jsonObject.getString("details"));
                valuesList.add(i, jsonObject.getString("value"));
            }

            final AppCompatSpinner spinner = new AppCompatSpinner(activity);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Cleared before adding, so the list holds at most the latest selection.
                    selectedTrackCodeList.clear();
                    selectedTrackCodeList.add((String) valuesList.get(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(activity, LayoutRes.spinner_item, detailsList);

            spinner.setAdapter(adapter);
            spinner.setDropDownVerticalOffset((int) UiUtils.dpToPx(activity, 0));
            builder.setView(spinner);
            builder.setTitle(details);
            builder.setPositiveButton(StringResources.Utils_Ok, null);
            builder.setNegativeButton(StringResources.Utils_Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            final AlertDialog dlgInputs = builder.create();
            dlgInputs.setOnShowListener(dialogInterface -> bindConfirmButton(dlgInputs, selectedTrackCodeList, resultCallback, dialogInterface));
            dlgInputs.show();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the ticket identifier is passed, so StartAndStopActivity gets no other ticket data.
     */
    public void startStartStopActivity(Context context, ActivityResultLauncher resultLauncher, DTTicketDataView ticket, DTActionDataView action) {
        if (action == null || context == null || ticket == null || ticket.getIdentifier() == null) {
            return;
        }

        Intent intent = new Intent(context, StartAndStopActivity.class);
        intent.putExtra("start.and.stop.checkin.ticket.id", ticket.getIdentifier());
        resultLauncher.launch(intent);
    }

    public void openUrlAndTrack(DTTicketDataView ticket, DTActionDataView action, Activity activity) {
        if (action == null || activity == null) {
            return;
        }

        // String.format turns a missing "url" param into the text "null" instead of passing null.
        UiUtils.openUrl(activity, String.format("%s", action.getParams().get("url")));
        // Logs the same check-in event name that a completed input-form selection logs.
        BrazeHelper.logVendorEvent("DT_CHECKIN_TICKET_EVENT", ticket.getVendor(), ticket.getVendorCode(), null);
    }

    /**
     * Null arguments store nothing. Otherwise the history is loaded if empty, so existing entries
     * are not overwritten with a map holding only this value, and then it is saved at once.
     */
    public void putHistoryValue(String ticketId, String inputId, String value) {
        if (ticketId == null || inputId == null || value == null) {
            return;
        }

        if (this.history == null || this.history.size() == 0) {
            loadHistory();
        }

        // Example: ticketId "bus,metro", inputId "pin" and value "1234" store "bus,metro_pin" =
        // "1234".
        this.history.put(ticketId + "_" + inputId, value);
        saveHistory();
    }
}
