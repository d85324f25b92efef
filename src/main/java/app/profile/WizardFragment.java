/*
 * Base for full-screen wizard fragments. It inflates a shared layout, asks the subclass for a
 * stepper view through createStepper and fills the stepper container with it. In onViewCreated it
 * installs the toolbar with a close icon and applies an optional title and description from the
 * host activity's intent extras, then calls setupWizard. Because createStepper runs during view
 * creation and setupWizard runs last, a subclass can use the stepper and all protected views
 * inside setupWizard. The close icon finishes the host activity through finishWizard, which
 * subclasses may override.
 */
package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lantadex.dropticket.store.profile.accounts.DTVerticalStepperView;

import app.core.EmptyStateFragment;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.ViewIds;

public abstract class WizardFragment extends EmptyStateFragment {

    protected Toolbar toolbar;
    protected TextView title;
    protected TextView description;
    protected DTVerticalStepperView stepper;
    protected RelativeLayout stepperContainer;

    public abstract DTVerticalStepperView createStepper();

    public abstract void setupWizard();

    /**
     * The stepper fills its container and is reset only after being added.
     */
    private void attachStepper() {
        stepper.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        stepperContainer.addView(stepper);
        stepper.reset();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes.fragment_wizard, container, false);

        toolbar = rootView.findViewById(ViewIds.wizard_toolbar);
        title = rootView.findViewById(ViewIds.wizard_toolbar_title);
        stepperContainer = rootView.findViewById(ViewIds.wizard_stepper);
        description = rootView.findViewById(ViewIds.wizard_description);

        // Called on every view creation, so each new view gets a fresh stepper, which
        // attachStepper uses without a null check.
        stepper = createStepper();
        attachStepper();

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity parentActivity = (AppCompatActivity) getActivity();
        if (parentActivity != null) {
            parentActivity.setSupportActionBar(toolbar);
            ActionBar actionBar = parentActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(DrawableRes.ic_close);
                actionBar.setDisplayShowTitleEnabled(false);
            }
            toolbar.setNavigationOnClickListener(this::onNavigationClicked);

            // The description stays hidden unless the host intent carries wizardDescription, and
            // the title keeps its layout text unless wizardTitle is present.
            if (parentActivity.getIntent() != null && parentActivity.getIntent().getStringExtra("wizardDescription") != null) {
                description.setText(parentActivity.getIntent().getStringExtra("wizardDescription"));
                description.setVisibility(View.VISIBLE);
            }

            if (parentActivity.getIntent() != null && parentActivity.getIntent().getStringExtra("wizardTitle") != null) {
                title.setText(parentActivity.getIntent().getStringExtra("wizardTitle"));
            }
        }
        setupWizard();
    }

    private void onNavigationClicked(View view) {
        finishWizard();
    }

    /**
     * Does nothing once the fragment is detached from its activity.
     */
    protected void finishWizard() {
        if (getActivity() != null)
            getActivity().finish();
    }
}
