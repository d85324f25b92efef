/*
 * Runs a four-page onboarding pager with next, previous and skip buttons. The pager adapter builds
 * one page fragment per position. A page-change listener keeps the buttons in step with the
 * selected page: previous hides on the first page, skip hides on the last, and next shows the
 * start label there. Next on the last page, or skip, finishes the host activity with RESULT_OK,
 * while cancelOnboarding finishes it with RESULT_CANCELED.
 */
package com.lantadex.dropticket.store.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.onboarding.FirstPageFragment;
import app.onboarding.LastPageFragment;
import app.onboarding.SecondPageFragment;
import app.onboarding.ThirdPageFragment;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

public class OnBoardingFragment extends Fragment {
    /**
     * Page count reported by the adapter. getItem handles exactly positions 0 to 3 and goNext
     * treats index 3 as the last page, so all three must change together.
     */
    private final int pageCount = 4;
    private Button nextButton;
    private Button prevButton;
    private Button skipButton;

    public OnBoardingFragment() {
        // Required empty public constructor
    }

    /**
     * Static accessors that the page-change listener uses to reach the button fields.
     */
    static Button getNextButton(OnBoardingFragment fragment){
        return fragment.nextButton;
    }
    static Button getPrevButton(OnBoardingFragment fragment){
        return fragment.prevButton;
    }
    static Button getSkipButton(OnBoardingFragment fragment){
        return fragment.skipButton;
    }

    /**
     * Advances one page; for example, from page 1 it moves to page 2. On the last page (index 3)
     * it finishes the host activity with RESULT_OK, and does nothing there while detached.
     */
    private void goNext(ViewPager viewPager, View view) {
        if(viewPager.getCurrentItem()==3){
            if(getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
        else
            viewPager.setCurrentItem(viewPager.getCurrentItem()+1);

    }

    /**
     * Steps back one page; the previous button that calls this is hidden on page 0.
     */
    private static void goPrevious(ViewPager viewPager, View view) {
        viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
    }

    private void skipOnboarding(View view) {
        if(getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * Finishes the host with RESULT_CANCELED when attached and returns false, which the activity's
     * back handler reads as the press not being consumed.
     */
    public boolean cancelOnboarding(){
        if(getActivity() != null){
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(LayoutRes.fragment_on_boarding, container, false);
        TabLayout tabLayout = view.findViewById(ViewIds.tabLayout);
        final ViewPager viewPager = view.findViewById(ViewIds.viewPager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed;
        // neighbouring pages stay at most started.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

            @Override
            public Fragment getItem(int position) {
                switch(position) {
                    case 0:
                        return new FirstPageFragment();
                    case 1:
                        return new SecondPageFragment();
                    case 2:
                        return new ThirdPageFragment();
                    case 3:
                        return new LastPageFragment();
                    default:
                        return null;
                }

            }

            @Override
            public int getCount() {
                return pageCount;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // For example, selecting position 3 (pageCount - 1) hides skip and shows the start
                // label on next, while position 0 hides previous.
                getPrevButton(OnBoardingFragment.this).setVisibility(position <= 0 ? View.GONE : View.VISIBLE);
                getSkipButton(OnBoardingFragment.this).setVisibility(position == (pageCount-1) ? View.GONE : View.VISIBLE);
                getNextButton(OnBoardingFragment.this).setText(position == (pageCount-1) ? StringResources.OnBoarding_Start_Button : StringResources.OnBoarding_Next_Button);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Creates one tab per adapter page and keeps tab and page selection in sync.
        tabLayout.setupWithViewPager(viewPager);

        final OnBoardingFragment fragment = this;

        // The button fields are filled only here, after the page listener is registered; the
        // listener reads them only when a page is selected.
        nextButton = view.findViewById(ViewIds.on_boarding_next_button);
        nextButton.setOnClickListener(view1 -> {
            fragment.goNext(viewPager, view1);
        });

        prevButton = view.findViewById(ViewIds.on_boarding_prev_button);
        prevButton.setOnClickListener(view12 -> {
            OnBoardingFragment.goPrevious(viewPager,view12);
        });

        skipButton = view.findViewById(ViewIds.on_boarding_skip_button);
        skipButton.setOnClickListener(view13 -> {
            fragment.skipOnboarding(view13);
        });

        return view;
    }

}
