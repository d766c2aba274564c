/*
 * Runs the launcher screen. It loads the root lists into the application's shared lists once per
 * process, shows them in a drag-and-drop list, and keeps them hidden behind a password dialog when
 * a password is set. A tap opens CategoryListActivity for that list. A drop or a sort first
 * changes the shared list and then saves the new order through jsonReorderRootLists. One text
 * dialog serves three menu actions: adding a list, importing a file from Downloads and setting the
 * password. The template picker's answer comes back through onActivityResult, and an import clears
 * every shared list and cache and then loads everything again.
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
import android.widget.EditText;
import android.widget.Toast;

import com.terlici.dragndroplist.DragNDropListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.ixtero.adapters.ListViewAdapter;
import pl.ixtero.models.ListCategoryModel;
import pl.ixtero.models.ListItemModel;

/**
 * The launcher screen: the root lists, each with its counter of unchecked tasks.
 */
@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity {
    /**
     * Adapter over app.getLista(). Every change to the shared lists must be followed by
     * notifyDataSetChanged on it, or the rows go stale.
     */
    private ListViewAdapter listAdapter;
    private DragNDropListView listView;
    /**
     * onActivityResult does nothing special with this code: the return from the category screen
     * only gets the adapter refresh at its end.
     */
    private int requestClassCode = 1;
    /**
     * The only request code whose result onActivityResult reads, to import the chosen template.
     */
    private int requestTemplateCode = 3;
    /**
     * Holds all list data shared between the screens. It is set first in onCreate because loading,
     * the adapter and the password check all go through it.
     */
    public ZaplanujPrzeprowadzkeApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        app = (ZaplanujPrzeprowadzkeApplication) getApplication();
        app.forceOptionMenuToShowInActionBar(this);

        // init appends to the app's lists, so it runs once per process.
        if (app.rootListsJson == null) {
            loadLists();
        }

        listView = (DragNDropListView) findViewById(R.id.root_list);
        listView.setChoiceMode(DragNDropListView.CHOICE_MODE_SINGLE);

        // R.id.item_counter is the view where each row shows its count of unchecked tasks. It also
        // serves as the drag handle in the tests.
        listAdapter = new ListViewAdapter(MainActivity.this,
                app.getLista(), R.layout.target_item,
                new String[]{"text"}, new int[]{R.id.text}, R.id.item_counter, app.getListaBackup(), app);

        listView.setDragNDropAdapter(listAdapter);

        listView.setLongClickable(true);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Forwards a long press as a click on the row's icon, so both open the same row
                // options. Returning true consumes the press, so no item click follows it.
                view.findViewById(R.id.item_icon).performClick();
                return true;
            }
        });

        listView.setOnItemDragNDropListener(new DragNDropListView.OnItemDragNDropListener() {
            @Override
            public void onItemDrag(DragNDropListView parent, View view, int position, long id) {
            }

            @Override
            public void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id) {
                // The move is made on the shared list first, so jsonReorderRootLists, which runs
                // next, saves the order that is already on screen.
                app.dragNdrop(startPosition, endPosition, app.getLista(), listAdapter);
                app.jsonReorderRootLists();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row map holds only its ListItemModel under "model". The model's id is the key
                // of that list's ListCategoryModel in the "categories" store.
                ListItemModel model = (ListItemModel) app.getLista().get(position).get("model");
                ListCategoryModel list = (ListCategoryModel) app.getByKey("categories", model.getId());

                // A list of its own: the category screen adds to and removes from it beside the
                // app's list.
                Intent categoryActivity = new Intent(MainActivity.this, CategoryListActivity.class);
                categoryActivity.putParcelableArrayListExtra("categories", new ArrayList<>(list.getCategoryItems()));
                // The category screen gets the id, the position and the name. The name becomes its
                // action bar title.
                categoryActivity.putExtra("rootListId", model.getId());
                categoryActivity.putExtra("rootListIndex", position);
                categoryActivity.putExtra("rootListName", model.getTitle());
                // When that screen returns, onActivityResult refreshes the adapter, so counters
                // changed there show up here.
                startActivityForResult(categoryActivity, requestClassCode);
            }
        });

        // An empty current password means none is set. The lists show at once only in that case.
        if (app.getCurrentPassword().equals("")) {
            showLists();
        } else {
            // The rows stay hidden until askPassword accepts the typed password and calls
            // showLists.
            listView.setVisibility(View.INVISIBLE);
            askPassword();
        }
    }

    /**
     * Loads the lists from the files and makes a row of each.
     */
    private void loadLists() {
        try {
            // A JSONException from the saved files is rethrown unchecked, which ends onCreate.
            // loadLists has no way to carry on after a failed load.
            app.init();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // Rows are appended, never replaced, so the caller must clear getLista() first, as
        // importList does. Each row map holds the same ListItemModel object as getListaBackup(),
        // so a counter set on a backup model shows in its row after notifyDataSetChanged.
        for (int i = 0; i < app.getListaBackup().size(); i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("model", app.getListaBackup().get(i));
            app.getLista().add(listItem);
        }
    }

    private void showLists() {
        listView.setVisibility(View.VISIBLE);

        // The flag is cleared before the hint is posted, so a second call to showLists does not
        // show it again.
        if (app.firstEverLaunch) {
            app.firstEverLaunch = false;
            // Posted, so the rows are laid out when the hint points at the first one.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    // getChildAt(0) is the first row that is laid out. The hint points at that
                    // row's options icon.
                    new TooltipWindow(MainActivity.this).showToolTip(listView.getChildAt(0).findViewById(R.id.item_icon), R.string.tooltip_options);
                }
            });
        }
    }

    private void askPassword() {
        final EditText input = new EditText(this);
        // The typed password is masked.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.password_dialog);
        builder.setView(input);
        // The dialog cannot be cancelled, so the only way past it is the OK button.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                app.dismissInput(input);
                if (app.checkPasswords(input.getText().toString())) {
                    showLists();
                } else {
                    displayMessage(getString(R.string.wrong_password));
                    // A wrong password shows a toast and then opens a fresh dialog by calling
                    // askPassword again. The lists stay hidden until a right answer reaches
                    // showLists.
                    askPassword();
                }
            }
        });
        builder.show();
        // Focus is requested after show(), once the input belongs to a window on screen.
        app.focusInput(input, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        this.getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The three actions share one dialog with one text field. The id is final, so the button
        // listeners can pick their branch from it.
        if (id == R.id.action_add_list || id == R.id.action_import || id == R.id.action_password) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The title is chosen from the id: add list gives create_list_dialog, import gives
            // import_list_dialog, and the password action gives set_password_dialog.
            builder.setTitle(id == R.id.action_add_list ? R.string.create_list_dialog
                    : id == R.id.action_import ? R.string.import_list_dialog : R.string.set_password_dialog);
            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            builder.setView(input);

            // For a new list the positive button is labelled empty_list and creates the list
            // without a template. The neutral button added below offers a template instead.
            builder.setPositiveButton(id == R.id.action_add_list ? R.string.empty_list : R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    app.dismissInput(input);
                    String text = input.getText().toString();
                    if (id == R.id.action_add_list) {
                        // createRootList changes the shared list, so the adapter is refreshed
                        // right after it.
                        app.createRootList(text);
                        listAdapter.notifyDataSetChanged();
                    } else if (id == R.id.action_password) {
                        // An empty password clears it.
                        app.createPassword(text);
                    } else if (!app.fileExistsInDownloads(text)) {
                        // The typed text is taken as a file name in Downloads, for example
                        // "list_moving.json". A name with no such file only shows file_not_found.
                        displayMessage(getString(R.string.file_not_found));
                    } else {
                        // A null name keeps the name written in the imported file.
                        importList(app.readFromDownloadsFile(text), text, null);
                    }
                }
            });

            if (id == R.id.action_add_list) {
                builder.setNeutralButton(R.string.from_template, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        app.dismissInput(input);
                        Intent templateActivity = new Intent(MainActivity.this, TemplateListActivity.class);
                        // The typed name goes to the template picker, which sends its own extras
                        // back to onActivityResult under requestTemplateCode.
                        templateActivity.putExtra("listName", input.getText().toString());
                        startActivityForResult(templateActivity, requestTemplateCode);
                    }
                });
            }

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    app.dismissInput(input);
                    dialog.cancel();
                }
            });

            builder.show();
            app.focusInput(input, this);

        } else if (id == R.id.action_sort) {

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.choose_order_type);
            alert.setItems(R.array.sort_options, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    // The array's index must follow the order of R.array.sort_options, because the
                    // chosen position `which` indexes it directly.
                    String[] sortingTypes = {ZaplanujPrzeprowadzkeApplication.SORTING_TYPE_ASC, ZaplanujPrzeprowadzkeApplication.SORTING_TYPE_DESC,
                            ZaplanujPrzeprowadzkeApplication.SORTING_TYPE_CHEKED, ZaplanujPrzeprowadzkeApplication.SORTING_TYPE_UNCHEKED};
                    app.sortRootLists(sortingTypes[which], listAdapter);
                    // The sort changes only the shared list, so the new order is saved after it.
                    app.jsonReorderRootLists();
                }
            });

            alert.show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a template result with RESULT_OK imports a list. A cancelled pick or any other
        // request falls through to the refresh below.
        if (requestCode == requestTemplateCode && resultCode == RESULT_OK) {
            // e.g. list_help.json names the raw resource list_help
            String filename = data.getStringExtra("selectedListFilename");
            // The raw resource is looked up by name, so the file name without ".json" must match a
            // resource in this package. The name the picker returns replaces the name in the file.
            importList(app.readFromFileRaw(getResources().getIdentifier(filename.replace(".json", ""), "raw", getPackageName())),
                    filename, data.getStringExtra("selectedlistName"));
        }
        // Runs for every returning screen, so counters changed on the category or task screens
        // show up here.
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Imports a list under the id its file name gives, and under a new name unless it is null,
     * then loads all lists again from the files, since the import only writes them.
     */
    private void importList(String json, String filename, String name) {
        try {
            JSONObject list = new JSONObject(json);
            // info.name is overwritten only when a name is given. A null name keeps the one in the
            // file.
            if (name != null) {
                list.getJSONObject("info").put("name", name);
            }
            // A false result means that list is already present. Nothing is reloaded then, and
            // only list_exists is shown.
            if (!app.jsonImportRootList(list, filename, false, true)) {
                displayMessage(getString(R.string.list_exists));
                return;
            }
        } catch (JSONException | RuntimeException e) {
            // jsonImportRootList reports a file without the fields it needs as a RuntimeException
            displayMessage(getString(R.string.wrong_format));
            return;
        }
        // Clears all four shared lists and empties the three caches before loadLists. Because
        // loadLists appends, skipping this would show each existing list twice.
        app.getLista().clear();
        app.getListaBackup().clear();
        app.getCategoryListsArrayList().clear();
        app.getTaskLists().clear();
        app.cache.put(ZaplanujPrzeprowadzkeApplication.LIST_ROOTS, new HashMap());
        app.cache.put(ZaplanujPrzeprowadzkeApplication.LIST_CATEGORIES, new HashMap());
        app.cache.put(ZaplanujPrzeprowadzkeApplication.LIST_TASKS, new HashMap());
        // the category and task screens' rows hold what was loaded before: they build them anew
        CategoryListActivity.previousRootListId = "";
        TaskListActivity.previousCategoryId = "";
        // Reads every file again, including the one the import just wrote.
        loadLists();
        listAdapter.notifyDataSetChanged();
    }

    public void displayMessage(String message) {
        // Short toast, shown on the base context.
        Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
    }
}
