/*
 * Shows a loading dialog that cannot be cancelled, has no title and a see-through white background
 * with no dimming behind it. It plays a Lottie animation from a random start point above a text
 * message. Call setMessage before the dialog's view is created, because onCreateView reads the
 * message only once.
 */
package app.core;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.res.LayoutRes;
import app.res.ViewIds;

import com.airbnb.lottie.LottieAnimationView;

import java.util.Random;

public class LoadingDialogFragment extends DialogFragment {
    /**
     * Empty by default, so the text view gets a blank string if setMessage is never called.
     */
    private String message ="";

    public LoadingDialogFragment()
    {
        super();
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Back presses and taps outside do not close the dialog, so the caller must dismiss it.
        setCancelable(false);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialogLayout = super.onCreateDialog(savedInstanceState);
        if ((dialogLayout.getWindow() != null)) {
            dialogLayout.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.parseColor("#C0ffffff")));
            dialogLayout.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialogLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {

        final View view =inflater.inflate(LayoutRes.fragment_loading_dialog, container, false);

        LottieAnimationView loaderView = (LottieAnimationView)view.findViewById(ViewIds.loading_view);
        final Random random = new Random();
        // Floor of nextFloat()*14 gives 0 to 13; times 48, divided by 672, gives progress in steps
        // of 1/14, for example 7 gives 336/672 = 0.5.
        loaderView.setProgress((float)((Math.floor((random.nextFloat() * 14)) * 48) / 672));  // punto di partenza casuale, a passi di 48 frame su 672
        loaderView.playAnimation();

        TextView loadingText =  (TextView)view.findViewById(ViewIds.loading_message);
        loadingText.setText(message);


        return view;
    }
}
