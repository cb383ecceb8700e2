/*
 * Checks that a LockableExpandableListView with scrolling locked still lets a tap on a child row
 * reach the button in that row. An inline adapter with one group of four children builds a new
 * button row on every getChildView call and adds each button to buttons; each button's click
 * appends its child index to clicked. After the list is expanded, locked and laid out, the buttons
 * of children 1 and 3 are tapped and the recorded clicks are compared in order.
 */
package com.fendevan.storeapp.general.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fendevan.storeapp.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A locked LockableExpandableListView still passes a tap on a child row to the button in that
 * row, whichever visible row it is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class LockableExpandableListViewTest {
    /**
     * Height in pixels of every group and child row. On the 640dp xhdpi screen, which is 1280 px
     * tall, the five rows take about 500 px plus dividers, so all of them are laid out and can be
     * tapped without scrolling.
     */
    private static final int ROW_PX = 100;

    @Test
    public void lockedListPassesTapsToTheButtonsOfLowerRows() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> clicked = new ArrayList<>();
        final List<Button> buttons = new ArrayList<>();
        LockableExpandableListView list = new LockableExpandableListView(activity);
        list.setAdapter(new BaseExpandableListAdapter() {
            public int getGroupCount() { return 1; }
            public int getChildrenCount(int g) { return 4; }
            public Object getGroup(int g) { return g; }
            public Object getChild(int g, int c) { return c; }
            public long getGroupId(int g) { return g; }
            public long getChildId(int g, int c) { return c; }
            public boolean hasStableIds() { return true; }
            public boolean isChildSelectable(int g, int c) { return true; }

            public View getGroupView(int g, boolean expanded, View convert, ViewGroup parent) {
                TextView tv = new TextView(activity);
                tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW_PX));
                tv.setText("group");
                return tv;
            }

            public View getChildView(int g, final int c, boolean last, View convert, ViewGroup parent) {
                FrameLayout row = new FrameLayout(activity);
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW_PX));
                Button b = new Button(activity);
                b.setText("child " + c);
                b.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        clicked.add(c);
                    }
                });
                row.addView(b, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW_PX));
                buttons.add(b);
                return row;
            }
        });
        activity.setContentView(list);
        // Expanding first and locking afterwards gives the state under test: a locked list with
        // its child rows showing. Idling the main looper runs the pending layout; without it no
        // button would be attached to the window and buttonOf would return null.
        list.expandGroup(0);
        list.setScrollLocked(true);
        shadowOf(Looper.getMainLooper()).idle();

        // rows: the group, then children 0 to 3; child 1 is the third visible row, child 3 the fifth
        for (int c : new int[]{1, 3})
            AppHarness.tapOnScreen(buttonOf(buttons, "child " + c));
        // Each tap must reach its own button exactly once, child 1 and then child 3. A tap the
        // locked list swallows, or one that lands on a neighbouring row, changes this list.
        assertEquals(List.of(1, 3), clicked);
    }

    /**
     * Returns the last button in buttons that has the given text and is attached to the window, or
     * null if there is none. getChildView makes a new button on every call, so buttons can hold
     * detached copies from earlier layouts; skipping those and keeping the latest match picks the
     * button on screen.
     */
    private static Button buttonOf(List<Button> buttons, String text) {
        Button found = null;
        for (Button b : buttons)
            if (b.getText().toString().equals(text) && b.isAttachedToWindow())
                found = b;
        return found;
    }
}
