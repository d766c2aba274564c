/*
 * Base for Robolectric screen tests that drive the app the way a user would. Each test starts at
 * the manifest's launcher activity. It moves to a child screen by tapping a row and building the
 * requested activity from the recorded start-for-result intent. It leaves a child with back, which
 * passes the child's result code and intent to the parent. Before every test the application is
 * taken from Robolectric and the screens' static ids are emptied, and `restart` also drops the
 * application's in-memory lists and caches. Every helper that clicks, types or drags ends by
 * draining the main looper, so posted work has run before a test asserts.
 */
package pl.ixtero;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app as a user does: from the launcher screen, through dialogs, menus, taps and drags.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    /**
     * Set before every test, and `restart` changes its lists and cache in place, so tests read the
     * same object the screens use.
     */
    protected ZaplanujPrzeprowadzkeApplication app;

    @Before
    public void setUpApp() {
        // The cast holds only while the manifest's application class is
        // ZaplanujPrzeprowadzkeApplication; any other class throws ClassCastException here, before
        // any test body runs.
        app = (ZaplanujPrzeprowadzkeApplication) RuntimeEnvironment.getApplication();
        // Runs before every test so that ids kept by a screen in an earlier test cannot steer
        // which list or category the next test sees.
        resetScreens();
    }

    /** The screens' static state lives as long as the process. */
    private static void resetScreens() {
        CategoryListActivity.previousRootListId = "";
        TaskListActivity.previousCategoryId = "";
    }

    /** Starts the launcher activity named by the manifest. */
    protected MainActivity start() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // `setup()` takes the activity through create, start and resume and makes it visible, and
        // `idle()` then runs whatever those callbacks posted.
        MainActivity main = (MainActivity) Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
        return main;
    }

    /** A new start of the app: what it shows then comes from the files alone. */
    protected MainActivity restart() {
        // Every in-memory copy is emptied, so the screens started next can only show what they
        // read back from storage.
        app.getLista().clear();
        app.getListaBackup().clear();
        app.getCategoryListsArrayList().clear();
        app.getTaskLists().clear();
        app.cache.clear();
        // `clear()` also removed the three per-kind maps, so each is put back empty, matching the
        // keys the cache holds before anything is loaded.
        app.cache.put(ZaplanujPrzeprowadzkeApplication.LIST_ROOTS, new HashMap());
        app.cache.put(ZaplanujPrzeprowadzkeApplication.LIST_CATEGORIES, new HashMap());
        app.cache.put(ZaplanujPrzeprowadzkeApplication.LIST_TASKS, new HashMap());
        app.rootListsJson = null;
        resetScreens();
        return start();
    }

    /** Opens the activity that the given one started for a result. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> opened(Activity from, Class<T> type) {
        // Peeking leaves the request queued, so `back` can still take it later. The intent is
        // copied so that setting a class name below does not alter the recorded one.
        Intent intent = new Intent(shadowOf(from).peekNextStartedActivityForResult().intent);
        if (intent.getComponent() == null) {
            // An implicit intent is resolved through the package manager to a concrete activity
            // class. If nothing matches, `resolveActivity` returns null and this line throws.
            intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** Taps a root list on the launcher screen and opens its category screen. */
    protected ActivityController<CategoryListActivity> openList(MainActivity main, int position) {
        // The position is an adapter position. The row must be laid out on screen, because `tap`
        // clicks its child view.
        tap((ListView) main.findViewById(R.id.root_list), position);
        return opened(main, CategoryListActivity.class);
    }

    /** Taps a category and opens its task screen. */
    protected ActivityController<TaskListActivity> openCategory(Activity categories, int position) {
        tap((ListView) categories.findViewById(R.id.category_list), position);
        return opened(categories, TaskListActivity.class);
    }

    /** Leaves the child screen with back and hands its result to the parent. */
    protected void back(ActivityController<?> child, Activity parent) {
        // Taking the request from the queue pairs the result with the request code the parent used
        // when it opened this child. If the parent started another activity for a result in
        // between, that later request is taken instead.
        Intent request = shadowOf(parent).getNextStartedActivityForResult().intent;
        child.get().onBackPressed();
        // The full lifecycle runs before the result is delivered, so anything the child writes on
        // pause, stop or destroy is in place when the parent reacts.
        child.pause().stop().destroy();
        // The shadow still holds the result code and intent set through `onBackPressed`, even
        // after destroy, and `receiveResult` hands them to the parent's `onActivityResult` under
        // the matching request code.
        shadowOf(parent).receiveResult(request, shadowOf(child.get()).getResultCode(), shadowOf(child.get()).getResultIntent());
        idle();
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    protected static AlertDialog dialog() {
        // Returns the most recently shown dialog even if it has since been dismissed. The cast
        // fails if that dialog is not an AlertDialog.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    protected static void chooseItem(int index) {
        // The index counts entries in the dialog's item list, starting at 0.
        shadowOf(dialog()).clickOnItem(index);
        idle();
    }

    protected static void press(int button) {
        // Expects a `DialogInterface.BUTTON_*` constant. `getButton` gives null for a button the
        // dialog lacks, and the click then throws NullPointerException.
        dialog().getButton(button).performClick();
        idle();
    }

    /** Types into the latest dialog's text field and presses OK. */
    protected static void type(String text) {
        type(text, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Assumes the dialog's custom view is itself the EditText, so form dialogs with several fields
     * need their own filling code.
     */
    protected static void type(String text, int button) {
        ((EditText) shadowOf(dialog()).getView()).setText(text);
        press(button);
    }

    protected static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    protected String clipboard() {
        // Throws if nothing has been copied yet, since there is then no primary clip to read.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static View row(ListView list, int position) {
        // `getChildAt` counts only rows on screen, so the first visible position is subtracted.
        // For example, with row 3 at the top, position 5 is child 2. A position off screen gives
        // null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    protected static void tap(ListView list, int position) {
        // Passes the row's view, position and id as a real tap does, so the list's item-click
        // listener gets the same arguments.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        idle();
    }

    protected static void tapIcon(ListView list, int position) {
        // Clicks the row's icon rather than the row, which reaches the icon's own listener and not
        // the item-click listener.
        row(list, position).findViewById(R.id.item_icon).performClick();
        idle();
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected static List<String> titles(ListView list) {
        return texts(list, R.id.item_title);
    }

    protected static List<String> counters(ListView list) {
        return texts(list, R.id.item_counter);
    }

    private static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        // Only rows that have views are read, so these lists show what is on screen, not the whole
        // adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i), id));
        }
        return texts;
    }

    /** Sorts the screen's list from its menu four ways, checking each order. */
    protected static void sortFourWays(Activity screen, ListView list, String[] expected) {
        // Entry `which` of `expected` is the order after choosing sort option `which`, written in
        // List.toString form such as "[a, b]".
        for (int which = 0; which < 4; which++) {
            menu(screen, R.id.action_sort);
            chooseItem(which);
            assertEquals(expected[which], titles(list).toString());
        }
    }

    /** Drags a row by its handle, as a finger does, and drops it on the row at position to. */
    protected static void drag(ListView list, int from, int to, int handle) {
        int[] start = centre(list, row(list, from).findViewById(handle));
        int[] end = centre(list, row(list, to));
        // All three events share one down time, so the list treats them as a single gesture.
        long time = SystemClock.uptimeMillis();
        // One move jumps straight from the handle to the target row, and the up event lands there
        // too, 50 ms after the move.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, start[0], start[1], 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, end[0], end[1], 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, end[0], end[1], 0));
        idle();
    }

    private static int[] centre(ListView list, View view) {
        int[] listAt = new int[2];
        int[] viewAt = new int[2];
        list.getLocationInWindow(listAt);
        view.getLocationInWindow(viewAt);
        // The coordinates are made relative to the list because events sent to
        // `list.dispatchTouchEvent` are read in the list's own frame. For example, with the list
        // at y 100 and a 40-pixel-high view at y 260, y is 260 − 100 + 20 = 180.
        return new int[]{viewAt[0] - listAt[0] + view.getWidth() / 2, viewAt[1] - listAt[1] + view.getHeight() / 2};
    }
}
