/*
 * Shows one onboarding page by inflating the step one layout, with no state or logic of its own.
 */
package app.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.res.LayoutRes;

/**
 * One static onboarding page.
 */
public class FirstPageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching to the fragment manager, which adds the view to the
        // container itself.
        return inflater.inflate(LayoutRes.fragment_on_boarding_step_one, container, false);
    }
}
