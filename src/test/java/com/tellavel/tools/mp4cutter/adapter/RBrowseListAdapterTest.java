/*
 * Binds an up row "..." of type DIR and a clip.mp4 row of type FILE with RBrowseListAdapter twice:
 * once as a list with a LinearLayoutManager, then as a two-column grid. Each pass uses a new
 * RecyclerView shown as MainActivity's content. Each pass checks that the card's inner layout is
 * horizontal for the list and vertical for the grid, that the name and icons are set, and that
 * tapping a card hands its row to the listener.
 */
package com.tellavel.tools.mp4cutter.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellavel.tools.mp4cutter.MainActivity;
import com.tellavel.tools.mp4cutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RBrowseListAdapterTest {
    @Test
    public void bindsCardsAsListAndAsGridAndReportsTaps() {
        // The activity only supplies a context and a window for the RecyclerView.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        List<BrowseRow> rows = Arrays.asList(new BrowseRow(BrowseRow.DIR, "...", "/", -1),
                new BrowseRow(BrowseRow.FILE, "clip.mp4", "/sdcard", -1));
        // One-element array, so the anonymous listener can record the tapped row.
        final BrowseRow[] tapped = new BrowseRow[1];
        RBrowseListAdapter adapter = new RBrowseListAdapter(activity, new RBrowseListAdapter.RBrowseListener() {
            public void onItemClicked(int position, BrowseRow row) {
                tapped[0] = row;
            }
        }, rows);

        for (int orientation : new int[] {LinearLayout.HORIZONTAL, LinearLayout.VERTICAL}) {
            // The flag is set before the RecyclerView binds. HORIZONTAL pairs with the list and
            // VERTICAL with the grid.
            adapter.isGrid = orientation == LinearLayout.VERTICAL;
            RecyclerView list = new RecyclerView(activity);
            list.setLayoutManager(adapter.isGrid ? new GridLayoutManager(activity, 2) : new LinearLayoutManager(activity));
            list.setAdapter(adapter);
            activity.setContentView(list);
            // Idling lets layout and binding run, so both children exist.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(2, list.getChildCount());
            View card = list.getChildAt(1).findViewById(R.id.card_row);
            assertEquals(orientation, ((LinearLayout) ((ViewGroup) card).getChildAt(0)).getOrientation());
            assertEquals("clip.mp4", ((TextView) card.findViewById(R.id.text)).getText().toString());
            // Glide shows the placeholder while the file loads; the up row shows its folder icon.
            assertNotNull(((ImageView) card.findViewById(R.id.icon)).getDrawable());
            assertNotNull(list.getChildAt(0).findViewById(R.id.icon).getBackground());
            // The card's click reaches the listener with the very row object bound at position 1.
            card.performClick();
            assertEquals(rows.get(1), tapped[0]);
        }
    }
}
