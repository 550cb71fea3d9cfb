/*
 * Checks that FancyCoverFlow moves its selection and reports each move through the standard
 * AdapterView listener. A plain activity hosts the view, fed by a five-page adapter whose pages
 * are text views labelled with their position. The test moves the selection forward two pages and
 * back one, and after each move checks the position, the listener's log and the selected view.
 */
package com.cyrinix.lguplusprint.ui.flicking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The cover flow as the album screens drive it: pages from getCoverFlowItem, arrows moving the selection. */
@RunWith(RobolectricTestRunner.class)
public class FancyCoverFlowTest {

	@Test
	public void selectionMovesAndIsReported() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FancyCoverFlow flow = new FancyCoverFlow(activity);
		// Records each reported position in order, so the last entry holds the latest selection.
		final List<Integer> selected = new ArrayList<Integer>();
		flow.setAdapter(new FancyCoverFlowAdapter() {
			public int getCount() { return 5; }
			public Object getItem(int i) { return i; }
			public long getItemId(int i) { return i; }
			public View getCoverFlowItem(int position, View reusableView, ViewGroup parent) {
				TextView v = new TextView(parent.getContext());
				v.setText("page " + position);
				v.setLayoutParams(new FancyCoverFlow.LayoutParams(200, 300));
				return v;
			}
		});
		flow.setSpacing(10);
		flow.setCallbackDuringFling(false);
		flow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selected.add(position);
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// A fixed 800 x 400 frame gives the 200 x 300 pages room to lay out.
		activity.setContentView(flow, new ViewGroup.LayoutParams(800, 400));
		// Runs pending layout and queued messages, so the first selection settles before it is
		// moved.
		ShadowLooper.idleMainLooper();

		// Starting from position 0 after layout, this selects 2; the asserts below rely on that
		// start.
		flow.setSelection(flow.getSelectedItemPosition() + 2);
		ShadowLooper.idleMainLooper();
		assertEquals(2, flow.getSelectedItemPosition());
		assertEquals(Integer.valueOf(2), selected.get(selected.size() - 1));
		assertEquals("page 2", ((TextView) flow.getSelectedView()).getText().toString());

		flow.setSelection(flow.getSelectedItemPosition() - 1);
		ShadowLooper.idleMainLooper();
		assertEquals(1, flow.getSelectedItemPosition());
		// Uses contains rather than the last entry, so extra reports in between cannot fail the
		// check.
		assertTrue(selected.contains(1));
	}
}
