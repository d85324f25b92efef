/*
 * Backs a RecyclerView with a list that can be paged in and filtered by text. Two lists are kept,
 * all loaded items and the visible subset, and a size mismatch between them is how the code tells
 * a filter is active. While no filter is active and hasMore is set, one loading row follows the
 * items; binding it notifies the change listener, and addItems appends further items along with
 * whether more remain. The add, insert, remove and set methods each end by reporting to the
 * listener whether the visible list is empty.
 */
package app.core;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

public abstract class FilterableListAdapter
        extends RecyclerView.Adapter
        implements Filterable {

    /**
     * visibleItems is what the rows show and is replaced by filter results; allItems holds every
     * loaded item.
     */
    private List visibleItems = null;
    private List allItems = null;
    private boolean filterable;
    private ItemClickListener itemClickListener;
    /**
     * Length of the last published query, deciding whether the next query narrows the visible list
     * or restarts from allItems.
     */
    private int lastFilterLength;
    private Context context;
    private boolean hasMore;
    private ChangeListener changeListener;

    public FilterableListAdapter(Context context, List items, boolean filterable, ChangeListener changeListener) {
        this.context = context;
        this.changeListener = changeListener;
        this.hasMore = false;

        this.filterable = filterable;
        this.allItems = new ArrayList();

        if (items != null) this.allItems.addAll(items);

        this.visibleItems = new ArrayList(allItems);
        this.lastFilterLength = 0;
    }

    // Add items to the end of the list.
    public void addItems(List items, boolean hasMore) {
        // A filtered list cannot simply grow, so the whole list is rebuilt from all items plus the
        // new ones, which also clears the filter.
        if (this.visibleItems.size() != this.allItems.size()) {
            List combined = new ArrayList(this.allItems);
            combined.addAll(items);
            setItems(combined, hasMore);
        } else {
            if (this.allItems == null) {
                this.allItems = new ArrayList();
                this.visibleItems = new ArrayList();
            }

            this.hasMore = hasMore;

            int index = this.visibleItems.size();

            this.visibleItems.addAll(items);
            this.allItems.addAll(items);

            // The row at index was the loading row: it is rebound as the first new item and the
            // rest are inserted after it. E.g. 10 items plus the loading row, adding 5 with more
            // remaining: row 10 changes and 5 rows are inserted at 11, giving 15 items plus the
            // loading row. With no new items the loading row is removed.
            if (items.size() > 0) {
                notifyItemChanged(index);
                notifyItemRangeInserted(index + 1, items.size());
            } else {
                notifyItemRemoved(index);
            }
        }

        if (changeListener != null)
            changeListener.onEmptyChanged(visibleItems == null || visibleItems.size() == 0);
    }

    /**
     * Returns the internal list itself, so changes made through it reach allItems without any
     * notification.
     */
    public List getAllItemsSnapshot() {
        return this.allItems;
    }

    public void insertItem(Object item, int index) {
        if (this.allItems == null) {
            this.allItems = new ArrayList();
            this.visibleItems = new ArrayList();
        }

        // Clearing an active filter first makes index mean the same position in both lists.
        if (this.visibleItems.size() != this.allItems.size()) {
            setItems(getAllItemsSnapshot(), false);
        }

        visibleItems.add(index, item);
        allItems.add(index, item);

        notifyItemInserted(index);

        if (changeListener != null)
            changeListener.onEmptyChanged(visibleItems == null || visibleItems.size() == 0);
    }

    /**
     * Removes the first element equal to item from each list separately; only the visible removal
     * is notified, as only visible items have rows.
     */
    public void removeItem(Object item) {
        for (int i = 0, j = this.visibleItems.size(); i < j; i++) {
            if (this.visibleItems.get(i).equals(item)) {
                this.visibleItems.remove(i);
                this.notifyItemRemoved(i);
                break;
            }
        }

        for (int i = 0, j = this.allItems.size(); i < j; i++) {
            if (this.allItems.get(i).equals(item)) {
                this.allItems.remove(i);
                break;
            }
        }

        if (changeListener != null)
            changeListener.onEmptyChanged(visibleItems == null || visibleItems.size() == 0);
    }

    // Replace all items.
    public void setItems(List items, boolean hasMore) {
        // Counted before the lists are replaced, loading row included, so the removal notice
        // covers exactly the rows that were shown.
        int oldAmount = getItemCount();

        if (items == null)
            items = new ArrayList();

        this.allItems = new ArrayList(items);
        this.visibleItems = new ArrayList(items);
        this.hasMore = hasMore;

        if (oldAmount > 0) {
            notifyItemRangeRemoved(0, oldAmount);
        }

        if (getItemCount() > 0) {
            notifyItemRangeInserted(0, getItemCount());
        }

        // With zero, the next query filters the freshly set visible list, which equals all items.
        this.lastFilterLength = 0;

        if (changeListener != null)
            changeListener.onEmptyChanged(visibleItems == null || visibleItems.size() == 0);
    }

    @Override
    public Filter getFilter() {
        return new ItemFilter();
    }

    public Object getItem(int position) {
        return this.visibleItems.get(position);
    }

    @Override
    public int getItemCount() {
        // Adds the loading row only when hasMore is set and nothing is filtered out: 20 of 20
        // visible gives 21 rows, 5 of 20 gives 5.
        return this.visibleItems != null ? visibleItems.size() + (this.hasMore && this.visibleItems.size() == allItems.size() ? 1 : 0) : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (this.visibleItems != null) {
            // The position just past the items is the loading row, marked with INVALID_TYPE, so
            // getViewTypeFor must never return that value for a real item.
            if (position == this.visibleItems.size())
                return RecyclerView.INVALID_TYPE;
            else
                return getViewTypeFor(position);
        } else {
            return RecyclerView.INVALID_TYPE;
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    public void bindItem(final ItemViewHolder holder, int position) {
        if (getItemViewType(position) == RecyclerView.INVALID_TYPE) {
            bindLoadingView((LoadingViewHolder) holder, position);
        } else {
            this.bindItemView(holder, position);

            if (itemClickListener != null) {
                final FilterableListAdapter adapter = this;

                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            // The position is read at click time rather than captured at bind
                            // time, so rows shifted by later inserts or removals still report
                            // their current item; clicks with NO_POSITION are dropped.
                            int position = holder.getAdapterPosition();
                            if (position == RecyclerView.NO_POSITION) return;
                            itemClickListener.onItemClick(adapter, getItem(position), position);
                        }
                    }
                });
            }
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == RecyclerView.INVALID_TYPE) {
            // Inflated without a parent; LoadingViewHolder then gives it full width and wrapped
            // height.
            View view = View.inflate(context, LayoutRes.view_row_loading, null);
            return new LoadingViewHolder(view);
        }

        // create a new view
        ItemViewHolder viewHolder = createItemViewHolder(parent, viewType);
        parent.setClickable(true);

        return viewHolder;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on the Filter's worker thread while publishResults runs on the UI thread, so
            // this method only builds a new list and leaves the adapter's lists unchanged.
            final FilterResults itemFilterResults = new FilterResults();

            // With filtering off the results carry no values, so publishResults leaves the list as
            // it is.
            if (!filterable) return itemFilterResults;

            List source = visibleItems;
            // A query at least as long as the last narrows the currently visible items, e.g. "app"
            // after "ap"; a shorter one, such as "ap" after "app", searches a copy of all items
            // again.
            if (constraint.length() < lastFilterLength) {
                source = new ArrayList(allItems);
            }

            if (constraint.length() == 0) {
                // Publishes a copy of allItems, so the sizes match again and the footer can reappear.
                itemFilterResults.values = new ArrayList(allItems);
                itemFilterResults.count = allItems.size();
            } else {
                String filteredText = constraint.toString().toLowerCase();

                List filteredItems = new ArrayList();

                // Keeps the visible items whose text contains the query, case-insensitively.
                for (Object item : source) {
                    if (String.valueOf(item).toLowerCase().contains(filteredText)) {
                        filteredItems.add(item);
                    }
                }

                itemFilterResults.values = filteredItems;
                itemFilterResults.count = filteredItems.size();
            }
            return itemFilterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {
            if (filterResults != null && filterResults.values != null) {
                int previousAmount = 0;

                if (visibleItems != null) {
                    previousAmount = visibleItems.size();
                }

                // The new list is swapped in and every row refreshed; the query length is kept for
                // the next narrowing decision.
                visibleItems = (List) filterResults.values;
                notifyDataSetChanged();

                lastFilterLength = constraint.length();
            }
        }
    }

    private void bindLoadingView(final LoadingViewHolder holder, int position)
    {
        Drawable drawable = holder.getProgressBar().getIndeterminateDrawable();
        // Tints the spinner with the accent color, then tells the listener; this happens on every
        // bind of the loading row.
        drawable.setColorFilter(context.getResources().getColor(ColorRes.colorAccent), PorterDuff.Mode.SRC_IN);
        holder.getProgressBar().setIndeterminateDrawable(drawable);

        if (changeListener != null)
            changeListener.onLoadingShown();
    }

    public abstract ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    /**
     * Only asked for real item positions, below the visible item count.
     */
    public abstract int getViewTypeFor(int position);

    public abstract void bindItemView(ItemViewHolder holder, int position);

    public Context getContext2() {
        return context;
    }

    public interface ItemClickListener {
        void onItemClick(FilterableListAdapter adapter, Object item, int index);
    }

    public abstract class ItemViewHolder extends RecyclerView.ViewHolder {
        private View itemView = null;

        public ItemViewHolder(View itemView)
        {
            super(itemView);
            this.itemView = itemView;
        }

        public View getItemView() {
            return itemView;
        }
    }

    public class LoadingViewHolder extends ItemViewHolder {
        private final ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);

            itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            this.progressBar = itemView.findViewById(ViewIds.progress_bar);
        }

        public ProgressBar getProgressBar() {
            return this.progressBar;
        }
    }

    /**
     * onEmptyChanged receives true when the visible list has no items after an add, insert, remove
     * or set.
     */
    public interface ChangeListener {
        void onLoadingShown();
        void onEmptyChanged(boolean empty);
    }
}
