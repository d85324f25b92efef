/*
 * Filters a three-item FilterableListAdapter and checks the item count as the query narrows and
 * then widens again. The helper waits for each filter pass to publish its result before the test
 * reads the adapter.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FilterableListAdapterTest {

    static class Adapter extends FilterableListAdapter {
        Adapter() {
            super(RuntimeEnvironment.getApplication(), Arrays.asList("Bus Roma", "Metro Milano", "Bus Milano"), true, null);
        }

        @Override public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) { return null; }
        @Override public int getViewTypeFor(int position) { return 0; }
        @Override public void bindItemView(ItemViewHolder holder, int position) { }
    }

    /**
     * Filter work runs on a worker thread and its result comes back through the main looper, so
     * the loop sleeps 10 ms and idles the looper until the listener sets done, giving up after 200
     * rounds, about 2 s.
     */
    private static void filter(Adapter adapter, String query) throws InterruptedException {
        boolean[] done = new boolean[1];
        adapter.getFilter().filter(query, count -> done[0] = true);
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void keepsTheItemsContainingTheQueryAndWidensAgainOnDelete() throws Exception {
        Adapter adapter = new Adapter();
        filter(adapter, "mil");
        assertEquals(2, adapter.getItemCount());
        // Matching ignores case and looks for the whole query: "bus mil" is inside "Bus Milano"
        // only.
        filter(adapter, "bus mil");
        assertEquals("Bus Milano", adapter.getItem(0));
        assertEquals(1, adapter.getItemCount());
        // Getting two items back shows that each pass filters the full list, not the previous
        // result.
        filter(adapter, "bus");
        assertEquals(2, adapter.getItemCount());
    }
}
