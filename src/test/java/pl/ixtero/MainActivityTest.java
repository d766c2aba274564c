/*
 * Drives the launcher screen through the ScreenTestBase helpers, often checking both the rows and
 * the state after restart(). On a first start there are two root lists: "Instrukcja" with 5 of 7
 * tasks unchecked and "Przeprowadzka Mieszkania" with 5 of 8. Row options by position are: 0
 * rename, 1 export, 2 copy text, 3 duplicate, 4 delete.
 */
package pl.ixtero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import pl.ixtero.models.ListCategoryModel;
import pl.ixtero.models.ListTaskModel;
import pl.ixtero.models.TaskItemModel;

public class MainActivityTest extends ScreenTestBase {

    private static ListView lists(Activity main) {
        return (ListView) main.findViewById(R.id.root_list);
    }

    private int counterBackground(View row) {
        // Resource id of the counter's background drawable, which picks the colour red, orange or
        // green.
        return shadowOf(((TextView) row.findViewById(R.id.item_counter)).getBackground()).getCreatedFromResId();
    }

    @Test
    public void firstStartWritesTheFilesAndListsHelpAndDefaultListWithCounters() {
        ListView lists = lists(start());

        // The first start writes the index file and one file per list.
        assertTrue(app.fileExists("root_lists.json") && app.fileExists("list_help.json") && app.fileExists("list_moving.json"));
        assertEquals(Arrays.asList("Instrukcja", "Przeprowadzka Mieszkania"), titles(lists));
        assertEquals("5", text(row(lists, 0), R.id.item_counter));
        // 5 of 7 unchecked is red, 5 of 8 orange; 1 of 8 would be green
        assertEquals(R.drawable.rectangle_red, counterBackground(row(lists, 0)));
        assertEquals(R.drawable.rectangle_orange, counterBackground(row(lists, 1)));
        // The first start also shows the options hint over the first row.
        PopupWindow hint = shadowOf(app).getLatestPopupWindow();
        assertTrue(hint.isShowing());
        assertEquals(app.getString(R.string.tooltip_options), text(hint.getContentView(), R.id.tooltip_text));
    }

    @Test
    public void aMissingListFileLeavesTheOtherListsOnTheNextStart() {
        start();
        // Only the help list's file is removed, so the next start must still load the moving list.
        new File(app.getFilesDir(), "list_help.json").delete();
        assertEquals(Arrays.asList("Przeprowadzka Mieszkania"), titles(lists(restart())));
    }

    @Test
    public void counterTurnsGreenWhenMostTasksAreDone() {
        MainActivity main = start();
        // Works because each row shares its ListItemModel with getListaBackup(): 2 of 8 unchecked
        // turns the counter green.
        app.getListaBackup().get(1).setCounter(2);
        ((BaseAdapter) lists(main).getAdapter()).notifyDataSetChanged();
        idle();
        assertEquals(R.drawable.rectangle_green, counterBackground(row(lists(main), 1)));
    }

    @Test
    public void passwordIsAskedOnTheNextStartUntilTypedRight() {
        menu(start(), R.id.action_password);
        type("tajne");

        // Once a password is set, the next start keeps the rows invisible until the right password
        // is typed.
        MainActivity main = restart();
        ListView lists = lists(main);
        assertEquals(View.INVISIBLE, lists.getVisibility());
        type("zle");
        assertEquals(app.getString(R.string.wrong_password), toast());
        assertEquals(View.INVISIBLE, lists.getVisibility());
        type("tajne");
        assertEquals(View.VISIBLE, lists.getVisibility());

        // an empty password clears it
        menu(main, R.id.action_password);
        type("");
        assertEquals(View.VISIBLE, lists(restart()).getVisibility());
    }

    @Test
    public void newEmptyListIsAddedAndKept() {
        // A new list is appended at position 2 with no tasks, so its counter is 0.
        menu(start(), R.id.action_add_list);
        type("Remont");

        ListView lists = lists(restart());
        assertEquals("Remont", titles(lists).get(2));
        assertEquals("0", text(row(lists, 2), R.id.item_counter));
    }

    @Test
    public void olderListsOpenAndDuplicateAfterANewListOnAFirstAndALaterStart() {
        MainActivity main = start();
        // Runs once on a first start and once after restart(). Adding a list must not break
        // opening or duplicating the older lists either time.
        for (int run = 0; run < 2; run++) {
            menu(main, R.id.action_add_list);
            type("Remont");
            ActivityController<CategoryListActivity> categories = openList(main, 0);
            assertEquals(Arrays.asList("Listy", "Zadania"), titles((ListView) categories.get().findViewById(R.id.category_list)));
            back(categories, main);
            categories = openList(main, 1);
            assertEquals(Arrays.asList("Pakowanie", "Formalności", "Transport"), titles((ListView) categories.get().findViewById(R.id.category_list)));
            back(categories, main);
            tapIcon(lists(main), 1);
            chooseItem(3);
            // On the first pass the copy lands at position 3, after "Remont". On the second pass
            // one more "Remont" comes before it, so the copy lands at 3 + 2 = 5.
            assertEquals("Przeprowadzka Mieszkania - kopia", titles(lists(main)).get(3 + 2 * run));
            main = restart();
        }
        assertTrue(app.getByIndex(ZaplanujPrzeprowadzkeApplication.LIST_TASKS, 0) instanceof ListTaskModel);
    }

    private ActivityController<TemplateListActivity> templates(MainActivity main, String listName) {
        menu(main, R.id.action_add_list);
        // The neutral button opens the template picker instead of creating an empty list.
        type(listName, DialogInterface.BUTTON_NEUTRAL);
        return opened(main, TemplateListActivity.class);
    }

    /** Chooses a template and hands its result back to the launcher screen. */
    private void chooseTemplate(MainActivity main, String listName, int position) {
        ActivityController<TemplateListActivity> templates = templates(main, listName);
        assertEquals(listName, templates.getIntent().getStringExtra("listName"));
        tap((ListView) templates.get().findViewById(R.id.template_list), position);
        // Hands the picker's result code and intent to the launcher's onActivityResult, together
        // with the intent it started.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(templates.get()).getResultCode(), shadowOf(templates.get()).getResultIntent());
        idle();
    }

    @Test
    public void templateIsImportedUnderTheTypedNameOrItsTitleAndRefusedWhenPresent() {
        MainActivity main = start();
        // the help list is on the screen: importing its template again is refused
        chooseTemplate(main, "Moja", 0);
        // Template 0 is the help list, which is still present, so the import is refused.
        assertEquals(app.getString(R.string.list_exists), toast());

        deleteRow(main, 0);
        // Once the help list is deleted, an empty name imports it under the template's own title,
        // appended after the moving list.
        chooseTemplate(main, "", 0);
        assertEquals(Arrays.asList("Przeprowadzka Mieszkania", "Instrukcja"), titles(lists(main)));

        deleteRow(main, 1);
        // Deletes that import and imports template 0 again under the typed name "Moja".
        chooseTemplate(main, "Moja", 0);
        assertEquals("Moja", titles(lists(restart())).get(1));
    }

    @Test
    public void lockedTemplateOffersTheUpgradeWhichIsRefused() {
        ActivityController<TemplateListActivity> templates = templates(start(), "");
        // Template 3 is locked, so tapping it asks for the upgrade instead of returning a result.
        tap((ListView) templates.get().findViewById(R.id.template_list), 3);

        assertEquals(app.getString(R.string.upgrade_text), shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.premium_error), toast());
        // A refused upgrade shows premium_error and leaves the picker open.
        assertFalse(templates.get().isFinishing());
    }

    private void deleteRow(MainActivity main, int position) {
        tapIcon(lists(main), position);
        // Option 4 deletes the row after confirmation.
        chooseItem(4);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void exportedListIsImportedFromDownloadsByItsFileName() throws Exception {
        MainActivity main = start();
        tapIcon(lists(main), 1);
        chooseItem(1);
        press(DialogInterface.BUTTON_POSITIVE);
        // Exporting puts the list's file name on the clipboard, which is the name the import
        // dialog expects.
        assertEquals("list_moving.json", clipboard());
        assertEquals(app.getString(R.string.copied_filename), toast());

        menu(main, R.id.action_import);
        // Importing a list that is still present is refused.
        type("list_moving.json");
        assertEquals(app.getString(R.string.list_exists), toast());

        deleteRow(main, 1);
        menu(main, R.id.action_import);
        // A file name that is not in Downloads only shows file_not_found.
        type("list_nie_ma.json");
        assertEquals(app.getString(R.string.file_not_found), toast());

        menu(main, R.id.action_import);
        type("list_moving.json");
        assertEquals(Arrays.asList("Instrukcja", "Przeprowadzka Mieszkania"), titles(lists(restart())));
        // The reimported moving list comes back with all three of its categories.
        assertEquals(3, ((ListCategoryModel) app.getByKey("categories", "moving")).getCategoryItems().size());
    }

    @Test
    public void reimportedListOpensWithTheCountersOfItsFile() {
        MainActivity main = start();
        // Exports before any task is checked. The import later must show the file's counter of 5,
        // not the state after the two checks.
        tapIcon(lists(main), 1);
        chooseItem(1);
        ActivityController<CategoryListActivity> categories = openList(main, 1);
        ActivityController<TaskListActivity> tasks = openCategory(categories.get(), 0);
        tap((ListView) tasks.get().findViewById(R.id.tasks_list), 0);
        tap((ListView) tasks.get().findViewById(R.id.tasks_list), 2);
        back(tasks, categories.get());
        back(categories, main);
        deleteRow(main, 1);
        menu(main, R.id.action_import);
        type("list_moving.json");
        assertEquals("5", text(row(lists(main), 1), R.id.item_counter));

        categories = openList(main, 1);
        ListView categoryRows = (ListView) categories.get().findViewById(R.id.category_list);
        // The categories keep the counters stored in the file: 3, 1, 1.
        assertEquals(Arrays.asList("3", "1", "1"), counters(categoryRows));
        // Dragging the first category to the end must move its counter with it, and the order must
        // survive a restart.
        drag(categoryRows, 0, 2, R.id.item_counter);
        assertEquals(Arrays.asList("1", "1", "3"), counters(categoryRows));
        assertEquals(Arrays.asList("1", "1", "3"), counters((ListView) openList(restart(), 1).get().findViewById(R.id.category_list)));
    }

    @Test
    public void listExportedAfterATaskIsCheckedIsImportedWithItsOwnCounter() {
        MainActivity main = start();
        ActivityController<CategoryListActivity> categories = openList(main, 1);
        ActivityController<TaskListActivity> tasks = openCategory(categories.get(), 1);
        // Checks one task before exporting, so the exported file holds 4 unchecked.
        tap((ListView) tasks.get().findViewById(R.id.tasks_list), 0);
        back(tasks, categories.get());
        back(categories, main);
        tapIcon(lists(main), 1);
        chooseItem(1);
        deleteRow(main, 1);
        menu(main, R.id.action_import);
        type("list_moving.json");
        assertEquals("4", text(row(lists(main), 1), R.id.item_counter));
    }

    @Test
    public void exportingTwiceLeavesOneListInTheFile() throws Exception {
        MainActivity main = start();
        // Exports the same list twice into one Downloads file.
        for (int i = 0; i < 2; i++) {
            tapIcon(lists(main), 1);
            chooseItem(1);
        }
        File export = new File(app.getDownloadPath(), "list_moving.json");
        new JSONObject(app.readFromDownloadsFile("list_moving.json"));
        // The second export replaces the first: the file parses as one JSON object and has the
        // same length as the stored list file.
        assertEquals(new File(app.getFilesDir(), "list_moving.json").length(), export.length());
    }

    @Test
    public void rowOptionsRenameCopyAndDeleteAreKept() {
        // Renames the help list to "Pomoc", then copies that text to the clipboard.
        MainActivity main = start();
        tapIcon(lists(main), 0);
        chooseItem(0);
        type("Pomoc");
        tapIcon(lists(main), 0);
        chooseItem(2);
        assertEquals("Pomoc", clipboard());

        // a long press opens the same options
        ListView lists = lists(main);
        // A long press on row 1 opens the same options as tapping its icon. The negative button
        // then cancels the delete.
        lists.getOnItemLongClickListener().onItemLongClick(lists, row(lists, 1), 1, 1);
        idle();
        chooseItem(4);
        press(DialogInterface.BUTTON_NEGATIVE);
        deleteRow(main, 1);

        assertEquals(Arrays.asList("Pomoc"), titles(lists(restart())));
        // Deleting the moving list also removes its file.
        assertFalse(app.fileExists("list_moving.json"));
    }

    @Test
    public void duplicatedListHasNewIdsAndOpensAndIsKept() {
        MainActivity main = start();
        tapIcon(lists(main), 1);
        chooseItem(3);
        // The duplicate is appended as a third row named after the original.
        assertEquals("Przeprowadzka Mieszkania - kopia", titles(lists(main)).get(2));

        // sorting drops and rebuilds the category map; the copy opens, and leaving its task screen
        // counts its tasks
        ActivityController<CategoryListActivity> categories = openList(main, 2);
        // Sorts the copy's categories by title, which puts "Pakowanie" at position 1.
        menu(categories.get(), R.id.action_sort);
        chooseItem(0);
        ActivityController<TaskListActivity> tasks = openCategory(categories.get(), 1);
        ListView taskRows = (ListView) tasks.get().findViewById(R.id.tasks_list);
        assertEquals("Kartony", titles(taskRows).get(0));
        // The copy's tasks and categories carry ids other than the original's "moving_t1" and
        // "moving_c1".
        assertNotEquals("moving_t1", ((TaskItemModel) TaskListActivity.taskList.get(0).get("model")).getId());
        assertNotEquals("moving_c1", categories.get().listItems.get(1).getId());
        tap(taskRows, 0);
        back(tasks, categories.get());
        back(categories, main);
        // Checking a task in the copy lowers only the copy's counter from 5 to 4.
        assertEquals(Arrays.asList("5", "5", "4"), counters(lists(main)));

        assertEquals(Arrays.asList("5", "5", "4"), counters(lists(restart())));
    }

    @Test
    public void rowDraggedByItsCounterKeepsItsPlace() {
        MainActivity main = start();
        // Dropping a row on its own place leaves the order unchanged.
        drag(lists(main), 1, 1, R.id.item_counter);
        assertEquals(Arrays.asList("Instrukcja", "Przeprowadzka Mieszkania"), titles(lists(main)));
        // Dragging row 1 to position 0 swaps the two lists, and the new order is kept after a
        // restart.
        drag(lists(main), 1, 0, R.id.item_counter);
        assertEquals(Arrays.asList("Przeprowadzka Mieszkania", "Instrukcja"), titles(lists(main)));
        assertEquals(Arrays.asList("Przeprowadzka Mieszkania", "Instrukcja"), titles(lists(restart())));
    }

    @Test
    public void sortingFourWaysIsKept() {
        MainActivity main = start();
        menu(main, R.id.action_add_list);
        // "Łazienka" has no tasks, so its counter is 0 against 5 for each of the other two.
        type("Łazienka");
        // Each sort starts from the previous result. By title: Instrukcja, Łazienka,
        // Przeprowadzka; Z to A reverses that. Fewest unchecked puts Łazienka (0) first and keeps
        // the tie of the two fives in the previous order. Most unchecked puts the two fives first,
        // in the same order, and Łazienka last.
        String[] expected = {
                "[Instrukcja, Łazienka, Przeprowadzka Mieszkania]",
                "[Przeprowadzka Mieszkania, Łazienka, Instrukcja]",
                "[Łazienka, Przeprowadzka Mieszkania, Instrukcja]",
                "[Przeprowadzka Mieszkania, Instrukcja, Łazienka]"};
        sortFourWays(main, lists(main), expected);
        assertEquals(expected[3], titles(lists(restart())).toString());
    }

    @Test
    public void tappedRowOpensItsCategoriesAndShowsTheirChangesOnReturn() {
        MainActivity main = start();
        tap(lists(main), 1);
        ActivityController<CategoryListActivity> categories = opened(main, CategoryListActivity.class);
        assertEquals("Przeprowadzka Mieszkania", categories.get().getSupportActionBar().getTitle());
        ListView categoryRows = (ListView) categories.get().findViewById(R.id.category_list);
        assertEquals(Arrays.asList("Pakowanie", "Formalności", "Transport"), titles(categoryRows));

        // Opens "Formalności", whose single unchecked task is then checked.
        tap(categoryRows, 1);
        ActivityController<TaskListActivity> tasks = opened(categories.get(), TaskListActivity.class);
        tap((ListView) tasks.get().findViewById(R.id.tasks_list), 0);
        back(tasks, categories.get());
        // The category counter drops from 1 to 0 as soon as its task screen is left.
        assertEquals("0", text(row(categoryRows, 1), R.id.item_counter));
        back(categories, main);
        // Back on the launcher, the root counter falls from 5 to 4.
        assertEquals("4", text(row(lists(main), 1), R.id.item_counter));
    }
}
