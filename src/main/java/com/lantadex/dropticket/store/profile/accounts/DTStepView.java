/*
 * Renders one collapsible step row: a header with a step or done icon, a title and an HTML
 * subtitle, plus a button container holding the action, cancel and login buttons. The constructor
 * inflates step_layout into this frame and caches the child views, which every setter then updates
 * directly. expand and collapse both go through animateExpanded, which keeps the target state in
 * isExpanded. Only the button container is shown or hidden, with its height and alpha optionally
 * animated over 300 ms.
 */
package com.lantadex.dropticket.store.profile.accounts;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.LayoutRes;
import app.res.ViewIds;

public class DTStepView extends FrameLayout {

    private final ImageView stepIcon;
    private final ImageView doneIcon;
    private final TextView titleView;
    private final TextView subtitleView;
    private final Button actionButton;
    private final Button cancelButton;
    private final View headerView;
    private final RelativeLayout contentLayout;
    private final TextView buttonLabel;
    private final View buttonContainer;
    private final Button loginButton;
    private final View divider;
    /**
     * isDone records the last markDone or markNotDone call. isExpanded holds the target visibility
     * of the button container and changes before any animation finishes.
     */
    private boolean isDone = false;
    private boolean isExpanded = false;

    public DTStepView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching and then added, so the cast needs the layout's root to be a
        // LinearLayout or it throws ClassCastException.
        View view = inflater.inflate(LayoutRes.step_layout, this, false);
        this.addView((LinearLayout) view);

        stepIcon = this.findViewById(ViewIds.step_icon);
        doneIcon = this.findViewById(ViewIds.step_done_icon);
        titleView = this.findViewById(ViewIds.step_title);
        subtitleView = this.findViewById(ViewIds.step_subtitle);
        // Lets links inside the HTML subtitle respond to taps.
        subtitleView.setMovementMethod(LinkMovementMethod.getInstance());
        actionButton = this.findViewById(ViewIds.step_button);
        cancelButton = this.findViewById(ViewIds.step_cancel_button);
        headerView = this.findViewById(ViewIds.step_header);
        contentLayout = this.findViewById(ViewIds.step_content);
        buttonLabel = this.findViewById(ViewIds.step_button_label);
        buttonContainer = (View) this.findViewById(ViewIds.content_button_container);
        loginButton = this.findViewById(ViewIds.step_login_button);
        divider = this.findViewById(ViewIds.line0);
        // Seeds the state from the layout's initial visibility, so the first expand or collapse
        // compares against what is actually shown.
        isExpanded = buttonContainer.getVisibility() == View.VISIBLE;
    }

    public void setHasDone() {
        // Changes only the icons, not isDone or the expanded state.
        this.stepIcon.setVisibility(View.GONE);
        this.doneIcon.setVisibility(View.VISIBLE);
    }

    public void showStepIcon() {
        this.doneIcon.setVisibility(View.GONE);
        this.stepIcon.setVisibility(View.VISIBLE);
    }

    public void setIsLast() {
        // Hides the line under the row; no method shows it again.
        divider.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSubtitle(String subtitle) {
        // Parses the text as HTML, so links and other markup are rendered rather than shown
        // literally.
        subtitleView.setText(Html.fromHtml(subtitle));
    }

    public void setActionText(String actionText) {
        actionButton.setText(actionText);
    }

    public void setIconResource(int iconResource) {
        stepIcon.setImageResource(iconResource);
        // Also switches back to the step icon, so calling this after markDone hides the done icon
        // while isDone stays true.
        showStepIcon();
    }

    public void markDone(boolean animated) {
        isDone = true;
        setHasDone();
        collapse(animated);
    }

    public void markNotDone(boolean animated) {
        isDone = false;
        showStepIcon();
        expand(animated);
    }

    public void setActionVisibility(int buttonVisibility, int labelVisibility) {
        // The first argument sets the action button and the second sets its separate label view.
        actionButton.setVisibility(buttonVisibility);
        buttonLabel.setVisibility(labelVisibility);
    }

    public void setActionClickListener(View.OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }

    public void setHeaderClickListener(View.OnClickListener listener) {
        headerView.setOnClickListener(listener);
    }

    public void setCancelText(String cancelText) {
        cancelButton.setText(cancelText);
    }

    public void setCancelVisibility(int cancelVisibility) {
        cancelButton.setVisibility(cancelVisibility);
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setContentVisibility(int contentVisibility) {
        // This content area is separate from the button container that expand and collapse toggle.
        this.contentLayout.setVisibility(contentVisibility);
    }

    public void setLoginClickListener(View.OnClickListener listener) {
        this.loginButton.setOnClickListener(listener);
    }

    public void expand(boolean animated) {
        animateExpanded(true, animated);
    }

    public boolean isExpandedState() {
        // Reports the target state, so it already shows the new value while an animation is still
        // running.
        return this.isExpanded;
    }

    public void collapse(boolean animated) {
        animateExpanded(false, animated);
    }

    // Shows or hides the button container, animating height and alpha when requested.
    private void animateExpanded(boolean expanded, boolean animated) {
        // A call matching the current target returns at once, so repeated expand or collapse calls
        // never restart an animation.
        if(isExpanded == expanded) {
            return;
        }

        // Set before animating, so isExpandedState and the early return see the new target
        // immediately.
        isExpanded = expanded;

        if(!animated) {
            // Without animation, only visibility changes; height and alpha are left as they are.
            buttonContainer.setVisibility(expanded ? View.VISIBLE : View.GONE);
            return;
        }

        if(expanded) {
            // Made visible first so it can be measured and take part in layout.
            buttonContainer.setVisibility(View.VISIBLE);

            contentLayout.requestLayout();

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) buttonContainer.getLayoutParams();
            // The cast needs the container's parent to be a LinearLayout. Example: a row width of
            // 1080 with margins of 32 and 32 gives 1016.
            int availableWidth = getWidth() - layoutParams.leftMargin - layoutParams.rightMargin;

            // Measures with at most that width and unbounded height to get the natural height to
            // grow into.
            buttonContainer.measure(
                    View.MeasureSpec.makeMeasureSpec(availableWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );

            final int targetHeight = buttonContainer.getMeasuredHeight();

            // Starts at zero height so the first frame does not show the container at full size.
            buttonContainer.getLayoutParams().height = 0;

            Animation setHeightAnimation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Height and alpha scale with the interpolated fraction. Example: targetHeight
                    // 240 at fraction 0.5 gives height 120 and alpha 0.5; at fraction 1 the height
                    // parameter is left at exactly 240 pixels.
                    buttonContainer.getLayoutParams().height = (int) (targetHeight * interpolatedTime);
                    buttonContainer.setAlpha(1.0f * interpolatedTime);
                    buttonContainer.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            setHeightAnimation.setDuration(300);
            setHeightAnimation.setStartTime(300);
            setHeightAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Makes the container fully transparent when the animation starts, before the
                    // first frame sets alpha.
                    buttonContainer.setAlpha(0.0f);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Motion starts and ends slowly and is fastest in the middle.
            setHeightAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            buttonContainer.startAnimation(setHeightAnimation);
        } else {
            // Captures the current pixel height to shrink from and the height parameter to restore
            // afterwards.
            final int initialHeight = buttonContainer.getMeasuredHeight();
            final int initialParamHeight = buttonContainer.getLayoutParams().height;

            Animation setHeightAnimation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Example: initialHeight 240 at fraction 0.25 gives height 180 and alpha 0.75.
                    buttonContainer.getLayoutParams().height = (int) (initialHeight * (1 - interpolatedTime));
                    buttonContainer.setAlpha(1 - interpolatedTime);
                    buttonContainer.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            setHeightAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Once shrunk, hides the container and restores full alpha and the height
                    // parameter it had before the collapse.
                    buttonContainer.setVisibility(View.GONE);
                    buttonContainer.setAlpha(1.0f);
                    buttonContainer.getLayoutParams().height = initialParamHeight;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            setHeightAnimation.setDuration(300);
            setHeightAnimation.setStartTime(300);
            setHeightAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            buttonContainer.startAnimation(setHeightAnimation);
        }
    }

}
