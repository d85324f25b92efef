package app.contentcards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appboy.ui.R;

/**
 * Adapter to show when there are no cards. Completely static, so we don't need to worry
 * about updating it in any way.
 */
public class EmptyContentCardsAdapter extends RecyclerView.Adapter {

    /**
     * Always one row, so the single empty-state view fills the list.
     */
    @Override
    public int getItemCount() {
        return 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself. viewType is ignored
        // since only one kind of row exists.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.com_braze_content_cards_empty, parent, false);
        return new EmptyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Nothing to do
    }

    static class EmptyViewHolder extends RecyclerView.ViewHolder {

        EmptyViewHolder(View v) {
            super(v);
        }
    }
}
