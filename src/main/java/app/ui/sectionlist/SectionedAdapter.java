/*
 * Flattens a data source of sections and rows into one list for Android list widgets, where each
 * section takes a header position followed by one position per row. getCount rebuilds two parallel
 * lists, one holding the section index and one the view type for each position. getItemViewType,
 * getView, sectionOf and rowInSection all read those lists, so they depend on getCount having run
 * since the data source last changed. getView sends headers and rows to the data source along with
 * the view offered for reuse.
 */
package app.ui.sectionlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class SectionedAdapter extends BaseAdapter
{
    public enum ViewType
    {
        SECTION(0),
        ROW(1);
        private int value;

        private ViewType(int value)
        {
            this.value = value;
        }

        public static ViewType fromValue(int value)
        {
            switch (value)
            {
                case 0:
                    return SECTION;
                case 1:
                    return ROW;
                // Any value other than 0 or 1 is treated as a row.
                default:
                    return ROW;
            }
        }

        public int getValue()
        {
            return value;
        }
    }

    public interface SectionDataSource
    {
        int getSectionCount();

        int getRowCount(int section);

        View getSectionView(View view, int section);

        View getRowView(View view, int section, int row);
    }

    // section index for every list position (header and rows alike)
    private ArrayList positions = new ArrayList();
    /**
     * Runs parallel to positions and holds the ViewType of each list position.
     */
    private ArrayList viewTypes = new ArrayList();

    SectionDataSource dataSource;

    public SectionedAdapter(SectionDataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    /**
     * For a position in the header and rows of one section, it returns that position's index among
     * the rows, or -1 for the header itself.
     */
    public int rowInSection(int position)
    {
        int section = sectionOf(position);
        // first position of a section is its header
        int rowInSection = positions.indexOf(section);
        // Example: sections with 2 and 3 rows give positions [0,0,0,1,1,1,1]. Position 5 is in
        // section 1, whose header is at 3, so its row is 5 - 3 - 1 = 1.
        return position - rowInSection - 1;
    }

    public int sectionOf(int position)
    {
        // The stored value is a boxed Integer. A position outside the list built by getCount
        // throws.
        return (int) positions.get(position);
    }

    @Override
    public int getCount()
    {
        if (dataSource == null)
            return 0;

        int numberOfRows = 0;
        viewTypes.clear();
        positions.clear();

        // The section count is read from the data source on every pass and again for the total.
        for (int section = 0; section < dataSource.getSectionCount(); section++)
        {
            positions.add(section);
            viewTypes.add(ViewType.SECTION);

            int rows = dataSource.getRowCount(section);
            for (int currentRow = 0; currentRow < rows; currentRow++)
            {
                positions.add(section);
                viewTypes.add(ViewType.ROW);
            }

            numberOfRows += rows;
        }
        // The total is all rows plus one header per section, which matches the size of both lists.
        return numberOfRows + dataSource.getSectionCount();
    }

    @Override
    public Object getItem(int i)
    {
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public int getItemViewType(int position)
    {
        return ((ViewType) viewTypes.get(position)).getValue();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        switch (ViewType.fromValue(getItemViewType(position)))
        {
            case SECTION:
                return dataSource.getSectionView(view, sectionOf(position));
            case ROW:
                int section = sectionOf(position);
                if (section >= 0)
                {
                    int row = rowInSection(position);
                    return dataSource.getRowView(view, section, row);
                }
        }
        return view;
    }

    @Override
    public int getViewTypeCount()
    {
        // Two types let the list recycle header views and row views separately. The values 0 and 1
        // stay below this count.
        return ViewType.values().length;
    }

}
