package com.braze.ui.contentcards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appboy.ui.R;
import com.braze.Braze;

import java.util.List;

/**
 * Stand-in for Braze's content card list: the cards the device holds, one text row each, or
 * Braze's empty state when there are none; showing them marks them as viewed.
 */
public class ContentCardsFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This stub marks every card viewed as soon as the list is built, while Braze's fragment
        // logs a card as viewed only once it shows on screen.
        final List<String> cards = Braze.getInstance(inflater.getContext()).viewContentCards();
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemCount() {
                return Math.max(1, cards.size());
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View row = cards.isEmpty()
                        ? LayoutInflater.from(parent.getContext()).inflate(R.layout.com_braze_content_cards_empty, parent, false)
                        : new TextView(parent.getContext());
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                if (!cards.isEmpty()) {
                    ((TextView) holder.itemView).setText(cards.get(position));
                }
            }
        });
        return list;
    }
}
