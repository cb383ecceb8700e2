/*
 * Drives the people and date pickers under Robolectric as a user would: show the popup on an
 * anchor in a real activity, lay out its content, drag or tap its WheelView slots with synthetic
 * touch events, press OK and read the message posted to a handler. Wheels are found by ids equal
 * to slot index plus one. Item positions are read from each wheel's child views, so every drag
 * must be followed by a layout pass before the helpers see the new positions. Results arrive only
 * after the main looper is idled, and the handler copies each one because the looper recycles
 * messages after dispatch.
 */
package com.fendevan.storeapp.general.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fendevan.storeapp.general.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * A date or people picker shows its items and reports the one chosen: the project's own pickers
 * (StoreAppWheelPeoplePicker, StoreAppWheelDatePicker) driven through the WheelView of stubs/ as a
 * person would, by dragging the wheels and pressing OK. The pickers need no app state, so a plain
 * Application hosts them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelPickerTest {
    /**
     * Host activity, created, started and resumed so that the popup has a window to attach to.
     */
    private Activity activity;
    /**
     * The view the popup is shown against; it sits in the activity's content so that it is
     * attached to a window.
     */
    private View anchor;
    /**
     * Messages sent by the pickers, in arrival order; filled only when the main looper runs.
     */
    private final ArrayList<Message> results = new ArrayList<>();
    private Handler resultHandler;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        anchor = new TextView(activity);
        root.addView(anchor);
        activity.setContentView(root);
        // Runs on the main looper, so results appear only after a test idles it.
        resultHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message once handleMessage returns, so a copy is kept
                // rather than msg itself.
                Message copy = Message.obtain();
                copy.copyFrom(msg);
                results.add(copy);
            }
        };
    }

    /** Measures and lays out the picker's content as the popup would, 1080 px wide. */
    private static void layOut(View content) {
        // Width is exact and height only capped, so the content takes the height its wheels ask
        // for; calling this again after drags repositions the item views.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
    }

    /** Height of one line of the wheel: the height of the item views it shows. */
    private static int lineHeight(WheelView wheel) {
        // A wheel has child item views only after it has been laid out, so this fails if called
        // before layOut or a looper idle.
        assertTrue("the wheel shows item views", wheel.getChildCount() > 0);
        return wheel.getChildAt(0).getHeight();
    }

    /** Text of the item on the wheel's middle line. */
    private static String middleText(WheelView wheel) {
        // The middle line is the child whose top is at or above half the wheel's height and whose
        // bottom is below it; null if no child covers it.
        int middle = wheel.getHeight() / 2;
        for (int i = 0; i < wheel.getChildCount(); i++) {
            View child = wheel.getChildAt(i);
            if (child.getTop() <= middle && child.getBottom() > middle) {
                return ((TextView) child).getText().toString();
            }
        }
        return null;
    }

    /** Texts of the items that can be seen inside the wheel's bounds. */
    private static ArrayList<String> shownTexts(WheelView wheel) {
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < wheel.getChildCount(); i++) {
            View child = wheel.getChildAt(i);
            // Partly visible items count too: any child overlapping 0 to the wheel's height.
            if (child.getBottom() > 0 && child.getTop() < wheel.getHeight()) {
                texts.add(((TextView) child).getText().toString());
            }
        }
        return texts;
    }

    /** A slow finger drag by dy pixels (negative is up), so the wheel does not fling. */
    private static void drag(WheelView wheel, int dy) {
        // Down, two moves to the same point one second apart, then up: the last move covers no
        // distance, so the speed at release is zero and the wheel only settles to the nearest
        // line.
        long t = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    @Test
    public void peoplePickerShowsItsNumbersAndReportsTheChosenCounts() {
        // After the title, 4 and 1 are the starting values of the two slots, as the asserts below
        // show.
        StoreAppWheelPeoplePicker picker = new StoreAppWheelPeoplePicker(activity, "人數", 4, 1, resultHandler);
        picker.show(anchor);
        assertTrue(picker.isShowing());
        View content = picker.getContentView();
        layOut(content);

        assertEquals("人數", ((TextView) content.findViewById(R.id.tv_title)).getText().toString());
        // Slots get ids slot + 1.
        WheelView total = content.findViewById(1);
        WheelView children = content.findViewById(2);
        assertNotNull(total);
        assertNotNull(children);

        // The total wheel runs 1..20 and starts on 4, with its neighbours shown around it.
        assertEquals(3, total.getCurrentItem());
        assertEquals("4", middleText(total));
        ArrayList<String> shown = shownTexts(total);
        assertTrue(shown.toString(), shown.contains("2") && shown.contains("3") && shown.contains("5") && shown.contains("6"));
        assertEquals("1", middleText(children));

        // Records every old/new pair that the total wheel reports while turning.
        ArrayList<int[]> changes = new ArrayList<>();
        total.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                changes.add(new int[]{oldValue, newValue});
            }
        });

        // Dragging two lines up brings 6 to the middle; one line down on the other wheel gives 0.
        drag(total, -2 * lineHeight(total));
        drag(children, lineHeight(children));
        // Item views move only on a layout pass, so the content is laid out again before the
        // middle lines are read.
        layOut(content);
        assertEquals(5, total.getCurrentItem());
        assertEquals("6", middleText(total));
        // The two-line drag gives one change, straight from 3 to 5, not one change per line.
        assertEquals(1, changes.size());
        assertEquals(3, changes.get(0)[0]);
        assertEquals(5, changes.get(0)[1]);
        // On the second wheel the index equals the value: it started on 1 at index 1, and one line
        // down is index 0, value 0.
        assertEquals(0, children.getCurrentItem());
        assertEquals("0", middleText(children));

        // The wheel stops at its ends: dragging far down ends on the first number.
        drag(total, 30 * lineHeight(total));
        layOut(content);
        assertEquals(0, total.getCurrentItem());
        assertEquals("1", middleText(total));
        // Five lines up from index 0 lands on index 5, value 6, again.
        drag(total, -5 * lineHeight(total));
        layOut(content);
        assertEquals("6", middleText(total));

        // OK posts the result to resultHandler; idling the main looper delivers it.
        content.findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertEquals(StoreAppWheelGeneralPicker.MSGID.OK_PRESSED.ordinal(), results.get(0).what);
        Bundle bd = (Bundle) results.get(0).obj;
        // The Bundle keys are slot indices as strings, and they hold the chosen values, 6 and 0,
        // not wheel indices.
        assertEquals(6, bd.getInt("0"));
        assertEquals(0, bd.getInt("1"));
        // Pressing OK also dismisses the popup.
        assertTrue(!picker.isShowing());
    }

    @Test
    public void aFlungWheelTurnsOnAndSettlesOnALineAndATapTurnsToTheTappedLine() {
        StoreAppWheelPeoplePicker picker = new StoreAppWheelPeoplePicker(activity, "人數", 4, 1, resultHandler);
        picker.show(anchor);
        // There is no manual layOut here: idling lets the popup lay itself out, so positions come
        // from the real layout.
        shadowOf(Looper.getMainLooper()).idle();
        WheelView total = picker.getContentView().findViewById(1);
        int h = lineHeight(total);

        // A quick flick up of less than two lines: the wheel keeps turning after the finger lifts.
        long t = SystemClock.uptimeMillis();
        float x = total.getWidth() / 2f;
        float y = total.getHeight() / 2f;
        total.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves of h/3 each, 10 ms apart, cover 5h/3 in 50 ms, fast enough to leave a fling
        // speed at release.
        for (int i = 1; i <= 5; i++) {
            total.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * h / 3f, 0));
        }
        total.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 5 * h / 3f, 0));
        // Three seconds of looper time let the fling run out and the settle onto a line finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int afterFling = total.getCurrentItem();
        // A 5h/3 drag from index 3 reaches at most index 5 on its own, so any index above 5 comes
        // from the fling.
        assertTrue("the fling went on past the drag, now at " + afterFling, afterFling > 5);
        // It came to rest with the current item exactly on the middle line.
        assertEquals(String.valueOf(afterFling + 1), middleText(total));
        // Finds the child showing the current value so that its exact position can be checked.
        View middle = null;
        for (int i = 0; i < total.getChildCount(); i++) {
            if (((TextView) total.getChildAt(i)).getText().toString().equals(String.valueOf(afterFling + 1))) {
                middle = total.getChildAt(i);
            }
        }
        // A line of height h centred in the wheel has its top at (height - h) / 2.
        assertEquals((total.getHeight() - h) / 2, middle.getTop());

        // A tap on the line below the middle turns the wheel one item on.
        t = SystemClock.uptimeMillis();
        // Down and up one line below the middle, 50 ms apart and with no move, so the wheel reads
        // them as a tap.
        total.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y + h, 0));
        total.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + h, 0));
        // One second lets the scroll to the tapped line finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(afterFling + 1, total.getCurrentItem());
    }

    @Test
    public void datePickerFollowsTheMonthAndReportsTheChosenDay() {
        // Uses the default zone; clear() removes seconds and millis, so only the set fields count.
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(2024, Calendar.JANUARY, 15, 18, 30);
        // DATEONLY with FILTER.NONE, and null before the start Calendar; the 18:30 time does not
        // reach the result.
        StoreAppWheelDatePicker picker = new StoreAppWheelDatePicker(activity,
                StoreAppWheelDatePicker.WHEELSTYLE.DATEONLY, null, start,
                StoreAppWheelDatePicker.FILTER.NONE, "日期", resultHandler);
        picker.show(anchor);
        View content = picker.getContentView();
        layOut(content);

        // Slots 1 to 3 are year, month and day.
        WheelView year = content.findViewById(1);
        WheelView month = content.findViewById(2);
        WheelView day = content.findViewById(3);
        assertEquals("2024", middleText(year));
        // The month index matches the zero-based Calendar month constants.
        assertEquals(Calendar.JANUARY, month.getCurrentItem());
        assertEquals("15", middleText(day));

        // One line up on the month wheel picks February; the day wheel is rebuilt for it, so
        // dragging it far up ends on the 29th (2024 is a leap year), and one line back is the 28th.
        drag(month, -lineHeight(month));
        layOut(content);
        assertEquals(Calendar.FEBRUARY, month.getCurrentItem());
        // The day keeps 15 when the month changes, since February has a 15th.
        assertEquals("15", middleText(day));
        // Forty lines up from the 15th runs past the end; the wheel stops on the last day of
        // February 2024, the 29th, so the day range follows the chosen month.
        drag(day, -40 * lineHeight(day));
        layOut(content);
        assertEquals("29", middleText(day));
        // One line down from the 29th is the 28th.
        drag(day, lineHeight(day));
        layOut(content);
        assertEquals("28", middleText(day));

        content.findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertEquals(StoreAppWheelGeneralPicker.MSGID.OK_PRESSED.ordinal(), results.get(0).what);
        // A DATEONLY result is the start of the chosen day.
        Calendar chosen = (Calendar) results.get(0).obj;
        assertEquals(2024, chosen.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, chosen.get(Calendar.MONTH));
        assertEquals(28, chosen.get(Calendar.DAY_OF_MONTH));
        // Hour and minute are 0 even though the start was 18:30.
        assertEquals(0, chosen.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, chosen.get(Calendar.MINUTE));
    }
}
