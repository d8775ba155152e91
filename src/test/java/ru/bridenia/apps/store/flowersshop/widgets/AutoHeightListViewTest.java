/*
 * Checks that the addons list in the detail layout grows to show every row instead of scrolling
 * inside its card.
 */
package ru.bridenia.apps.store.flowersshop.widgets;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ru.bridenia.apps.store.flowersshop.R;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class AutoHeightListViewTest {

    @Test
    public void addonsListInTheCardScrollTakesAllRows() {
        // The themed wrapper lets the layout's theme attributes resolve during inflation.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        View root = LayoutInflater.from(context).inflate(R.layout.activity_detail, null);
        ListView list = root.findViewById(R.id.addonsListView);
        list.setVisibility(View.VISIBLE);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c", "d", "e", "f"}));
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);

        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) rows += list.getChildAt(i).getHeight();
        // A ListView creates children only for rows that fit, so six children mean its height held
        // all six rows. Six rows have five dividers between them, so the height must equal the row
        // heights plus five divider heights.
        assertEquals(6, list.getChildCount());
        assertEquals(rows + 5 * list.getDividerHeight(), list.getMeasuredHeight());
    }
}
