/*
 * Shows a passenger step with two lists, adults and children, each built by its own
 * PassengerListAdapter whose rows are added by hand to a plain LinearLayout. setData fills the
 * shared solutions list, both adapters and the two parameter maps. Tapping a row, or failing
 * validation on the FAB, hands the listener an intent for PassengersStepConfigureActivity with the
 * passenger and its index. The edited passenger comes back through setActivityResultData, which
 * puts it back in its adapter and in solutions and merges the returned params. The FAB checks
 * every required input in both lists, then sends the merged adult and child params through
 * onSelectionMade.
 */
package com.lantadex.dropticket.store.shop.filter.form.step;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantadex.dtmodule.DTGroupInputDataView;
import com.lantadex.dtmodule.DTInputDataView;
import com.lantadex.dtmodule.forms.DTPassengerDataView;
import com.lantadex.dtmodule.forms.DTPassengersStepDataView;
import com.lantadex.dtmodule.forms.DTStepDataView;

import adapters.PassengerListAdapter;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import java.util.HashMap;

/**
 * Form step listing the adult and the child passengers.
 * Clicking on a passenger opens PassengersStepConfigureActivity to fill in the passenger's inputs;
 * the FAB sends the collected input values once every required input is filled.
 */

public class PassengersStepForm extends StepForm implements View.OnClickListener {

    /**
     * Plain container that showAdultPassengers fills with one row per adult from adultsAdapter;
     * setData hides it, with its header, when there are no adults.
     */
    private LinearLayout adultsList;
    /**
     * Holds the adults that are shown and validated; setActivityResultData replaces entries in its
     * list by position.
     */
    private PassengerListAdapter adultsAdapter;
    /**
     * Header of the adult section, shown and hidden together with adultsList.
     */
    private View passengersStepHeader;
    /**
     * Child counterpart of adultsList, filled by showBoyPassengers and hidden with boysHeader when
     * there are no children.
     */
    private LinearLayout boysList;
    private PassengerListAdapter boysAdapter;
    private View boysHeader;
    private View extraInfoHeader;
    /**
     * Given a LinkMovementMethod so links in its text respond to taps; shown with its header only
     * when the step requests the info warning.
     */
    private TextView extraInfo;
    // hashmaps (input name, value) sent when the user confirms the passengers
    private HashMap adultParams = new HashMap();
    /**
     * Starts empty and only grows: collectPassengerParams and setActivityResultData add or
     * overwrite keys, and nothing in this class removes them.
     */
    private HashMap boyParams = new HashMap();


    /**
     * Both constructors inflate and bind the views right after the super call, so every field is
     * ready before setData runs.
     */
    public PassengersStepForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PassengersStepForm(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * This method verifies if all required inputs are filled.
     * The first passenger with a missing required input is opened for editing.
     */
    private boolean validateInputs() {
        // check params fro adult passengers
        if (adultsAdapter.getPassengers().size() > 0) {
            // Index of the passenger within adultsAdapter's list, sent as "position" so the edited
            // passenger goes back into the same slot.
            int passengerCount = 0;

            for (DTPassengerDataView passenger : adultsAdapter.getPassengers()) {
                for (DTGroupInputDataView group : passenger.getGroups()) {
                    for (DTInputDataView input : group.getInputs()) {
                        // An input is missing when it is required and its value is null or the
                        // empty string; null entries in a group are skipped.
                        if (input != null && input.isRequired()
                                && (input.getValue() == null || input.getValue().isEmpty())) {
                            // Opens the first incomplete adult for editing and returns at once, so
                            // later adults and all children are not checked on this pass.
                            Intent intent = new Intent(getContext(), PassengersStepConfigureActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("passenger", passenger);
                            bundle.putInt("position", passengerCount);
                            intent.putExtras(bundle);

                            if (listener != null) {
                                listener.onOpenActivity(intent);
                            }
                            return false;
                        }
                    }
                }

                // Advanced only after a passenger passes every check, so it equals the loop index
                // when the intent is built.
                passengerCount++;
            }
        }

        // check params for children passengers
        if (boysAdapter.getPassengers().size() > 0) {
            // Counts from zero again because children are indexed within boysAdapter, not after
            // the adults.
            int passengerCount = 0;

            for (DTPassengerDataView passenger : boysAdapter.getPassengers()) {
                for (DTGroupInputDataView group : passenger.getGroups()) {
                    for (DTInputDataView input : group.getInputs()) {
                        if (input != null && input.isRequired()
                                && (input.getValue() == null || input.getValue().isEmpty())) {
                            // Same intent as for adults; setActivityResultData tells the two lists
                            // apart by the passenger's type, not by this position.
                            Intent intent = new Intent(getContext(), PassengersStepConfigureActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("passenger", passenger);
                            bundle.putInt("position", passengerCount);
                            intent.putExtras(bundle);

                            if (listener != null) {
                                listener.onOpenActivity(intent);
                            }
                            return false;
                        }
                    }
                }

                passengerCount++;
            }
        }

        // Reached only when no passenger has a missing required input, including when both lists
        // are empty.
        return true;
    }

    // extract parameters from non empty rows and put them in the hashmaps adultParams and boyParams
    private void collectPassengerParams(DTPassengersStepDataView data) {
        // Seeds the maps from values the server already filled in; inputs whose value is null are
        // left out, while an empty string is still stored.
        if (data.getAdultsPassengers() != null && data.getAdultsPassengers().size() > 0) {
            for (DTPassengerDataView passenger : data.getAdultsPassengers()) {
                for (DTGroupInputDataView group : passenger.getGroups()) {
                    for (DTInputDataView input : group.getInputs()) {
                        if (input != null && input.getValue() != null) {
                            // Keys are input names only, so if two adults have an input with the
                            // same name, only the later adult's value stays in the map.
                            adultParams.put(input.getName(), input.getValue() != null ? input.getValue() : "");
                        }

                    }
                }
            }
        }

        if (data.getBoysPassengers() != null && data.getBoysPassengers().size() > 0) {
            for (DTPassengerDataView passenger : data.getBoysPassengers()) {
                for (DTGroupInputDataView group : passenger.getGroups()) {
                    for (DTInputDataView input : group.getInputs()) {
                        if (input != null && input.getValue() != null) {
                            // Same for children: an input name shared by several children keeps
                            // only the value of the last one.
                            boyParams.put(input.getName(), input.getValue() != null ? input.getValue() : "");
                        }

                    }
                }
            }
        }
    }

    private void initViews(Context context) {
        // Inflates into this view, so the findViewById calls below search the step's own layout.
        inflate(context, LayoutRes.passengers_step_form, this);

        adultsList = (LinearLayout) findViewById(ViewIds.passengers_step_list);
        passengersStepHeader = findViewById(ViewIds.passengers_step_header);
        adultsAdapter = new PassengerListAdapter();
        // Clicks go to onAdultItemClick, which expects the clicked row's tag to hold its index as
        // an Integer.
        adultsAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAdultItemClick(view);
            }
        });

        boysList = (LinearLayout) findViewById(ViewIds.passengers_step_boy_list);
        boysHeader = findViewById(ViewIds.passengers_step_boy_header);
        boysAdapter = new PassengerListAdapter();
        boysAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBoyItemClick(view);
            }
        });

        View fab = findViewById(ViewIds.passengers_step_fab);
        // The FAB drives validation and submission through onClick.
        fab.setOnClickListener(this);

        extraInfoHeader = findViewById(ViewIds.passengers_step_extra_info_header);
        extraInfo = (TextView) findViewById(ViewIds.passengers_step_extra_info);
        // Without a movement method, links in the extra info text would not react to taps.
        extraInfo.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void onAdultItemClick(View view) {
        // Row index taken from the view's tag; it is also sent as "position" so the result
        // replaces the same passenger.
        final int position = (int) view.getTag();
        Intent intent = new Intent(getContext(), PassengersStepConfigureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("passenger", adultsAdapter.getItem(position));
        bundle.putInt("position", position);
        intent.putExtras(bundle);

        // Starting the activity is left to the listener; with none set, the tap does nothing.
        if (listener != null) {
            listener.onOpenActivity(intent);
        }
    }

    private void onBoyItemClick(View view) {
        // Child counterpart: the index refers to boysAdapter's list.
        final int position = (int) view.getTag();
        Intent intent = new Intent(getContext(), PassengersStepConfigureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("passenger", boysAdapter.getItem(position));
        bundle.putInt("position", position);
        intent.putExtras(bundle);

        if (listener != null) {
            listener.onOpenActivity(intent);
        }
    }

    private void showAdultPassengers() {
        // With an empty adapter the method does nothing and leaves any rows already in the
        // container.
        if (adultsAdapter != null && adultsAdapter.getCount() > 0) {
            // Clearing first keeps rows from piling up when the list is redrawn after an edit.
            adultsList.removeAllViews();

            for (int i = 0; i < adultsAdapter.getCount(); i++) {
                // Each row is built fresh with no view to reuse, since a LinearLayout does not
                // recycle rows.
                adultsList.addView(adultsAdapter.getView(i, null, adultsList));
            }
        }
    }

    private void showBoyPassengers() {
        if (boysAdapter != null && boysAdapter.getCount() > 0) {
            // Cleared before refilling so that a redraw after an edit replaces the old rows.
            boysList.removeAllViews();

            for (int i = 0; i < boysAdapter.getCount(); i++) {
                boysList.addView(boysAdapter.getView(i, null, boysList));
            }
        }
    }

    // This method is fired when the user clicks on the FAB
    // It sends the collected params once all required inputs are filled
    @Override
    public void onClick(View v) {
        // validateInputs runs only when a listener exists, and it may open the editor for the
        // first incomplete passenger, in which case nothing is sent.
        if (listener != null && validateInputs()) {
            HashMap params = new HashMap();
            params.putAll(adultParams);
            // Children's params are copied last, so a key present in both maps takes the child
            // value: adult {name: A} and child {name: B} give {name: B}.
            params.putAll(boyParams);
            listener.onSelectionMade(params);
        }
    }

    @Override
    public void setActivityResultData(Intent resultIntent) {
        super.setActivityResultData(resultIntent);
        // Expects extras "passenger", "params" and "position"; a result without extras is ignored.
        Bundle bundle = resultIntent.getExtras();

        if (bundle != null) {
            DTPassengerDataView passenger = (DTPassengerDataView) bundle.getSerializable("passenger");
            HashMap params = (HashMap) bundle.getSerializable("params");
            // Bundle.getInt returns 0 when the key is absent, which would target the first row.
            final int position = bundle.getInt("position");

            // Without a passenger there is no row to update, so any returned params are dropped as
            // well.
            if (passenger == null) {
                return;
            }

            // update adults or boys list
            if (passenger.getType().equals(DTPassengerDataView.kDTAdultPassenger)) {
                // Any type other than the adult constant is treated as a child; the position must
                // be within that list's bounds for List.set.
                adultsAdapter.getPassengers().set(position, passenger);
                showAdultPassengers();

                // save the hashmap containing params from inputs
                if (params != null) {
                    // Merges rather than replaces: returned keys overwrite older values with the
                    // same name and leave all other keys as they were.
                    adultParams.putAll(params);
                }
            } else {
                boysAdapter.getPassengers().set(position, passenger);
                showBoyPassengers();

                // save the hashmap containing params from inputs
                if (params != null) {
                    boyParams.putAll(params);
                }
            }

            // update passenger in solutions list
            for (int i = 0; i < solutions.size(); i++) {
                // Matches by identifier and replaces only the first hit, keeping solutions in step
                // with the adapters; with no match, solutions is left unchanged.
                if (((DTPassengerDataView) solutions.get(i)).getIdentifier().equals(passenger.getIdentifier())) {
                    solutions.set(i, passenger);
                    break;
                }
            }
        }
    }

    @Override
    public void setData(DTStepDataView data) {
        super.setData(data);
        // The cast requires a passengers step; any other step type throws ClassCastException here.
        DTPassengersStepDataView passengersStep = (DTPassengersStepDataView) data;
        // Reports an error and stops when neither list has passengers, so nothing below runs and
        // the views keep their earlier state.
        if ((passengersStep.getAdultsPassengers() == null || passengersStep.getAdultsPassengers().size() == 0)
                && (passengersStep.getBoysPassengers() == null || passengersStep.getBoysPassengers().size() == 0)
                ) {
            if (listener != null) {
                listener.onError(getContext().getString(StringResources.dt_passengers_form_empty_data));
            }
            return;
        }

        if (passengersStep.getAdultsPassengers() != null) {
            // solutions ends up holding the adults first and then the children;
            // setActivityResultData later searches it by identifier.
            solutions.addAll(passengersStep.getAdultsPassengers());
        }
        if (passengersStep.getBoysPassengers() != null) {
            solutions.addAll(passengersStep.getBoysPassengers());
        }

        // init adapters
        adultsAdapter.setPassengers(passengersStep.getAdultsPassengers(), DTPassengerDataView.kDTAdultPassenger);
        // Each adapter gets its list together with the matching passenger type constant.
        boysAdapter.setPassengers(passengersStep.getBoysPassengers(), DTPassengerDataView.kDTBoyPassenger);
        // collect list of non null passenger's params
        collectPassengerParams(passengersStep);

        // A section and its header are shown only when its list has at least one passenger; for
        // example, two adults and no children show the adult section and hide the child one.
        if (passengersStep.getAdultsPassengers() != null && passengersStep.getAdultsPassengers().size() > 0) {
            adultsList.setVisibility(VISIBLE);
            passengersStepHeader.setVisibility(VISIBLE);
            showAdultPassengers();
        } else {
            adultsList.setVisibility(GONE);
            passengersStepHeader.setVisibility(GONE);
        }

        if (passengersStep.getBoysPassengers() != null && passengersStep.getBoysPassengers().size() > 0) {
            boysList.setVisibility(VISIBLE);
            boysHeader.setVisibility(VISIBLE);
            showBoyPassengers();
        } else {
            boysList.setVisibility(GONE);
            boysHeader.setVisibility(GONE);
        }

        // show the extra information when the info warning is requested
        if (passengersStep.isShowInfoWarning()) {
            // The extra info header and text are switched together by the step's isShowInfoWarning
            // flag.
            extraInfoHeader.setVisibility(VISIBLE);
            extraInfo.setVisibility(VISIBLE);
        } else {
            extraInfoHeader.setVisibility(GONE);
            extraInfo.setVisibility(GONE);
        }
    }

}
