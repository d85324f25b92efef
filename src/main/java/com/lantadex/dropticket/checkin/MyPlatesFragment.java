/*
 * Shows the user's saved vehicle plates in a list and lets them add, edit, delete and pick a
 * favorite one, with every change sent through the shared DropTicket instance. Each request first
 * shows a progress indicator with showDialogLater and then calls DropTicket. Results come back
 * through the PlateListener callbacks, which call dismissDialogLater and replace the list adapter
 * with a fresh one built from the returned plates. Choosing a favorite records a pending action,
 * so the next successful update finishes the hosting activity. The result code reports whether a
 * favorite plate exists.
 */
package com.lantadex.dropticket.checkin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.lantadex.bottomsheet.BottomSheet;
import com.lantadex.dropticket.shared.DTApplication;
import com.lantadex.dtmodule.DTErrorDataView;
import com.lantadex.dtmodule.DTPlateDataView;
import com.lantadex.dtmodule.DropTicket;
import com.daimajia.swipe.SwipeLayout;
import com.google.android.material.snackbar.Snackbar;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.res.ColorRes;
import app.res.DimenRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import app.core.EmptyStateFragment;
import app.core.ErrorDialogs;
import app.core.UiUtils;
import app.search.TextFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as a DropTicket plate listener for the whole fragment lifetime, from onCreate to
 * onDestroy, so plate results reach onGetPlates and onUpdatePlates.
 */
public class MyPlatesFragment extends EmptyStateFragment implements DropTicket.PlateListener {

    /**
     * Only FAVORITE is assigned or checked in this class; the other values are not read here.
     */
    enum PlateAction {
        NONE,
        FAVORITE,
        ADD,
        EDIT,
        DELETE
    }

    /**
     * Used both as a bottom-sheet item id and as a case label in onOptionSelected, so it must stay
     * a final field with a constant initializer for the switch to compile.
     */
    private final int editOptionId = 100002;

    /**
     * Same rules as editOptionId; the two ids must differ or the switch would not compile.
     */
    private final int deleteOptionId = 100003;


    /**
     * Set to FAVORITE when a row is tapped and never reset in this class, so from then on each
     * successful update with a non-null list ends the activity.
     */
    private PlateAction pendingAction = PlateAction.NONE;
    /**
     * Read from the launching intent's extra; when true the action button is made visible.
     */
    private boolean openedFromProfile = false;
    private TextView toolbarTitle;
    private RecyclerView platesList;
    private Toolbar toolbar;
    /**
     * Hidden by default in the layout unless showActionButton runs; its click opens the web page.
     */
    private ConstraintLayout actionButton;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DropTicket.getInstance().registerPlateListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached here because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(LayoutRes.fragment_my_plates, container, false);

        if (root != null) {
            toolbar = root.findViewById(ViewIds.my_plates_toolbar);
            toolbarTitle = toolbar.findViewById(ViewIds.my_plates_toolbar_title);
            platesList = root.findViewById(ViewIds.my_plates_list);
            platesList.setHasFixedSize(true);

            actionButton = root.findViewById(ViewIds.my_plates_action_button);
            // The button only becomes visible when the screen was opened from the profile, as set
            // in onViewCreated.
            actionButton.setOnClickListener(v -> openBolloAutoWebView(v));

            root.findViewById(ViewIds.my_plates_add_button).setOnClickListener(v -> onAddPlateClicked(v));

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            platesList.setLayoutManager(layoutManager);
            // Starts with an empty adapter; onGetPlates swaps in a populated one once the request
            // started in onViewCreated answers.
            platesList.setAdapter(new PlateAdapter());
        }
        return root;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate so DropTicket stops calling back into a
        // destroyed fragment.
        DropTicket.getInstance().unregisterPlateListener(this);
        super.onDestroy();
    }

    @Override
    public void onGetPlates(DTErrorDataView error, List plates) {
        // Closes the progress shown by the showDialogLater call made before the request, on both
        // success and failure paths.
        dismissDialogLater();

        // Success needs a non-null error object whose code is OK; a null error takes the failure
        // branch.
        if (error != null && error.getCode() == DTErrorDataView.OK) {
            if (plates != null && plates.size() > 0) {
                DTPlateDataView favoritePlate = DropTicket.getInstance().getFavoritePlate();
                platesList.setAdapter(new PlateAdapter(plates, favoritePlate));
            } else {
                // An empty or null list opens the add dialog straight away, so a user with no
                // plates is asked to add one.
                showAddPlateDialog(null, null);
            }
        } else {
            String errorMessage = ErrorDialogs.getErrorText(error);
            // The error dialog reuses the toolbar title text as its title and offers a single OK
            // button.
            UiUtils.showLinkifiedDialog(getContext(), toolbarTitle.getText().toString(), errorMessage, getString(StringResources.Utils_Ok), null, null, null);
        }
    }

    @Override
    public void onUpdatePlates(DTErrorDataView error, List plates) {
        dismissDialogLater();

        if (error != null && error.getCode() == DTErrorDataView.OK) {
            if (plates != null) {
                DTPlateDataView favoritePlate = DropTicket.getInstance().getFavoritePlate();
                // A new adapter is built instead of mutating the current one, so any locally
                // removed or favorited rows are replaced by the server's list.
                platesList.setAdapter(new PlateAdapter(plates, favoritePlate));

                // A favorite choice made in onCellClick finishes the screen once the update
                // succeeds, returning RESULT_OK if DropTicket now reports a favorite.
                if (pendingAction == PlateAction.FAVORITE) {
                    finishWithResult();
                }

            } else {
                // A successful reply without a list clears the rows and shows the generic update
                // error message.
                platesList.setAdapter(new PlateAdapter());
                UiUtils.showLinkifiedDialog(getActivity(), toolbarTitle.getText().toString(), getString(StringResources.My_Plates_Update_Error_Message), getString(StringResources.Utils_Ok), null, null, null);
            }
        } else {
            String errorMessage = ErrorDialogs.getErrorText(error);
            UiUtils.showLinkifiedDialog(getActivity(), toolbarTitle.getText().toString(), errorMessage, getString(StringResources.Utils_Ok), null, null, null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here; every other item goes straight to the default
        // handling.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        // Finishing happens before delegating, so the result code is set on the activity before it
        // closes.
        finishWithResult();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null) {
            return;
        }

        // The fragment's own toolbar becomes the action bar; its built-in title is hidden because
        // the custom title TextView shows the text.
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // Needed so onOptionsItemSelected is called for the up arrow.
        setHasOptionsMenu(true);

        Intent data = activity.getIntent();
        if (data != null) {
            toolbarTitle.setText(StringResources.My_Plates_Title);

            // A missing extra defaults to false, which leaves the action button hidden.
            openedFromProfile = data.getBooleanExtra("plates.opened.from.profile", false);
            if (openedFromProfile) {
                showActionButton();
            }
        }

        // The progress is shown before the request; onGetPlates dismisses it when the plates
        // arrive.
        showDialogLater("");
        DropTicket.getInstance().getPlates();
    }

    private void finishWithResult() {
        if (getActivity() == null) {
            return;
        }

        // The result reflects DropTicket's favorite at the moment of finishing: RESULT_OK when one
        // exists, RESULT_CANCELED otherwise.
        getActivity().setResult(hasFavoritePlate() ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    /**
     * Deletes by identifier on the DropTicket side; the local row has already been removed by
     * deletePlateItem.
     */
    private void deletePlate2(DTPlateDataView plate) {
        showDialogLater("");
        DropTicket.getInstance().deletePlate(plate.getIdentifier());
    }

    private boolean hasFavoritePlate() {
        DTPlateDataView platePerimetral = DropTicket.getInstance().getFavoritePlate();
        return platePerimetral != null;
    }

    /**
     * Builds an intent for WebViewActivity whose data is the URL read from a string resource, and
     * passes extras asking it to show the given title.
     */
    private void openBolloAutoWebView(View v) {
        Intent webViewIntent = new Intent(DTApplication.getAppContext(), WebViewActivity.class);
        Uri uri = Uri.parse(getString(StringResources.url_bollo_auto));
        webViewIntent.setData(uri);
        webViewIntent.putExtra("showTitle", true);
        String title = getString(StringResources.Pagamento_Bollo_Auto_Title);
        webViewIntent.putExtra("title", title);
        startActivity(webViewIntent);
    }

    private void onAddPlateClicked(View button) {
        showAddPlateDialog(null, null);
    }

    /**
     * Both arguments are prefill values; null leaves a field empty. reopenAddDialog passes the
     * rejected values back so the user can correct them.
     */
    private void showAddPlateDialog(String plate, String name) {

        if (getActivity() == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View layout = LayoutInflater.from(getActivity()).inflate(LayoutRes.dialog_add_plate, null);

        MaterialEditText nameEditText = layout.findViewById(ViewIds.add_plate_name);
        if (name != null) {
            nameEditText.setText(name);
        }
        // Each validator accepts any non-empty text, so validate() later fails and marks the field
        // when it is blank.
        nameEditText.addValidator(new TextFilter(getString(StringResources.Import_Empty_Field_Error)) {
            @Override
            public boolean matches(CharSequence text, boolean isEmpty) {
                return !isEmpty;
            }
        });

        MaterialEditText plateEditText = layout.findViewById(ViewIds.add_plate_number);
        if (plate != null) {
            plateEditText.setText(plate);
        }
        plateEditText.addValidator(new TextFilter(getString(StringResources.Import_Empty_Field_Error)) {
            @Override
            public boolean matches(CharSequence text, boolean isEmpty) {
                return !isEmpty;
            }
        });

        builder.setView(layout);
        builder.setTitle(StringResources.Add_Plate_Alert_Title);
        // No listener is set on the builder because AlertDialog would dismiss on click; the real
        // handler is attached to the button in bindPositiveButton so a failed validation keeps the
        // dialog open.
        builder.setPositiveButton(StringResources.Utils_Add, null);
        builder.setNegativeButton(StringResources.Utils_Cancel, (dialogInterface, i) -> cancelDialog(dialogInterface, i));
        final AlertDialog dialog = builder.create();
        // If no window is available the method returns without showing anything.
        if (dialog.getWindow() == null) {
            return;
        }

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The positive button exists only after the dialog is shown, so it is looked up from the
        // show listener.
        dialog.setOnShowListener(dialogInterface -> bindPositiveButton(dialog, plateEditText, nameEditText, dialogInterface));
        dialog.show();

        // Let the dialog take focus so the soft keyboard is shown
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Replaces the button's click handling so the dialog stays open until validateAndSavePlate
     * closes it itself.
     */
    private void bindPositiveButton(AlertDialog dialog, MaterialEditText plateEditText, MaterialEditText materialEditText, DialogInterface dialogInterface) {
        Button buttonPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        buttonPositive.setOnClickListener(view -> validateAndSavePlate(plateEditText, materialEditText, dialog, view));
    }

    /**
     * The plate field is validated before the name, and each failed validate() leaves the dialog
     * open with the field's error shown.
     */
    private void validateAndSavePlate(MaterialEditText plateEditText, MaterialEditText materialEditText, AlertDialog dialog, View a) {
        if(!plateEditText.validate()) {
            return;
        }

        if(!materialEditText.validate()) {
            return;
        }

        String regex = "(([^IUOQ]{2}\\d{3}[^IUOQ]{2})|(([a-zA-Z]{2}|roma)(\\d{5}|\\d{6})))";
        if (plateEditText.getText().toString().matches(regex)) {
            showDialogLater("");
            // setPlate takes the name first and the number second.
            DropTicket.getInstance().setPlate(materialEditText.getText().toString(), plateEditText.getText().toString());
            dialog.cancel();
        } else {
            // A number that fails the pattern closes the input dialog and asks the user to confirm
            // it or go back to editing it.
            dialog.cancel();
            String title = getString(StringResources.Start_And_Stop_Incorrect_Plate_Alert_Title);
            String message = String.format(getString(StringResources.Start_And_Stop_Incorrect_Plate_Alert_Text), plateEditText.getText().toString());
            String cancel = getString(StringResources.Utils_Add);
            String confirm = getString(StringResources.Utils_Edit);
            // listener1 saves the plate exactly as typed; listener2 reopens the add dialog
            // prefilled with what was typed. The closed dialog's fields still hold their text when
            // either listener runs.
            DialogInterface.OnClickListener listener1 = (dialogInterface, i) -> savePlate(materialEditText, plateEditText, dialogInterface, i);
            DialogInterface.OnClickListener listener2 = (dialogInterface1, i1) -> reopenAddDialog(plateEditText, materialEditText, dialogInterface1, i1);
            // The two buttons are labelled with the Utils_Add and Utils_Edit strings, passed as
            // the cancel and confirm arguments.
            UiUtils.showLinkifiedDialog(getContext(), title, message, cancel, confirm, listener1, listener2);
        }
    }

    /**
     * Saves without the pattern check, as the user confirmed the unusual number.
     */
    private void savePlate(MaterialEditText materialEditText, MaterialEditText plateEditText, DialogInterface dialogInterface, int i) {
        showDialogLater("");
        DropTicket.getInstance().setPlate(materialEditText.getText().toString(), plateEditText.getText().toString());
    }

    private void reopenAddDialog(MaterialEditText plateEditText, MaterialEditText materialEditText, DialogInterface dialogInterface1, int i1) {
        showAddPlateDialog(plateEditText.getText().toString(), materialEditText.getText().toString());
    }

    private static void cancelDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    private void showActionButton() {
        actionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows an undo message naming the deleted plate, anchored in the custom toast container of
     * the fragment's view.
     */
    private void showCancelSnackbar(DTPlateDataView plate, boolean wasFavorite) {
        Snackbar snackbar = Snackbar.make(getView().findViewById(ViewIds.my_plates_custom_toast_container),
                String.format(getString(StringResources.My_Plates_Cancel_Toast_Text), plate.getName()),
                Snackbar.LENGTH_LONG);

        View view = snackbar.getView();
        // The cast relies on the snackbar view's layout parameters being FrameLayout ones; the
        // extra margin is added on top of the existing margins on all four sides.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        int margin = getResources().getDimensionPixelSize(DimenRes.custom_google_small_margin);
        params.setMargins(params.leftMargin + margin,
                params.topMargin + margin,
                params.rightMargin + margin,
                params.bottomMargin + margin);
        view.setLayoutParams(params);

        // Tapping the action dismisses the snackbar and re-creates the plate through restorePlate.
        snackbar.setAction(StringResources.Utils_Cancel, (view1) -> onUndoClicked(snackbar, plate, wasFavorite, view1));
        snackbar.setActionTextColor(getResources().getColor(ColorRes.colorPrimaryDark));
        snackbar.show();
    }

    private void onUndoClicked(Snackbar snackbar, DTPlateDataView plate, boolean wasFavorite, View view) {
        snackbar.dismiss();
        restorePlate(plate, wasFavorite);
    }

    /**
     * Re-creates the plate from its name and number through setPlate, the same call used when
     * adding a plate.
     */
    private void restorePlate(DTPlateDataView plate, boolean wasFavorite) {
        showDialogLater("");
        DropTicket.getInstance().setPlate(plate.getName(), plate.getNumber());
    }

    /**
     * Holds its own copy of the plate list plus the favorite's identifier; the fragment builds a
     * new adapter on every successful refresh rather than updating this one.
     */
    private class PlateAdapter extends RecyclerView.Adapter {

        class PlateViewHolder extends RecyclerView.ViewHolder {

            final RadioButton radioButton;

            final TextView nameView;

            final TextView numberView;

            /**
             * Set by onCellClick to the tapped row and by bindPlate only when the bound row is the
             * favorite; other binds keep the previous value.
             */
            int position = RecyclerView.NO_POSITION;

            PlateViewHolder(View root) {
                super(root);
                radioButton = root.findViewById(ViewIds.item_check);
                root.findViewById(ViewIds.plate_cell_view).setOnClickListener(this::onCellClick);
                root.findViewById(ViewIds.plate_cell_view).setOnLongClickListener(this::onCellLongClick);
                radioButton.setOnClickListener(this::onCellClick);
                numberView = root.findViewById(ViewIds.plate_number);
                nameView = root.findViewById(ViewIds.plate_name);

                LinearLayout itemActionContainer = root.findViewById(ViewIds.plate_action_container);
                SwipeLayout swipeLayout = root.findViewById(ViewIds.plate_container);
                swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
                swipeLayout.addDrag(SwipeLayout.DragEdge.Left, itemActionContainer);
                swipeLayout.setLeftSwipeEnabled(false);
                TextView moreContainer = root.findViewById(ViewIds.plate_action_more);
                VectorDrawableCompat more = VectorDrawableCompat.create(getResources(), DrawableRes.ic_more, null);
                if (more != null) {
                    moreContainer.setCompoundDrawablesWithIntrinsicBounds(null, more, null, null);
                }
                moreContainer.setOnClickListener(this::onMoreClick);
            }

            /**
             * Marks the tapped plate as favorite locally and on DropTicket, then moves the checked
             * radio button at once without waiting for the reply; onUpdatePlates will then finish
             * the activity.
             */
            private void onCellClick(View v) {
                position = getAdapterPosition();
                // A holder that is no longer bound reports NO_POSITION, and tapping it does
                // nothing.
                if (position == RecyclerView.NO_POSITION) return;

                DTPlateDataView plate = plates.get(getAdapterPosition());
                if (plate != null) {
                    plate.setFavorite(true);

                    pendingAction = PlateAction.FAVORITE;
                    showDialogLater("");
                    DropTicket.getInstance().setFavoritePlate(plate.getIdentifier());

                    //Update view
                    favoriteId = plates.get(getAdapterPosition()).getIdentifier();
                    notifyDataSetChanged();
                }
            }

            /**
             * Returns true in every case, consuming the long press so no ordinary click follows
             * it.
             */
            private boolean onCellLongClick(View view) {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return true;
                showOptions(plates.get(getAdapterPosition()));
                return true;
            }

            /**
             * The overflow button opens the same options sheet as a long press.
             */
            private void onMoreClick(View view) {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                showOptions(plates.get(getAdapterPosition()));
            }

        }

        private ArrayList<DTPlateDataView> plates = new ArrayList<>();

        private String favoriteId = "";

        PlateAdapter() {
        }

        PlateAdapter(List<DTPlateDataView> plates, DTPlateDataView favoritePlate) {
            // The list is copied, so removals in deletePlateItem do not change the list the
            // callback passed in.
            this.plates = new ArrayList<>(plates);

            // With no favorite, favoriteId keeps its initial value.
            if (favoritePlate != null) {
                favoriteId = favoritePlate.getIdentifier();
            }
        }

        @Override
        public int getItemCount() {
            return plates.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever returns PlateViewHolder
            // instances.
            PlateViewHolder plateViewHolder = (PlateViewHolder)holder;
            bindPlate(plateViewHolder, position);
        }

        @NonNull
        @Override
        public PlateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View viewHolder = inflater.inflate(LayoutRes.plate_cell_view, parent, false);
            return new PlateViewHolder(viewHolder);
        }

        public void bindPlate(PlateViewHolder holder, int position) {
            // The favorite is recognised by identifier, so exactly the row whose identifier equals
            // favoriteId gets a checked radio button.
            boolean favoritePlate = plates.get(position).getIdentifier().equals(favoriteId);
            holder.position = favoritePlate ? position : holder.position;

            holder.radioButton.setChecked(favoritePlate);
            holder.nameView.setText(plates.get(position).getName());
            // Shows the number followed by the Plate_Indicator string, separated by one space.
            holder.numberView.setText(String.format("%s %s", plates.get(position).getNumber(), getString(StringResources.Plate_Indicator)));
        }

        /**
         * An option is added only if its icon could be created, so a failed drawable load also
         * removes that option from the sheet.
         */
        private void showOptions(DTPlateDataView plate) {
            if (getActivity() == null) {
                return;
            }

            BottomSheet.BottomSheetBuilder bottomSheet = new BottomSheet.BottomSheetBuilder(getActivity());
            bottomSheet.setTitle(plate.getName());
            bottomSheet.setMessage(plate.getNumber());

            SparseArray<Integer> optionIndexes = new SparseArray<>();

            VectorDrawableCompat editIcon = VectorDrawableCompat.create(getResources(), DrawableRes.ic_edit, null);
            if (editIcon != null) {
                editIcon.setColorFilter(getResources().getColor(ColorRes.icon_tint_color), PorterDuff.Mode.SRC_IN);
                bottomSheet.addItem(editOptionId, editIcon, getActivity().getString(StringResources.Operation_Plate_Edit));
                optionIndexes.put(editOptionId, 0);
            }

            VectorDrawableCompat deleteIcon = VectorDrawableCompat.create(getResources(), DrawableRes.ic_delete, null);
            if (deleteIcon != null) {
                deleteIcon.setColorFilter(getResources().getColor(ColorRes.icon_tint_color), PorterDuff.Mode.SRC_IN);
                bottomSheet.addItem(deleteOptionId, deleteIcon, getActivity().getString(StringResources.Operation_Plate_Delete));
                optionIndexes.put(deleteOptionId, 1);
            }

            // The selected item id is routed to the matching edit or delete action for this plate.
            bottomSheet.setListener((dialogInterface, option) -> onOptionSelected(plate, dialogInterface, option));
            bottomSheet.show();
        }

        private void onOptionSelected(DTPlateDataView plate, DialogInterface dialogInterface, int option) {
            switch (option) {
                case editOptionId: showEditDialog(plate); break;
                case deleteOptionId: deletePlateItem(plate); break;
                default: break;
            }
        }

        /**
         * Only acts if the plate is still in this adapter's list. The row is removed before the
         * server confirms, and wasFavorite is computed before the delete request so it reflects
         * the favorite as it was before deletion.
         */
        private void deletePlateItem(DTPlateDataView plate) {
            if (plates.contains(plate)) {
                plates.remove(plate);
                notifyDataSetChanged();

                DTPlateDataView favoritePlate = DropTicket.getInstance().getFavoritePlate();
                boolean wasFavorite = favoritePlate != null && plate.getIdentifier().equals(favoritePlate.getIdentifier());

                deletePlate2(plate);
                // The undo snackbar appears 300 milliseconds after the delete request is sent.
                new Handler().postDelayed(
                    () -> notifyDeleteConfirmed(plate, wasFavorite),
                        300);
            }
        }

        private void notifyDeleteConfirmed(DTPlateDataView plate, boolean wasFavorite) {
            showCancelSnackbar(plate, wasFavorite);
        }

        /**
         * Works like the add dialog but prefilled with the plate's name and number, with the
         * cursor placed after the name; unlike the add path, the number is not checked against the
         * plate pattern.
         */
        private void showEditDialog(DTPlateDataView plate) {

            if (getActivity() == null) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View layout = LayoutInflater.from(getActivity()).inflate(LayoutRes.dialog_add_plate, null);

            MaterialEditText nameEditText = layout.findViewById(ViewIds.add_plate_name);
            nameEditText.setEnabled(true);
            nameEditText.setText(plate.getName());
            nameEditText.setSelection(plate.getName().length());
            nameEditText.addValidator(new TextFilter(getString(StringResources.Import_Empty_Field_Error)) {
                @Override
                public boolean matches(CharSequence text, boolean isEmpty) {
                    return !isEmpty;
                }
            });

            MaterialEditText plateEditText = layout.findViewById(ViewIds.add_plate_number);
            plateEditText.setEnabled(true);
            plateEditText.setText(plate.getNumber());
            plateEditText.addValidator(new TextFilter(getString(StringResources.Import_Empty_Field_Error)) {
                @Override
                public boolean matches(CharSequence text, boolean isEmpty) {
                    return !isEmpty;
                }
            });

            builder.setView(layout);
            builder.setTitle(StringResources.Edit_Plate_Alert_Title);
            builder.setPositiveButton(StringResources.Utils_Edit, null);
            builder.setNegativeButton(StringResources.Utils_Cancel, (dialogInterface, i) -> cancelDialog(dialogInterface, i));
            final AlertDialog dialog = builder.create();
            if (dialog.getWindow() == null) {
                return;
            }

            // Uses the resize mode here, while the add dialog uses pan.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.setOnShowListener(dialogInterface -> bindEditPositiveButton(dialog, nameEditText, plateEditText, plate, dialogInterface));
            dialog.show();

            // Let the dialog take focus so the soft keyboard is shown
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        private static void cancelDialog(DialogInterface dialogInterface, int i) {
            dialogInterface.cancel();
        }

        /**
         * As with the add dialog, the handler is attached after show so failed validation does not
         * close the dialog.
         */
        private void bindEditPositiveButton(AlertDialog dialog, MaterialEditText nameEditText, MaterialEditText plateEditText, DTPlateDataView plate, DialogInterface dialogInterface) {
            Button buttonPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            buttonPositive.setOnClickListener(view -> saveEditedPlate(nameEditText, plateEditText, plate, dialog, view));
        }

        /**
         * The name is validated first, then the number; the edit is sent by the plate's
         * identifier, and the dialog closes only after the request is made.
         */
        private void saveEditedPlate(MaterialEditText nameEditText, MaterialEditText plateEditText, DTPlateDataView plate, AlertDialog dialog, View view) {
            if(!nameEditText.validate()) {
                return;
            }

            if(!plateEditText.validate()) {
                return;
            }

            showDialogLater("");
            DropTicket.getInstance().editPlate(plate.getIdentifier(), nameEditText.getText().toString(), plateEditText.getText().toString());
            dialog.cancel();
        }


    }
}
