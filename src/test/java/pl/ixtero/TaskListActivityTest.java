/*
 * Robolectric tests of the task screen. Each test starts the app, opens the second root list and
 * one of its categories, then acts through the menu, row icons, dialogs, the search field and drag
 * handles. Most tests then go back or pause, call `restart` so memory is emptied, and read the
 * tasks again through `app.getByKey` under the category ids moving_c1 to moving_c3, which checks
 * what was written out. The expected titles, counts and quantities all come from the data the app
 * starts with.
 */
package pl.ixtero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import pl.ixtero.models.ListTaskModel;
import pl.ixtero.models.TaskItemModel;

public class TaskListActivityTest extends ScreenTestBase {

    /**
     * Set by `open`, so each test that calls `back` has the category screen to return the result
     * to.
     */
    private MainActivity main;
    private ActivityController<CategoryListActivity> categories;

    /** Opens a category of the default list. */
    private ActivityController<TaskListActivity> open(int category) {
        main = start();
        categories = openList(main, 1);
        return openCategory(categories.get(), category);
    }

    private static ListView rows(ActivityController<TaskListActivity> tasks) {
        return (ListView) tasks.get().findViewById(R.id.tasks_list);
    }

    private TaskItemModel task(String categoryId, int index) {
        // Reads the in-memory task list for a category, so it throws if that category has not been
        // loaded.
        return ((ListTaskModel) app.getByKey("tasks", categoryId)).getTaskItems().get(index);
    }

    /** Fills the new or edited task dialog and presses OK. */
    private static void fillTask(String name, String quantity, int unit) {
        // The unit is chosen by spinner position. In these tests position 1 shows as kg, position
        // 4 as op. and position 0 is used for a task with no quantity.
        View form = shadowOf(dialog()).getView();
        ((EditText) form.findViewById(R.id.task_name)).setText(name);
        ((EditText) form.findViewById(R.id.task_quantity)).setText(quantity);
        ((Spinner) form.findViewById(R.id.task_unit)).setSelection(unit);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Types in the search field and waits for the filter to publish its rows. */
    private static void search(ActivityController<TaskListActivity> tasks, String text, int rowsFound) throws InterruptedException {
        ((EditText) tasks.get().findViewById(R.id.searchInput)).setText(text);
        // Filtering publishes its rows asynchronously, so the loop polls up to 200 times, 10 ms
        // apart, until the adapter holds the expected count. Running out of tries does not fail
        // the test here; the assertions that follow do.
        for (int i = 0; i < 200 && rows(tasks).getAdapter().getCount() != rowsFound; i++) {
            Thread.sleep(10);
            idle();
        }
        // One more drain, so the matched rows are laid out even when the loop never had to wait.
        idle();
    }

    private static boolean struck(View row) {
        return (((TextView) row.findViewById(R.id.item_title)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }

    @Test
    public void addedTasksShowTheirQuantityOrNoneAndAreKept() {
        ActivityController<TaskListActivity> tasks = open(2);
        menu(tasks.get(), R.id.action_add_task_button);
        // The new tasks are added after the category's two existing rows, which is why they are
        // read at rows 2 and 3.
        fillTask("Sznurek", "2.5", 1);
        assertEquals("Zadanie: zosta\u0142o dodane", toast());
        menu(tasks.get(), R.id.action_add_task_button);
        fillTask("Klucze", "", 1);

        assertEquals("Ilość: 2.5 kg", text(row(rows(tasks), 2), R.id.item_quantity));
        // An empty quantity leaves the task with no amount, and its quantity line is hidden
        // instead of showing 0.
        assertEquals(View.GONE, row(rows(tasks), 3).findViewById(R.id.item_quantity).getVisibility());
        back(tasks, categories.get());
        assertEquals("3", text(row((ListView) categories.get().findViewById(R.id.category_list), 2), R.id.item_counter));

        restart();
        assertEquals("Sznurek", task("moving_c3", 2).getTitle());
        assertEquals(2.5, task("moving_c3", 2).getQuantity(), 0);
        assertEquals("kg", task("moving_c3", 2).getUnit());
        // A task saved without a quantity is read back with 0.
        assertEquals(0, task("moving_c3", 3).getQuantity(), 0);
    }

    @Test
    public void quantityWithACommaIsReadAndAnUnreadableOneCountsAsNone() {
        ActivityController<TaskListActivity> tasks = open(2);
        menu(tasks.get(), R.id.action_add_task_button);
        // A comma works as a decimal separator, so "2,5" is shown as 2.5.
        fillTask("Sznurek", "2,5", 1);
        menu(tasks.get(), R.id.action_add_task_button);
        // A lone comma cannot be parsed, so it is stored as no quantity and not rejected.
        fillTask("Klucze", ",", 1);
        assertEquals("Ilość: 2.5 kg", text(row(rows(tasks), 2), R.id.item_quantity));
        assertEquals(View.GONE, row(rows(tasks), 3).findViewById(R.id.item_quantity).getVisibility());

        // Option 0 of the row menu edits the task, and clearing the quantity there hides the
        // quantity line again.
        tapIcon(rows(tasks), 2);
        chooseItem(0);
        fillTask("Sznurek", "", 1);
        assertEquals(View.GONE, row(rows(tasks), 2).findViewById(R.id.item_quantity).getVisibility());
    }

    @Test
    public void tappedTaskIsCheckedAndStruckThroughAndKept() {
        ActivityController<TaskListActivity> tasks = open(0);
        // Tapping toggles the task. Row 0 becomes checked and struck through, while row 1 loses
        // its strike-through and is read back unchecked after restart.
        tap(rows(tasks), 0);
        assertTrue(((CheckBox) row(rows(tasks), 0).findViewById(R.id.item_checkbox)).isChecked());
        assertTrue(struck(row(rows(tasks), 0)));
        tap(rows(tasks), 1);
        assertFalse(struck(row(rows(tasks), 1)));
        back(tasks, categories.get());

        restart();
        assertTrue(task("moving_c1", 0).isChecked());
        assertFalse(task("moving_c1", 1).isChecked());
    }

    @Test
    public void rowOptionsEditCopyDuplicateAndDelete() {
        ActivityController<TaskListActivity> tasks = open(0);
        tapIcon(rows(tasks), 0);
        chooseItem(0);
        // The edit form shows the stored quantity in decimal form, while the row shows 30 without
        // a fractional part.
        assertEquals("20.0", ((EditText) shadowOf(dialog()).getView().findViewById(R.id.task_quantity)).getText().toString());
        fillTask("Kartony duże", "30", 4);
        assertEquals("Ilość: 30 op.", text(row(rows(tasks), 0), R.id.item_quantity));

        tapIcon(rows(tasks), 0);
        // Row-menu options are 0 edit, 1 copy, 2 duplicate and 3 delete. Delete asks for
        // confirmation first.
        chooseItem(1);
        assertEquals("Tekst zosta\u0142 skopiowany do schowka", toast());
        tapIcon(rows(tasks), 0);
        chooseItem(2);
        tapIcon(rows(tasks), 1);
        chooseItem(3);
        press(DialogInterface.BUTTON_POSITIVE);
        // The duplicate is added at the end with " - kopia" after its title, and deleting row 1
        // removed the original second task.
        assertEquals(Arrays.asList("Kartony duże", "Folia bąbelkowa", "Opisz kartony", "Kartony duże - kopia"), titles(rows(tasks)));
        back(tasks, categories.get());

        restart();
        assertEquals("Kartony duże - kopia", task("moving_c1", 3).getTitle());
        assertEquals(30, task("moving_c1", 3).getQuantity(), 0);
        assertEquals(4, ((ListTaskModel) app.getByKey("tasks", "moving_c1")).getTaskItems().size());
    }

    @Test
    public void searchFiltersRowsAndFilteredRowsActOnTheirOwnTask() throws Exception {
        ActivityController<TaskListActivity> tasks = open(0);
        search(tasks, "kart", 2);
        assertEquals(Arrays.asList("Kartony", "Opisz kartony"), titles(rows(tasks)));

        // Filtered row 1 is task 3 of the full list, so the tap must check task 3, and task 1
        // stays as it was.
        tap(rows(tasks), 1);
        assertTrue(task("moving_c1", 3).isChecked());
        assertTrue(task("moving_c1", 1).isChecked());
        tapIcon(rows(tasks), 1);
        chooseItem(1);
        assertEquals("Opisz kartony", clipboard());
        // Deleting filtered row 0 removes Kartony from the full list, and the filter then shows
        // one row.
        tapIcon(rows(tasks), 0);
        chooseItem(3);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Opisz kartony"), titles(rows(tasks)));

        search(tasks, "", 3);
        assertEquals(Arrays.asList("Taśma pakowa", "Folia bąbelkowa", "Opisz kartony"), titles(rows(tasks)));
        back(tasks, categories.get());
        restart();
        assertEquals(3, ((ListTaskModel) app.getByKey("tasks", "moving_c1")).getTaskItems().size());
    }

    @Test
    public void afterASearchRowsFollowAddDragAndSortAndAShorterTextFindsAgain() throws Exception {
        ActivityController<TaskListActivity> tasks = open(0);
        search(tasks, "kart", 2);
        // Clearing the search before adding shows that later adds, drags and sorts act on the full
        // list.
        search(tasks, "", 4);
        menu(tasks.get(), R.id.action_add_task_button);
        fillTask("Marker", "", 0);
        assertEquals(Arrays.asList("Kartony", "Taśma pakowa", "Folia bąbelkowa", "Opisz kartony", "Marker"), titles(rows(tasks)));
        menu(tasks.get(), R.id.action_move);
        // Drag handles appear only in move mode, so move mode is turned on before the drag.
        drag(rows(tasks), 0, 2, R.id.item_move);
        assertEquals(Arrays.asList("Taśma pakowa", "Folia bąbelkowa", "Kartony", "Opisz kartony", "Marker"), titles(rows(tasks)));
        menu(tasks.get(), R.id.action_sort);
        chooseItem(1);
        assertEquals(Arrays.asList("Taśma pakowa", "Opisz kartony", "Marker", "Kartony", "Folia bąbelkowa"), titles(rows(tasks)));

        // A text with no match empties the list, and the shorter text then finds rows again, in
        // the order left by the sort.
        search(tasks, "kartx", 0);
        search(tasks, "kart", 2);
        assertEquals(Arrays.asList("Opisz kartony", "Kartony"), titles(rows(tasks)));
    }

    @Test
    public void selectAllDeselectAllAndDeleteSelected() {
        ActivityController<TaskListActivity> tasks = open(0);
        menu(tasks.get(), R.id.action_select_all);
        // The count comes back as a string, so it is compared with "4", not 4.
        assertEquals("4", tasks.get().getSelectedTasksCount());
        menu(tasks.get(), R.id.action_deselect_all);
        assertEquals("0", tasks.get().getSelectedTasksCount());
        // Tapping checks rows 1 and 3, and delete-selected removes exactly the checked tasks.
        tap(rows(tasks), 1);
        tap(rows(tasks), 3);
        menu(tasks.get(), R.id.action_delete_selected);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Kartony", "Folia bąbelkowa"), titles(rows(tasks)));
        back(tasks, categories.get());

        restart();
        assertEquals(2, ((ListTaskModel) app.getByKey("tasks", "moving_c1")).getTaskItems().size());
        // The backup list's counter at index 1 is read after restart, so it reflects what was
        // stored.
        assertEquals(4, app.getListaBackup().get(1).getCounter());
    }

    @Test
    public void draggedAndSortedTasksAreKeptAfterAnotherCategory() {
        ActivityController<TaskListActivity> tasks = open(0);
        // Handles stay hidden until move mode is turned on.
        assertEquals(View.GONE, row(rows(tasks), 0).findViewById(R.id.item_move).getVisibility());
        menu(tasks.get(), R.id.action_move);
        drag(rows(tasks), 0, 3, R.id.item_move);
        assertEquals(Arrays.asList("Taśma pakowa", "Folia bąbelkowa", "Opisz kartony", "Kartony"), titles(rows(tasks)));
        back(tasks, categories.get());
        // Opening another category before returning shows that the dragged order was kept after
        // that category was shown, not just held on the task screen.
        back(openCategory(categories.get(), 1), categories.get());
        tasks = openCategory(categories.get(), 0);
        assertEquals(Arrays.asList("Taśma pakowa", "Folia bąbelkowa", "Opisz kartony", "Kartony"), titles(rows(tasks)));

        // Sort options 1 and 2 give the same order for these four tasks.
        String[] expected = {
                "[Folia bąbelkowa, Kartony, Opisz kartony, Taśma pakowa]",
                "[Taśma pakowa, Opisz kartony, Kartony, Folia bąbelkowa]",
                "[Taśma pakowa, Opisz kartony, Kartony, Folia bąbelkowa]",
                "[Opisz kartony, Kartony, Folia bąbelkowa, Taśma pakowa]"};
        sortFourWays(tasks.get(), rows(tasks), expected);
        back(tasks, categories.get());
        restart();
        // After restart the tasks keep the order of the last sort chosen, option 3.
        assertEquals("Opisz kartony", task("moving_c1", 0).getTitle());
        assertEquals("Taśma pakowa", task("moving_c1", 3).getTitle());
    }

    @Test
    public void draggedTasksAreWrittenWithTheirQuantitiesAtOnce() {
        ActivityController<TaskListActivity> tasks = open(0);
        menu(tasks.get(), R.id.action_move);
        // There is no back before `restart`, so the dragged order and its quantity must already be
        // written when the drag ends.
        drag(rows(tasks), 0, 3, R.id.item_move);

        restart();
        assertEquals("Kartony", task("moving_c1", 3).getTitle());
        assertEquals(20, task("moving_c1", 3).getQuantity(), 0);
        assertEquals("szt.", task("moving_c1", 3).getUnit());
    }

    @Test
    public void goingToTheBackgroundWritesTheTasksAndCounters() {
        ActivityController<TaskListActivity> tasks = open(1);
        tap(rows(tasks), 0);
        // Only pause runs, with no back to the parent, so the checked task and the counters must
        // be written on pause alone.
        tasks.pause();

        restart();
        assertTrue(task("moving_c2", 0).isChecked());
        assertEquals(4, app.getListaBackup().get(1).getCounter());
    }
}
