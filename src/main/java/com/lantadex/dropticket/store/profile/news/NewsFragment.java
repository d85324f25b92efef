/*
 * Shows the Braze content cards feed; onCreate only passes through to the library fragment.
 */
package com.lantadex.dropticket.store.profile.news;

import android.os.Bundle;

import com.braze.ui.contentcards.ContentCardsFragment;

public class NewsFragment extends ContentCardsFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
