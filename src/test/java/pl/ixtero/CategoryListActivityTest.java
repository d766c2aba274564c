/*
 * Drives the category screen through the ScreenTestBase helpers: opening a root list, using the
 * menus and row options, and reading the row titles and counters. Most tests open the same list
 * again after restart() to check that the change was kept. Root list 0 starts with the categories
 * "Listy" and "Zadania", and list 1 with "Pakowanie", "Formalności" and "Transport", whose
 * counters are 3, 1 and 1.
 */
package pl.ixtero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import pl.ixtero.models.ListTaskModel;
import pl.ixtero.models.TaskItemModel;

public class CategoryListActivityTest extends ScreenTestBase {

    /**
     * The category screen's list view, whose rows the titles and counters helpers read.
     */
    private static ListView rows(ActivityController<?> categories) {
        return (ListView) categories.get().findViewById(R.id.category_list);
    }

    private String counter(ActivityController<?> categories, int position) {
        return text(row(rows(categories), position), R.id.item_counter);
    }

    @Test
    public void categoriesAddedFromTheActionBarAndTheMenuAreKept() {
        // The action bar button and the menu item each add a category. Both must end up in the row
        // list and still be there after a restart.
        ActivityController<CategoryListActivity> categories = openList(start(), 0);
        menu(categories.get(), R.id.action_add_category_button);
        type("Kuchnia");
        assertEquals("Kategoria: Kuchnia zosta\u0142a dodana", toast());
        menu(categories.get(), R.id.action_add_category);
        type("Sypialnia");
        assertEquals(Arrays.asList("Listy", "Zadania", "Kuchnia", "Sypialnia"), titles(rows(categories)));

        // a new category opens with no tasks
        assertEquals(0, openCategory(categories.get(), 2).get().getTasksCount());

        categories = openList(restart(), 0);
        assertEquals(Arrays.asList("Listy", "Zadania", "Kuchnia", "Sypialnia"), titles(rows(categories)));
    }

    @Test
    public void rowOptionsRenameCopyDuplicateAndDeleteAreKept() {
        // Category row options by position: 0 renames, 1 copies the text, 2 duplicates, 3 deletes
        // after confirmation.
        MainActivity main = start();
        ActivityController<CategoryListActivity> categories = openList(main, 1);
        tapIcon(rows(categories), 0);
        chooseItem(0);
        type("Paczki");
        tapIcon(rows(categories), 0);
        chooseItem(1);
        assertEquals("Tekst zosta\u0142 skopiowany do schowka", toast());
        // Deletes "Transport", the row at position 2 after the rename.
        tapIcon(rows(categories), 2);
        chooseItem(3);
        press(DialogInterface.BUTTON_POSITIVE);
        // Duplicates "Paczki" twice. Each copy goes in at position 2, so both copies end up
        // between "Formalności" and the end of the list.
        for (int copy = 0; copy < 2; copy++) {
            tapIcon(rows(categories), 0);
            chooseItem(2);
        }
        assertEquals(Arrays.asList("Paczki", "Formalności", "Paczki - kopia", "Paczki - kopia"), titles(rows(categories)));
        // A copy starts with the original's count of 3 unchecked tasks.
        assertEquals("3", counter(categories, 2));

        // adding a category drops and rebuilds the task map; the copy opens with its own tasks,
        // and leaving it keeps them
        menu(categories.get(), R.id.action_add_category);
        type("Kuchnia");
        // Opens the first copy and checks one of its four tasks, so its counter drops from 3 to 2.
        ActivityController<TaskListActivity> tasks = openCategory(categories.get(), 2);
        assertEquals(Arrays.asList("Kartony", "Taśma pakowa", "Folia bąbelkowa", "Opisz kartony"),
                titles((ListView) tasks.get().findViewById(R.id.tasks_list)));
        tap((ListView) tasks.get().findViewById(R.id.tasks_list), 0);
        back(tasks, categories.get());
        back(categories, main);
        // The root counter is the sum of its categories: 3 + 1 + 2 + 3 + 0 = 9.
        assertEquals("9", text(row((ListView) main.findViewById(R.id.root_list), 1), R.id.item_counter));

        categories = openList(restart(), 1);
        assertEquals(Arrays.asList("Paczki", "Formalności", "Paczki - kopia", "Paczki - kopia", "Kuchnia"), titles(rows(categories)));
        // The counters are kept for each category separately: only the copy with the checked task
        // shows 2.
        assertEquals(Arrays.asList("3", "1", "2", "3", "0"), counters(rows(categories)));
        // the copy that was never opened keeps its tasks' quantities
        ActivityController<TaskListActivity> copy = openCategory(categories.get(), 3);
        assertEquals("Ilość: 20 szt.", text(row((ListView) copy.get().findViewById(R.id.tasks_list), 0), R.id.item_quantity));
    }

    @Test
    public void draggedAndSortedCategoriesAreKeptWithTheirTasksQuantities() {
        ActivityController<CategoryListActivity> categories = openList(start(), 1);
        // Drags "Pakowanie" by its counter from position 0 to position 2.
        drag(rows(categories), 0, 2, R.id.item_counter);
        assertEquals(Arrays.asList("Formalności", "Transport", "Pakowanie"), titles(rows(categories)));

        // Each sort starts from the previous result. By title A to Z: Formalności, Pakowanie,
        // Transport; Z to A reverses that. Fewest unchecked first puts the two counters of 1
        // before 3, with the tie kept in the previous order: Transport, then Formalności. Most
        // unchecked first puts Pakowanie with 3 first, and the tie again keeps Transport before
        // Formalności.
        String[] expected = {
                "[Formalności, Pakowanie, Transport]",
                "[Transport, Pakowanie, Formalności]",
                "[Transport, Formalności, Pakowanie]",
                "[Pakowanie, Transport, Formalności]"};
        sortFourWays(categories.get(), rows(categories), expected);

        categories = openList(restart(), 1);
        assertEquals(expected[3], titles(rows(categories)).toString());
        // After the restart the first task of "moving_c1" still has its quantity of 20 and its
        // unit.
        TaskItemModel boxes = ((ListTaskModel) app.getByKey("tasks", "moving_c1")).getTaskItems().get(0);
        assertEquals(20, boxes.getQuantity(), 0);
        assertEquals("szt.", boxes.getUnit());
    }

    @Test
    public void searchedTaskOpensItsCategory() {
        ActivityController<CategoryListActivity> categories = openList(start(), 1);
        menu(categories.get(), R.id.action_search);
        // The search dialog's view is the text field with suggestions.
        AutoCompleteTextView input = (AutoCompleteTextView) shadowOf(dialog()).getView();
        // only this list's tasks are offered
        assertEquals(8, input.getAdapter().getCount());

        input.setText("Zamów przewóz");
        // Picking the first suggestion must open the task's category and close the dialog.
        input.getOnItemClickListener().onItemClick(null, null, 0, 0);
        idle();
        assertEquals("Transport", shadowOf(categories.get()).peekNextStartedActivityForResult().intent.getStringExtra("currentCategoryName"));
        assertTrue(!dialog().isShowing());
    }

    @Test
    public void selectAllAndDeselectAllChangeEveryTaskAndAreKept() {
        MainActivity main = start();
        ActivityController<CategoryListActivity> categories = openList(main, 1);
        // Visits a category first, so the select-all later has to replace tasks already loaded for
        // it.
        back(openCategory(categories.get(), 0), categories.get());

        menu(categories.get(), R.id.action_select_all);
        // The negative button leaves every task unchecked, so the first counter stays 3.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("3", counter(categories, 0));
        menu(categories.get(), R.id.action_select_all);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("0", "0", "0"), counters(rows(categories)));

        // the category opened before shows its own tasks again, all checked
        ActivityController<TaskListActivity> tasks = openCategory(categories.get(), 0);
        assertEquals("Kartony", titles((ListView) tasks.get().findViewById(R.id.tasks_list)).get(0));
        // All four tasks of the first category are now checked.
        assertEquals("4", tasks.get().getSelectedTasksCount());
        back(tasks, categories.get());
        back(categories, main);
        assertEquals("0", text(row((ListView) main.findViewById(R.id.root_list), 1), R.id.item_counter));

        categories = openList(restart(), 1);
        assertEquals(Arrays.asList("0", "0", "0"), counters(rows(categories)));
        menu(categories.get(), R.id.action_deselect_all);
        press(DialogInterface.BUTTON_POSITIVE);
        // Deselecting all makes every counter equal its total, 4 + 2 + 2.
        assertEquals(Arrays.asList("4", "2", "2"), counters(rows(categories)));

        restart();
        // After the restart the root list's counter is the full 8.
        assertEquals(8, app.getListaBackup().get(1).getCounter());
        assertEquals("0", openCategory(openList(start(), 1).get(), 2).get().getSelectedTasksCount());
    }
}
