/*
 * Shows the categories of one root list in a drag-and-drop list, taking the category models, root
 * id, index and title from the launching Intent. The rows live as maps holding a model under the
 * key "model" in the static categoryList, which outlives each launch and is rebuilt only when a
 * different root id arrives. Drops, sorts, new categories and the bulk check and uncheck actions
 * go through the application object, which updates the models and is handed the new category
 * order. A row click opens the task screen for a result, and that result is passed back to the
 * application to update counters.
 */
package pl.ixtero;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.terlici.dragndroplist.DragNDropListView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.ixtero.adapters.ListViewCategoryAdapter;
import pl.ixtero.models.ListCategoryItemModel;
import pl.ixtero.models.ListCategoryModel;
import pl.ixtero.models.ListItemModel;
import pl.ixtero.models.ListTaskModel;
import pl.ixtero.models.TaskItemModel;

@SuppressLint("NewApi")
public class CategoryListActivity extends AppCompatActivity {
    /**
     * Root id that the static categoryList was last built for, compared in onCreate to decide
     * whether to rebuild it.
     */
    static String previousRootListId = "";

    /**
     * Static and shared with the adapter and the application methods, so changes made through any
     * of them show up in the rows. Each entry maps "model" to a ListCategoryItemModel.
     */
    public static List<Map<String, Object>> categoryList = new ArrayList<Map<String, Object>>();
    private ListViewCategoryAdapter listAdapter;
    public ArrayList<ListCategoryItemModel> listItems;
    public static ArrayList<ListCategoryItemModel> lista_backup;
    /**
     * Filled only while categoryList is rebuilt, so it stays empty when an earlier list for the
     * same root is reused.
     */
    public ArrayList<String> categoryListIds = new ArrayList<String>();
    private String newListName = "";
    /**
     * Maps a task title to the index of its list in listItems. With duplicate titles the last list
     * scanned wins.
     */
    private HashMap<String, Integer> categoryListPositionMap;
    /**
     * Request code for the task screen, matched again in onActivityResult.
     */
    private int requestClassCode = 2;
    /**
     * Holds the search dialog so the suggestion click handler can dismiss it.
     */
    private AlertDialog dialog;
    DragNDropListView listView;
    private ArrayList<String> stringTasks;
    private String rootListId = "";
    private int rootListIndex = 0;
    public ZaplanujPrzeprowadzkeApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_category_list);

        app = (ZaplanujPrzeprowadzkeApplication) getApplication();

        // Must be non-null when the list is rebuilt, since the loop below calls size on it.
        listItems = getIntent().getParcelableArrayListExtra("categories");
        rootListId = getIntent().getStringExtra("rootListId");
        rootListIndex = getIntent().getIntExtra("rootListIndex", 0);


        getSupportActionBar().setTitle(getIntent().getStringExtra("rootListName"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (DragNDropListView) findViewById(R.id.category_list);
        listView.setChoiceMode(DragNDropListView.CHOICE_MODE_SINGLE);
        listView.setTextFilterEnabled(true);


        // If rootListId is null, equals returns false and the list is rebuilt. For the same root
        // the old list is kept together with any counters changed on it earlier.
        if (!previousRootListId.equals(rootListId)) {
            categoryList = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < listItems.size(); i++) {
                Map<String, Object> listItem = new HashMap<String, Object>();
                listItem.put("model", listItems.get(i));
                categoryList.add(listItem);
                categoryListIds.add(listItems.get(i).getId());
            }
        }


        // The adapter shares the same categoryList object, so any later change to it only needs
        // notifyDataSetChanged to show.
        listAdapter = new ListViewCategoryAdapter(CategoryListActivity.this,
                categoryList, R.layout.target_category_item,
                new String[]{"text"}, new int[]{R.id.text}, R.id.item_counter, lista_backup, app, rootListId, listItems);

        listView.setDragNDropAdapter(listAdapter);

        listView.setLongClickable(true);

        // A long press is passed on to the row's icon. Returning true consumes it, so no ordinary
        // item click follows.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                ImageView icon = (ImageView) view.findViewById(R.id.item_icon);
                icon.performClick();
                return true;
            }
        });


        listView.setOnItemDragNDropListener(new DragNDropListView.OnItemDragNDropListener() {
            @Override
            public void onItemDrag(DragNDropListView parent, View view, int position, long id) {
            }

            @Override
            public void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id) {
                // The entry is moved first, and only then is the order handed on for this root, so
                // the stored order matches the drop.
                app.dragNdrop(startPosition, endPosition, categoryList, listAdapter);

                app.jsonReorderCategoryList(rootListId, categoryList);
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Implicit Intent whose action is the package name plus ".TaskListActivity", so it
                // needs an activity that declares that action.
                Intent taskActivity = new Intent(getPackageName()+".TaskListActivity");

                // The row position indexes the application's category model for this root and not
                // categoryList. That is why drops and sorts pass the new order to the application:
                // both lists must stay in the same order.
                ListCategoryModel list = (ListCategoryModel) app.getByKey("categories", rootListId);

                taskActivity.putExtra("currentCategoryId",
                        list.getCategoryItems().get(position).getId());
                taskActivity.putExtra("currentCategoryIndex", position);
                taskActivity.putExtra("currentCategoryName",
                        list.getCategoryItems().get(position).getTitle());
                taskActivity.putExtra("currentRootListId", rootListId);
                taskActivity.putExtra("currentRootListIndex", rootListIndex);
                // The result comes back to onActivityResult under requestClassCode.
                startActivityForResult(taskActivity, requestClassCode);
            }

        });


        // Stored only after the list is built, so the next launch compares against this root.
        previousRootListId = rootListId;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        this.getMenuInflater().inflate(R.menu.category, menu);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Both the overflow entry and the action-bar button open the same add dialog.
        if (id == R.id.action_add_category || id == R.id.action_add_category_button) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this);
            builder.setTitle(R.string.create_category_dialog);
            // Set up the input
            final EditText input = new EditText(this);
            // Plain text input
            input.setInputType(InputType.TYPE_CLASS_TEXT);

            builder.setView(input);
            // Set up the buttons
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The name is taken exactly as typed, empty text included. The application
                    // adds it to both categoryList and listItems, and the adapter is then told to
                    // redraw.
                    newListName = input.getText().toString();
                    app.createCategory(newListName, categoryList, listItems, rootListId);
                    listAdapter.notifyDataSetChanged();

                    displayMessage("Kategoria: " + newListName + " zosta\u0142a dodana");
                    app.dismissInput(input);
                }
            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    app.dismissInput(input);
                    dialog.cancel();
                }
            });

            builder.show();
            // Called after show, once the dialog and its input exist on screen.
            app.focusInput(input, this);

        } else if (id == R.id.action_select_all) {

            // The string must exactly match the name of a no-argument method declared on this
            // class, because showConfirmModal looks it up by reflection.
            this.showConfirmModal(R.string.are_you_sure_selectall, "selectAll");

        } else if (id == R.id.action_deselect_all) {

            this.showConfirmModal(R.string.are_you_sure_deselectall, "deselectAll");

        } else if (id == android.R.id.home) {

            // The up arrow behaves like back, and returning true skips the superclass handling.
            this.onBackPressed();
            return true;

        } else if (id == R.id.action_sort) {

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.choose_order_type);
            alert.setItems(R.array.sort_options, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    // which is the index in R.array.sort_options: 0 asc, 1 desc, 2 checked, 3
                    // unchecked. Any other index skips the sort, but the order is still handed on
                    // below.
                    if (which == 0) {
                        app.sortCategoryLists("asc", listItems, listAdapter);
                    } else if (which == 1) {
                        app.sortCategoryLists("desc", listItems, listAdapter);
                    } else if (which == 2) {
                        app.sortCategoryLists("checked", listItems, listAdapter);
                    } else if (which == 3) {
                        app.sortCategoryLists("unchecked", listItems, listAdapter);
                    }

                    app.jsonReorderCategoryList(rootListId, categoryList);

                }
            });

            alert.show();

        } else if (id == R.id.action_search) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.search_task_dialog);

            final AutoCompleteTextView input = new AutoCompleteTextView(this);

            // Suggestions are rebuilt each time the search opens. They hold the title of every
            // task in each task list that listItems contains, checked with equals. For example, a
            // list found at index 2 of listItems with the task "A" gives the suggestion "A" and
            // the map entry "A" → 2.
            stringTasks = new ArrayList<String>();
            categoryListPositionMap = new HashMap<String, Integer>();
            int listLenght = app.getTaskLists().size();
            for (int i = 0; i < listLenght; i++) {
                ListTaskModel list = app.getTaskLists().get(i);
                if (listItems.contains(list)) {

                    for (int j = 0; j < list.getTaskItems().size(); j++) {
                        stringTasks.add(list.getTaskItems().get(j).getTitle());
                        categoryListPositionMap.put(list.getTaskItems().get(j).getTitle(), listItems.indexOf(list));
                    }

                }


            }

            input.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, stringTasks));
            input.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    String task = input.getText().toString();
                    // After a suggestion is picked the field holds that title, which is a key in
                    // the map. The Integer is unboxed into an int here.
                    int position1 = categoryListPositionMap.get(task);

                    // Simulates a click on that row, which runs the item-click listener above and
                    // opens the task screen. getView with null arguments builds a fresh row view
                    // just for this call.
                    listView.performItemClick(
                            listView.getAdapter().getView(position1, null, null),
                            position1,
                            listView.getAdapter().getItemId(position1));
                    // Closes the search dialog stored from alert.show below.
                    dialog.dismiss();

                }
            });

            alert.setView(input);

            alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            // The reference is kept so the suggestion handler can dismiss this dialog.
            dialog = alert.show();
            app.focusInput(input, this);

        }

        // Every item except home ends here, including the ones already handled above.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the task screen that finished with RESULT_OK are applied. Missing
        // extras default to 0.
        if (requestCode == requestClassCode) {
            if (resultCode == RESULT_OK) {
                System.out.println("on Activity Result triggered!!!!!!!!!!!!!!!!!!!!! ");

                // Hands the counters from the task screen and the root index to the application,
                // which updates categoryList. The adapter then redraws.
                app.saveTaskAfterLockOrBackPressed(categoryList, data.getIntExtra("categoryCounter", 0),
                        data.getIntExtra("categoryIndex", 0), data.getIntExtra("taksCount", 0), rootListIndex);


                listAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Every exit, the up arrow included, returns RESULT_OK with an empty Intent, so the
        // caller's result handling always runs.
        Intent i = new Intent();
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Invoked by name from showConfirmModal.
     */
    public void selectAll() {

        for (int i = 0; i < categoryList.size(); i++) {
            ListCategoryItemModel category = (ListCategoryItemModel) categoryList.get(i).get("model");

            // The shared task state on TaskListActivity is reset for each category. After the loop
            // it holds only the last category's tasks, so the task screen builds its own again.
            TaskListActivity.taskList = new ArrayList<Map<String, Object>>();
            TaskListActivity.unSelectedTasks = 0;

            // Each category id must have a task model under "tasks", or the call to getTaskItems
            // fails.
            ListTaskModel taskListModel = (ListTaskModel) app.getByKey("tasks", category.getId());
            ArrayList<TaskItemModel> taskItemsResult = taskListModel.getTaskItems();

            for (int j = 0; j < taskItemsResult.size(); j++) {
                Map<String, Object> taskItem = new HashMap<String, Object>();
                taskItemsResult.get(j).setChecked(true);
                taskItem.put("model", taskItemsResult.get(j));
                TaskListActivity.taskList.add(taskItem);
            }

            // The counts passed are 0, then the category's total twice, then its current counter,
            // read before the counters below are reset.
            app.updateCategoryFile(category.getId(), rootListId, 0, category.getTotalTasks(), category.getTotalTasks(), category.getCounter());

            ArrayList<ListCategoryItemModel> categoryItems = ((ListCategoryModel) app.getByKey("categories", rootListId)).getCategoryItems();

            // Every pass sets all the root's category counters to 0. Repeating this for each
            // category leaves the same result.
            for (int j = 0; j < categoryItems.size(); j++) {
                categoryItems.get(j).setCounter(0);
            }

            category.setCounter(0);


        }

        listAdapter.notifyDataSetChanged();

        // The root list's own counter in the application's list is also set to 0, found through
        // rootListIndex.
        ListItemModel item = (ListItemModel) app.getLista().get(rootListIndex).get("model");
        item.setCounter(0);
        // Cleared once, after every category has been processed.
        TaskListActivity.previousCategoryId = "";


    }

    /**
     * Invoked by name from showConfirmModal.
     */
    public void deselectAll() {
        // Sum of the task totals over all categories. For example, totals of 3 and 5 give a root
        // counter of 8.
        int listCounter = 0;
        for (int i = 0; i < categoryList.size(); i++) {
            ListCategoryItemModel category = (ListCategoryItemModel) categoryList.get(i).get("model");


            TaskListActivity.taskList = new ArrayList<Map<String, Object>>();
            // After the loop this holds only the last category's total.
            TaskListActivity.unSelectedTasks = category.getTotalTasks();


            ListTaskModel taskListModel = (ListTaskModel) app.getByKey("tasks", category.getId());
            ArrayList<TaskItemModel> taskItemsResult = taskListModel.getTaskItems();

            for (int j = 0; j < taskItemsResult.size(); j++) {
                Map<String, Object> taskItem = new HashMap<String, Object>();
                taskItemsResult.get(j).setChecked(false);
                taskItem.put("model", taskItemsResult.get(j));
                TaskListActivity.taskList.add(taskItem);
            }

            // The category's total is passed in the first three count positions, with the counter
            // read before it changes below.
            app.updateCategoryFile(category.getId(), rootListId, category.getTotalTasks(), category.getTotalTasks(), category.getTotalTasks(), category.getCounter());

            listCounter = listCounter + category.getTotalTasks();

            ArrayList<ListCategoryItemModel> categoryItems = ((ListCategoryModel) app.getByKey("categories", rootListId)).getCategoryItems();
            // Each pass writes this category's total into its entry of the root's category
            // items. The row model's own counter is set next.
            for (int j = 0; j < categoryItems.size(); j++) {
                if (categoryItems.get(j).getId().equals(category.getId())) categoryItems.get(j).setCounter(category.getTotalTasks());
            }

            category.setCounter(category.getTotalTasks());
        }

        listAdapter.notifyDataSetChanged();

        // The root list's counter becomes the full sum, since every task is now unchecked.
        ListItemModel item = (ListItemModel) app.getLista().get(rootListIndex).get("model");
        item.setCounter(listCounter);
        TaskListActivity.previousCategoryId = "";


    }

    /**
     * Shows an OK/Cancel dialog and runs the named method only on OK.
     */
    protected void showConfirmModal(int resourceId, final String methodName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setTitle(R.string.confirm);
        builder.setMessage(resourceId);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // getDeclaredMethod looks only at methods declared on the runtime class, and
                    // setAccessible allows a non-public one to be called.
                    Method method = CategoryListActivity.this.getClass().getDeclaredMethod(methodName);
                    method.setAccessible(true);
                    method.invoke(CategoryListActivity.this);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();


    }

    /**
     * Shows a short toast using the base context.
     */
    public void displayMessage(String message) {
        Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
    }
}
