/*
 * Checks, under Robolectric, that EmptyContentCardsAdapter always shows exactly one row and can
 * build that row's view holder for view type 0.
 */
package app.contentcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmptyContentCardsAdapterTest {
    @Test
    public void showsOneEmptyStateRow() {
        EmptyContentCardsAdapter adapter = new EmptyContentCardsAdapter();
        assertEquals(1, adapter.getItemCount());
        // The FrameLayout only serves as a parent with the application context, and the built
        // holder must carry a view.
        assertNotNull(adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0).itemView);
    }
}
