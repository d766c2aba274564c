/*
 * Keeps the app's moving-plan data in memory and in JSON files in private storage. root_lists.json
 * is the index: each entry has a root list's id, name, counter and total_tasks, and the index also
 * holds a password. Each list_<id>.json holds that list's categories and their tasks. init must
 * run first: it fills lista_backup, categoryListsArrayList, taskLists and the cache entries
 * "list_<id>" that the other methods read and edit. Each mutator changes the models and the cached
 * JSON together, then rewrites the files. Helpers for drag-and-drop, sorting, the keyboard and
 * storage serve the list screens.
 */
package pl.ixtero;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.terlici.dragndroplist.DragNDropSimpleAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.ixtero.adapters.ListViewAdapter;
import pl.ixtero.adapters.ListViewCategoryAdapter;
import pl.ixtero.comparators.ListComparatorAsc;
import pl.ixtero.comparators.ListComparatorCounterAsc;
import pl.ixtero.comparators.ListComparatorCounterDesc;
import pl.ixtero.comparators.ListComparatorDesc;
import pl.ixtero.models.ListCategoryItemModel;
import pl.ixtero.models.ListCategoryModel;
import pl.ixtero.models.ListItemModel;
import pl.ixtero.models.ListTaskModel;
import pl.ixtero.models.TaskItemModel;

/**
 * Rozszerza {@link android.app.Application}.
 * <p>
 * Ten obiekt zapewnia dostęp do zmiennych i metod na całej
 * aplikacji.
 */

@SuppressLint("NewApi")
public class ZaplanujPrzeprowadzkeApplication extends Application {

    /**
     * Keys for getByIndex, getByKey and the id maps in cache. getByIndex and getByKey test them
     * with ==, so callers must pass these constants and not a string built at run time.
     */
    public static final String LIST_CATEGORIES = "categories";
    public static final String LIST_TASKS = "tasks";
    public static final String LIST_ROOTS = "roots";

    /**
     * Accepted by sortList, also through ==. CHEKED picks ListComparatorCounterAsc and UNCHEKED
     * picks ListComparatorCounterDesc; any other value makes sortList throw.
     */
    public static final String SORTING_TYPE_ASC = "asc";
    public static final String SORTING_TYPE_DESC = "desc";
    public static final String SORTING_TYPE_CHEKED = "checked";
    public static final String SORTING_TYPE_UNCHEKED = "unchecked";

    // of main view
    private ArrayList<ListItemModel> lista_backup = new ArrayList<ListItemModel>();

    /**
     * Rows of the main list view, each a map holding its ListItemModel under "model". lista_backup
     * holds the same models as a plain list. removeRootList removes rows from both lists by the
     * same position, so the two must stay in the same order, as jsonReorderRootLists and
     * sortRootLists keep them.
     */
    private List<Map<String, Object>> lista = new ArrayList<>();

    /**
     * Returns the live list. getByKey's roots map is a snapshot of it that is built only when
     * missing or empty, so code that adds to this list must drop cache entry LIST_ROOTS, as
     * createRootList and duplicateRootList do.
     */
    public ArrayList<ListItemModel> getListaBackup() {
        return lista_backup;
    }

    /**
     * Returns the live row list that the main view's adapter and dragNdrop work on.
     */
    public List<Map<String, Object>> getLista() {
        return this.lista;
    }

    // of category list
    private ArrayList<ListCategoryModel> categoryListsArrayList = new ArrayList<ListCategoryModel>();

    /**
     * Holds one ListCategoryModel per root list, with the root list's id as its key, carrying that
     * list's category items.
     */
    public ArrayList<ListCategoryModel> getCategoryListsArrayList() {
        return categoryListsArrayList;
    }

    //list of task lists
    private ArrayList<ListTaskModel> taskLists = new ArrayList<ListTaskModel>();

    /**
     * Holds one ListTaskModel per category, with the category's id as its key, carrying that
     * category's task items.
     */
    public ArrayList<ListTaskModel> getTaskLists() {
        return taskLists;
    }

    /**
     * Picks the backing list by type and returns its element at index; for example
     * getByIndex(LIST_TASKS, 0) gives the first ListTaskModel. An unknown type gives null, and an
     * index out of range throws IndexOutOfBoundsException.
     */
    public Object getByIndex(String listType, int index) {
        return listType == LIST_ROOTS ? getListaBackup().get(index) : listType == LIST_CATEGORIES ? getCategoryListsArrayList().get(index) : listType == LIST_TASKS ? getTaskLists().get(index) : null;
    }

    /**
     * Looks up a model by id through an id-to-model map kept in cache under the list type. The map
     * is built from the backing list when it is absent or empty, then reused as it stands. A model
     * added to the list after that stays unseen until the cache entry is removed. An unknown key
     * gives null. With duplicate ids the later model in the list wins.
     */
    public Object getByKey(String listType, String key) {
        if (listType == LIST_ROOTS) {
            // The empty maps placed by the cache initializer count as absent here, so the first
            // lookup of each type builds its map.
            if (!cache.containsKey(LIST_ROOTS) || ((HashMap) cache.get(LIST_ROOTS)).isEmpty()) {
                HashMap rootListshashMap = new HashMap();
                for (int i = 0; i < getListaBackup().size(); i++) {
                    rootListshashMap.put(getListaBackup().get(i).getId(), getListaBackup().get(i));
                }
                cache.put(LIST_ROOTS, rootListshashMap);
           }
            return ((HashMap) cache.get(LIST_ROOTS)).get(key);
      } else if (listType == LIST_CATEGORIES) {
            if (!cache.containsKey(LIST_CATEGORIES) || ((HashMap) cache.get(LIST_CATEGORIES)).isEmpty()) {
                HashMap listshashMap = new HashMap();
                for (int i = 0; i < getCategoryListsArrayList().size(); i++) {
                    listshashMap.put(getCategoryListsArrayList().get(i).getId(),getCategoryListsArrayList().get(i));
                }
                cache.put(LIST_CATEGORIES, listshashMap);
            }
            return ((HashMap) cache.get(LIST_CATEGORIES)).get(key);
        } else if (listType == LIST_TASKS) {
            if (!cache.containsKey(LIST_TASKS) || ((HashMap) cache.get(LIST_TASKS)).isEmpty()) {
                HashMap taskListshashMap = new HashMap();
                for (int i = 0; i < getTaskLists().size(); i++) {
                    taskListshashMap.put(getTaskLists().get(i).getId(), getTaskLists().get(i));
                }
                cache.put(LIST_TASKS, taskListshashMap);
            }
            return ((HashMap) cache.get(LIST_TASKS)).get(key);
        }
        return null;
    }

    /**
     * Holds two kinds of value. The keys "roots", "categories" and "tasks" map to id-to-model maps
     * built by getByKey. Each "list_<id>" key maps to the parsed JSON of that list's file, which
     * is the working copy that mutators edit and write back. Removing one of the three map keys
     * makes the next getByKey rebuild it.
     */
    public HashMap<String, Object> cache = new HashMap<String, Object>() {
        {
            put(LIST_ROOTS, new HashMap());
            put(LIST_CATEGORIES, new HashMap());
            put(LIST_TASKS, new HashMap());
        }
    };

    /**
     * Parsed root_lists.json, with a "lists" array of index entries and a "password" string.
     * Methods edit it in place and rewrite the file; updateRootListCounter replaces it with a
     * freshly read copy.
     */
    public JSONObject rootListsJson;
    /**
     * createTask appends the JSON of each task it makes to this list.
     */
    private ArrayList<JSONObject> newTasks = new ArrayList<>();

    /**
     * Set only through setPremium.
     */
    private boolean premium = false;
    /**
     * Set to true by getRootLists when no root_lists.json exists yet and the files are seeded from
     * raw resources.
     */
    public boolean firstEverLaunch = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Builds the in-memory state from the files. It reads the root index, seeding it on first
     * launch, then loads each listed list_<id>.json. For each list it adds a ListItemModel to
     * lista_backup, caches the parsed JSON, makes one ListCategoryItemModel and one ListTaskModel
     * per category, and adds one ListCategoryModel for the list. lista itself is not filled here.
     */
    public void init() throws JSONException {
        try {
            rootListsJson = new JSONObject(getRootLists());

            // A missing "lists" key throws JSONException, which takes the reset path at the end.
            JSONArray rootsJsonLists = rootListsJson.getJSONArray("lists");
            for (int i = 0; i < rootsJsonLists.length(); i++) {

                String id = rootsJsonLists.getJSONObject(i).getString("id");
                String title = rootsJsonLists.getJSONObject(i).getString("name");
                // getString gives the text form of a JSON number too, so both "3" and 3 parse to
                // 3. This is why files that store counters as numbers still load.
                int counter = Integer.parseInt(rootsJsonLists.getJSONObject(i).getString("counter"));
                int totalTasks = Integer.parseInt(rootsJsonLists.getJSONObject(i).getString("total_tasks"));

                JSONObject thisList;
                try {
                    // readFromFile yields "" when the file can't be opened, and parsing "" throws
                    // the JSONException caught just below.
                    thisList = new JSONObject(readFromFile("list_" + id + ".json"));
                } catch (JSONException e) {
                    // A missing or unreadable list file leaves out that list alone; the root
                    // index and the other lists stay.
                    e.printStackTrace();
                    continue;
                }
                // The root model is added only after its file parses, so every entry in
                // lista_backup gets a ListCategoryModel with the same id further down.
                getListaBackup().add(new ListItemModel(id, title, R.drawable.ic_action_edit, counter, totalTasks));
                cache.put("list_" + id, thisList);

                // A list file must have info.categories; each category has id, name, counter and a
                // tasks array.
                JSONArray listsInThisList = thisList.getJSONObject("info").getJSONArray("categories");
                ArrayList<ListCategoryItemModel> categoryItems = new ArrayList<>();
                for (int j = 0; j < listsInThisList.length(); j++) {
                    String id_in = listsInThisList.getJSONObject(j).getString("id");
                    String title_in = listsInThisList.getJSONObject(j).getString("name");
                    int counter_in = Integer.parseInt(listsInThisList.getJSONObject(j).getString("counter"));

                    JSONArray categoryTasks = listsInThisList.getJSONObject(j).getJSONArray("tasks");

                    // The category's total comes from the length of its tasks array, not from any
                    // stored total_tasks. A category with 4 tasks gets a total of 4.
                    categoryItems.add(new ListCategoryItemModel(id_in, title_in, counter_in, R.drawable.ic_action_edit, categoryTasks.length()));

                    ArrayList<TaskItemModel> taskItems = new ArrayList<>();
                    for (int k = 0; k < categoryTasks.length(); k++) {
                        String id_inner = categoryTasks.getJSONObject(k).getString("id");
                        String title_inner = categoryTasks.getJSONObject(k).getString("name");
                        // "checked" must be a boolean or the string "true" or "false", otherwise a
                        // JSONException is thrown.
                        boolean checked = categoryTasks.getJSONObject(k).getBoolean("checked");
                        // Quantity defaults to 0 and unit to "" when those keys are absent. When
                        // present, quantity is read as text and parsed, so 2.5 or "2.5" both give
                        // 2.5.
                        double quantity = 0;
                        if (categoryTasks.getJSONObject(k).has("quantity")) {
                            quantity = Double.parseDouble(categoryTasks.getJSONObject(k).getString("quantity"));
                        }
                        String unit = "";
                        if (categoryTasks.getJSONObject(k).has("unit")) {
                            unit = categoryTasks.getJSONObject(k).getString("unit");
                        }

                        taskItems.add(new TaskItemModel(id_inner, title_inner, R.drawable.ic_action_edit, checked, quantity, unit));
                    }
                    // Stored under the category id, which is how getByKey(LIST_TASKS, categoryId)
                    // later finds a category's tasks.
                    taskLists.add(new ListTaskModel(id_in, taskItems));
                }
                categoryListsArrayList.add(new ListCategoryModel(id, categoryItems));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure of the root index, or of a list file's content, ends here.
            // Root_lists.json is reset to no lists and an empty password, then the app fails. The
            // message carries the freshly reset content, since it is read after the reset.
            resetRootLists();
            throw new RuntimeException(getRootLists() + " |||||| " + e.toString());
        }
    }

    /**
     * Uses reflection to set ViewConfiguration's hidden static field sHasPermanentMenuKey to
     * false, so the framework treats the device as having no hardware menu key. If the field is
     * absent or can't be accessed, the exception is swallowed and nothing changes.
     */
    public void forceOptionMenuToShowInActionBar(AppCompatActivity context) {
        try {
            ViewConfiguration config = ViewConfiguration.get(context);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }
    }

    /**
     * Overwrites root_lists.json with an empty "lists" array and an empty password. rootListsJson
     * in memory and the existing list_<id>.json files are left as they are.
     */
    private void resetRootLists() {
        try {
            writeToFile("root_lists.json", (new JSONObject()).put("lists", new JSONArray()).put("password", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds an empty root list under a fresh UUID to lista and lista_backup, the category list, the
     * root index, and its own file. The category and roots maps are dropped so the next lookup
     * rebuilds them with every list, the new one included.
     */
    public void createRootList(String title) {
        String new_list_id = UUID.randomUUID().toString();
        HashMap<String, Object> tmpMap = new HashMap<String, Object>();
        // A new list starts with counter and total both 0.
        tmpMap.put("model", new ListItemModel(new_list_id, title, R.drawable.ic_action_edit, 0, 0));
        getLista().add(tmpMap);
        getListaBackup().add((ListItemModel) tmpMap.get("model"));

        ListCategoryModel emptyCategoryModel = new ListCategoryModel(new_list_id, new ArrayList<ListCategoryItemModel>());
        cache.remove(LIST_CATEGORIES);
        getCategoryListsArrayList().add(emptyCategoryModel);

        try {
            // The index entry stores counter and total_tasks as strings, the form init reads back
            // with getString and parseInt.
            rootListsJson.getJSONArray("lists").put((new JSONObject()).put("id", new_list_id).put("name", title).put("counter", "0").put("total_tasks", "0"));
            writeToFile("root_lists.json", rootListsJson);

            // The new list file holds an info object with the name, zero counts and an empty
            // categories array, the layout init expects.
            JSONObject categoiesJson = (new JSONObject()).put("info", (new JSONObject()).put("categories", new JSONArray()).put("name", title).put("counter", 0).put("total_tasks", 0));

            // Cached right away, so methods that edit "list_<id>" work on this list before the
            // next init.
            cache.put("list_" + new_list_id, categoiesJson);

            writeToFile("list_" + new_list_id + ".json", categoiesJson);

            //remove invalid from cache
            cache.remove(LIST_ROOTS);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Renames a root list in its cached JSON and in the first index entry with that id, then
     * rewrites both files. The ListItemModel title is not touched here. The cache must already
     * hold "list_<id>" (set by init, createRootList or duplicateRootList), otherwise the cast
     * result is null and a NullPointerException follows.
     */
    public void jsonUpdateRootListName(String listId, String title) {
        try {
            ((JSONObject) cache.get("list_" + listId)).getJSONObject("info").put("name", title);
            cache.put("list_" + listId, cache.get("list_" + listId));

            JSONArray lists = rootListsJson.getJSONArray("lists");
            for (int i = 0; i < lists.length(); i++) {
                if (((JSONObject) lists.get(i)).get("id").toString().equals(listId)) {
                    ((JSONObject) lists.get(i)).put("name", title);
                    break;
                }
            }
            writeToFile("list_" + listId + ".json", (JSONObject) cache.get("list_" + listId));
            writeToFile("root_lists.json", rootListsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // lets import
    public boolean jsonImportRootList(JSONObject json, String fileName, boolean skipValidation, boolean writeToFile) {
        //checking validation
        String id = fileName.replaceFirst("list_", "").replaceFirst(".json", "");
        // Adds an exported list file to the index. The id comes from the file name, for example
        // "list_abc.json" gives "abc"; replaceFirst takes a regex, and its "." also matches the
        // dot. Unless skipValidation is set, an id already in the index returns false with nothing
        // written. Only files and rootListsJson change: no model or cache entry is made, so the
        // list appears in memory after the next init. A missing info, name, counter or total_tasks
        // ends in a RuntimeException with a fixed message.
        try {
            JSONArray lists = rootListsJson.getJSONArray("lists");
            if (!skipValidation) {
                for (int i = 0; i < lists.length(); i++) {
                    if (id.equals(((JSONObject) lists.get(i)).get("id").toString())) {
                        return false;
                    }
                }
            }
            if (writeToFile) {
                // The stored name always starts with one "list_": both "list_abc.json" and
                // "abc.json" become "list_abc.json".
                writeToFile("list_" + fileName.replaceFirst("list_", ""), json);
            }
            // The counts are copied as strings whatever their JSON type, matching the form the
            // index uses elsewhere.
            lists.put((new JSONObject()).put("id", id).put("name", ((JSONObject) json.get("info")).get("name").toString()).put("counter", ((JSONObject) json.get("info")).get("counter").toString()).put("total_tasks", ((JSONObject) json.get("info")).get("total_tasks").toString()));
            writeToFile("root_lists.json", rootListsJson);

        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException("Z\ufffdy format pliku");
        }

        return true;
    }

    /**
     * Makes a full copy of a root list under a fresh id, named with " - kopia" added. Every
     * category and task in the copy gets a new UUID, in both the models and the JSON, so nothing
     * in the copy shares an id with the original. The counts are taken from the original.
     */
    public void duplicateRootList(ListItemModel listItemModel) {
        String new_list_id = UUID.randomUUID().toString();
        String rootListName = listItemModel.getTitle() + " - kopia";

        HashMap<String, Object> tmpMap = new HashMap<String, Object>();
        tmpMap.put("model", new ListItemModel(new_list_id, rootListName, R.drawable.ic_action_edit, listItemModel.getCounter(), listItemModel.getTotalTasks()));
        getLista().add(tmpMap);
        getListaBackup().add((ListItemModel) tmpMap.get("model"));

        // The original's ListCategoryModel must exist. Each item is rebuilt through
        // ListCategoryItemModel's constructor into a new object, so the ids set below change only
        // the copies.
        ArrayList<ListCategoryItemModel> existingCateogryItemModells = ((ListCategoryModel) getByKey(LIST_CATEGORIES, listItemModel.getId())).getCategoryItems();
        ArrayList<ListCategoryItemModel> newCateogryItemModells = new ArrayList<>();
        for (int i = 0; i < existingCateogryItemModells.size(); i++) {
            newCateogryItemModells.add(new ListCategoryItemModel(existingCateogryItemModells.get(i)));
        }

        ListCategoryModel listCategoryModel = new ListCategoryModel(new_list_id, newCateogryItemModells);

        // This is a new map that shares its values with cache. Only the original list's entry is
        // replaced with a reparsed JSON object just below, so the id rewrites go to that copy. The
        // copy becomes the new list's JSON further down.
        HashMap cacheCopy = new HashMap(cache);
        //read store to json here
        JSONObject categoriesInfoJson = null;
        try {
            // deep copy, so the original list's JSON stays untouched
            cacheCopy.put("list_" + listItemModel.getId(), new JSONObject(cacheCopy.get("list_" + listItemModel.getId()).toString()));
            categoriesInfoJson = (JSONObject) ((JSONObject) cacheCopy.get("list_" + listItemModel.getId())).get("info");

            // Category i in the models is paired with category i in the JSON, and task j with task
            // j. This holds while both were built in the same order, as init, createCategory and
            // jsonReorderCategoryList keep them.
            for (int i = 0; i < listCategoryModel.getCategoryItems().size(); i++) {
                String new_category_id = UUID.randomUUID().toString();

                // update existing category tasks
                ListTaskModel existingTasksListModel = (ListTaskModel) getByKey(LIST_TASKS, listCategoryModel.getCategoryItems().get(i).getId());
                // setId comes after the lookup above, because that lookup needs the copied item's
                // old id to find the original category's tasks.
                listCategoryModel.getCategoryItems().get(i).setId(new_category_id);

                ArrayList<TaskItemModel> newTaskArrayList = new ArrayList<TaskItemModel>();
                ((JSONObject) ((JSONArray) categoriesInfoJson.get("categories")).get(i)).put("id", new_category_id);
                for (int j = 0; j < existingTasksListModel.getTaskItems().size(); j++) {
                    String new_task_id = UUID.randomUUID().toString();
                    TaskItemModel newTaskModel = new TaskItemModel(existingTasksListModel.getTaskItems().get(j));

                    newTaskModel.setId(new_task_id);
                    newTaskArrayList.add(newTaskModel);


                    ((JSONObject) ((JSONArray) ((JSONObject) ((JSONArray) categoriesInfoJson.get("categories")).get(i)).get("tasks")).get(j)).put("id", new_task_id);
                }

                // Added both to the tasks map and to taskLists, so getByKey finds it now and after
                // any rebuild. The getByKey call in this loop guarantees the tasks map is present
                // in cache.
                ListTaskModel newTaskListModel = new ListTaskModel(new_category_id, newTaskArrayList);
                ((HashMap) cache.get(LIST_TASKS)).put(new_category_id, newTaskListModel);
                taskLists.add(newTaskListModel);
            }

            ((HashMap) cache.get(LIST_CATEGORIES)).put(new_list_id, listCategoryModel);
            categoryListsArrayList.add(listCategoryModel);
            // Dropped because lista_backup gained a model that the roots snapshot lacks.
            cache.remove(LIST_ROOTS);

            // Only the copy's info name changes; its counter and total_tasks stay those of the
            // original.
            categoriesInfoJson.put("name", rootListName);

            cache.put("list_" + new_list_id, cacheCopy.get("list_" + listItemModel.getId()));

            // Here the counts go into the index as numbers. init reads them with getString, which
            // accepts either form.
            rootListsJson.getJSONArray("lists").put((new JSONObject()).put("id", new_list_id).put("name", rootListName).put("counter", listItemModel.getCounter()).put("total_tasks", listItemModel.getTotalTasks()));
            writeToFile("root_lists.json", rootListsJson);
            writeToFile("list_" + new_list_id + ".json", (JSONObject) cache.get("list_" + new_list_id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the row order of lista, for example after a drag, and makes lista_backup and the
     * index's lists array follow it. The index entries are rebuilt with only id, name, counter and
     * total_tasks, so any other field an entry had, such as "created", is not kept. The roots map
     * maps ids to the same models and needs no rebuild.
     */
    public void jsonReorderRootLists() {
        try {
            rootListsJson.put("lists", new JSONArray());
            getListaBackup().clear();
            JSONArray newRootListJson = rootListsJson.getJSONArray("lists");
            for (int i = 0; i < getLista().size(); i++) {
                ListItemModel m = ((ListItemModel) getLista().get(i).get("model"));
                getListaBackup().add(m);
                newRootListJson.put((new JSONObject()).put("id", m.getId()).put("name", m.getTitle()).put("counter", m.getCounter()).put("total_tasks", m.getTotalTasks()));
            }
            writeToFile("root_lists.json", rootListsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the given string as the password in root_lists.json. It returns true even when the
     * JSON put fails.
     */
    public boolean createPassword(String password) {
        try {
            rootListsJson.put("password", password);
            writeToFile("root_lists.json", rootListsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Exact, case-sensitive comparison with the stored password. A missing "password" key gives
     * false.
     */
    public boolean checkPasswords(String passwordAttempt) {
        try {
            return rootListsJson.getString("password").equals(passwordAttempt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns "" when the index has no "password" key.
     */
    public String getCurrentPassword() {
        try {
            return rootListsJson.getString("password");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Adds an empty category under a fresh UUID. It goes into the caller's row list and model
     * list, the list's ListCategoryModel, a new ListTaskModel, and the list's JSON file. The root
     * counts are left alone because the new category has no tasks.
     */
    public void createCategory(String title, List<Map<String, Object>> listOfAllCategoryItems, ArrayList<ListCategoryItemModel> listCategoryItemModelListArray, String listId) {
        String new_cateory_id = UUID.randomUUID().toString();
        HashMap<String, Object> tmpMap = new HashMap<String, Object>();
        ListCategoryItemModel newModel = new ListCategoryItemModel(new_cateory_id, title, 0, R.drawable.ic_action_edit, 0);
        tmpMap.put("model", newModel);
        listOfAllCategoryItems.add(tmpMap);
        listCategoryItemModelListArray.add(newModel);

        // The ListCategoryModel for listId must exist. The same model object is added here as in
        // the caller's lists, so a later edit of it shows in all of them.
        ArrayList<ListCategoryItemModel> categoryItems = ((ListCategoryModel) getByKey(LIST_CATEGORIES, listId)).getCategoryItems();
        categoryItems.add((ListCategoryItemModel) tmpMap.get("model"));

        //drop tasks cache
        cache.remove(LIST_TASKS);
        // The tasks map was dropped just above, so the next getByKey rebuilds it from taskLists
        // including this entry.
        taskLists.add(new ListTaskModel(new_cateory_id, new ArrayList<TaskItemModel>()));

        try {
            ((JSONObject) cache.get("list_" + listId)).getJSONObject("info").getJSONArray("categories").put((new JSONObject()).put("id", new_cateory_id).put("name", title).put("counter", 0).put("tasks", new JSONArray()));
            cache.put("list_" + listId, cache.get("list_" + listId));
            writeToFile("list_" + listId + ".json", ((JSONObject) cache.get("list_" + listId)));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Copies one category within the same root list. The copy gets a new id, " - kopia" added to
     * its title, and every task copied under a new id. It is added to the caller's lists, the
     * list's categories, taskLists, the tasks map and the list file, and then the root counts are
     * recomputed.
     */
    public void duplicateCategory(ListCategoryItemModel item, String listId, List<Map<String, Object>> objectList, ArrayList<ListCategoryItemModel> arrayList) {
        String new_category_id = UUID.randomUUID().toString();
        String newCategoryTitle = item.getTitle() + " - kopia";

        HashMap<String, Object> tmpMap = new HashMap<String, Object>();

        // The copy starts with the original's counter and total, so the root counts grow by them.
        ListCategoryItemModel newListCategoryItemModel = new ListCategoryItemModel(new_category_id, newCategoryTitle, item.getCounter(), R.drawable.ic_action_edit, item.getTotalTasks());
        tmpMap.put("model", newListCategoryItemModel);
        objectList.add(tmpMap);
        arrayList.add(newListCategoryItemModel);

        ArrayList<ListCategoryItemModel> existingCateogryItemModells = ((ListCategoryModel) getByKey(LIST_CATEGORIES, listId)).getCategoryItems();
        // This is the list's own category model, so the updateRootListCounter call below already
        // counts the copy.
        existingCateogryItemModells.add((ListCategoryItemModel) tmpMap.get("model"));

        ArrayList<ListCategoryItemModel> newCateogryItemModells = new ArrayList<>();

        newCateogryItemModells.add(new ListCategoryItemModel(item));

        ListCategoryModel listCategoryModel = new ListCategoryModel(listId, newCateogryItemModells);

        // update existing category tasks
        ListTaskModel existingTasksListModel = (ListTaskModel) getByKey(LIST_TASKS, item.getId());
        listCategoryModel.getCategoryItems().get(0).setId(new_category_id);

        ArrayList<TaskItemModel> newTaskArrayList = new ArrayList<TaskItemModel>();

        JSONArray newTaskJsonArray = new JSONArray();
        try {
            // Each task is copied through TaskItemModel's constructor and given a fresh UUID. Its
            // JSON is built from the copy, so the file and the models carry the same ids.
            for (int j = 0; j < existingTasksListModel.getTaskItems().size(); j++) {
                TaskItemModel newTaskModel = new TaskItemModel(existingTasksListModel.getTaskItems().get(j));
                newTaskModel.setId(UUID.randomUUID().toString());
                newTaskArrayList.add(newTaskModel);

                newTaskJsonArray.put((new JSONObject()).put("id", newTaskModel.getId()).put("name", newTaskModel.getTitle()).put("checked", newTaskModel.isChecked()).put("quantity", newTaskModel.getQuantity()).put("unit", newTaskModel.getUnit()));
            }

            // Registered in the tasks map and in taskLists, so getByKey finds it without a
            // rebuild.
            ListTaskModel newTaskListModel = new ListTaskModel(new_category_id, newTaskArrayList);
            ((HashMap) cache.get(LIST_TASKS)).put(new_category_id, newTaskListModel);
            taskLists.add(newTaskListModel);


            ((JSONObject) cache.get("list_" + listId)).getJSONObject("info").getJSONArray("categories").put((new JSONObject()).put("id", new_category_id).put("name", newCategoryTitle).put("counter", item.getCounter()).put("tasks", newTaskJsonArray));

            cache.put("list_" + listId, cache.get("list_" + listId));
            writeToFile("list_" + listId + ".json", (JSONObject) cache.get("list_" + listId));


            // updateRootListCounter recomputes the list's counts from its category models. For
            // example, categories with counters 2 and 3 plus a copy of the 3 give 8.
            ListItemModel rootList = (ListItemModel) getByKey(LIST_ROOTS, listId);
            updateRootListCounter(listId, rootList.getCounter() + item.getCounter(), rootList.getTotalTasks() + item.getTotalTasks());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Sets the name on every JSON category with the matching id and rewrites the list file. The
     * ListCategoryItemModel title is not changed here.
     */
    public void jsonUpdateCategoryName(String categoryId, String listId, String title) {
        try {
            JSONArray categories = ((JSONObject) cache.get("list_" + listId)).getJSONObject("info").getJSONArray("categories");
            JSONObject thisCategory;

            for (int i = 0; i < categories.length(); i++) {
                thisCategory = (JSONObject) categories.get(i);
                if (thisCategory.get("id").toString().equals(categoryId)) {
                    thisCategory.put("name", title);
                }
            }

            cache.put("list_" + listId, cache.get("list_" + listId));
            writeToFile("list_" + listId + ".json", (JSONObject) cache.get("list_" + listId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the first JSON category with the given id and rewrites the list file. The models are
     * not touched here. When no id matches, the file is rewritten unchanged.
     */
    public void jsonRemoveCategory(String categoryId, String listId) {
        try {
            JSONObject jsonList = (JSONObject) cache.get("list_" + listId);
            JSONArray categories = jsonList.getJSONObject("info").getJSONArray("categories");

            for (int i = 0; i < categories.length(); i++) {
                if (((JSONObject) categories.get(i)).get("id").toString().equals(categoryId)) {
                    JSONArray newCategories = jsonRemove(i, categories);
                    jsonList.getJSONObject("info").put("categories", newCategories);
                    break;
                }
            }

            cache.put("list_" + listId, jsonList);
            writeToFile("list_" + listId + ".json", jsonList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the list's JSON categories, and the items of its ListCategoryModel, in the order of
     * the given view rows. The categories map is dropped so getByKey returns the ListCategoryModel
     * from categoryListsArrayList. That object is cleared and refilled in place, so everyone
     * holding it sees the new order. Categories missing from the rows are left out of both. Each
     * category's tasks are written from its ListTaskModel, which must exist.
     */
    public void jsonReorderCategoryList(String listId, List<Map<String, Object>> orderedAllCategoryItemMap) {
        try {
            // categories in json
            ((JSONObject) cache.get("list_" + listId)).getJSONObject("info").put("categories", new JSONArray());
            JSONArray newCategories = (JSONArray) ((JSONObject) cache.get("list_" + listId)).getJSONObject("info").get("categories");

            // drop cache of categories!
            cache.remove(LIST_CATEGORIES);
            ArrayList<ListCategoryItemModel> categoryItems = ((ListCategoryModel) getByKey(LIST_CATEGORIES, listId)).getCategoryItems();
            categoryItems.clear();

            //updating categories in cache
            for (int i = 0; i < orderedAllCategoryItemMap.size(); i++) {
                ListCategoryItemModel markedCategoryItemModel = (ListCategoryItemModel) orderedAllCategoryItemMap.get(i).get("model");
                categoryItems.add(markedCategoryItemModel);

                ArrayList<TaskItemModel> taskItemArraylist = ((ListTaskModel) getByKey(LIST_TASKS, markedCategoryItemModel.getId())).getTaskItems();

                JSONArray newTasks = new JSONArray();
                for (int j = 0; j < taskItemArraylist.size(); j++) {
                    newTasks.put((new JSONObject()).put("id", taskItemArraylist.get(j).getId()).put("name", taskItemArraylist.get(j).getTitle()).put("checked", taskItemArraylist.get(j).isChecked()).put("quantity", taskItemArraylist.get(j).getQuantity()).put("unit", taskItemArraylist.get(j).getUnit()));
                }
                //put back to json
                newCategories.put((new JSONObject()).put("id", markedCategoryItemModel.getId()).put("name", markedCategoryItemModel.getTitle()).put("counter", markedCategoryItemModel.getCounter()).put("tasks", newTasks));
            }

            cache.put("list_" + listId, cache.get("list_" + listId));
            writeToFile("list_" + listId + ".json", (JSONObject) cache.get("list_" + listId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts one category's tasks into the order of the given view rows, in both the JSON and the
     * category's ListTaskModel, then rewrites the list file. Both id maps are dropped first, so
     * the lookups rebuild them from the backing lists. If no category has the id, nothing is
     * written.
     */
    public void jsonReorderTaskList(String listId, String categoryId, List<Map<String, Object>> objectList) {
        try {
            JSONArray categories = (JSONArray) ((JSONObject) cache.get("list_" + listId)).getJSONObject("info").get("categories");

            cache.remove(LIST_CATEGORIES);
            cache.remove(LIST_TASKS);
            // categories, json
            for (int i = 0; i < categories.length(); i++) {
                if (((JSONObject) categories.get(i)).get("id").toString().equals(categoryId)) {
                    JSONArray tasks = new JSONArray();
                    // The category's task model takes the new order too.
                    ArrayList<TaskItemModel> taskItems = ((ListTaskModel) getByKey(LIST_TASKS, categoryId)).getTaskItems();
                    // The ListTaskModel is cleared and refilled in place, so the same object holds
                    // the new order.
                    taskItems.clear();
                    for (int j = 0; j < objectList.size(); j++) {
                        TaskItemModel taskItem = (TaskItemModel) objectList.get(j).get("model");
                        taskItems.add(taskItem);
                        tasks.put((new JSONObject()).put("id", taskItem.getId()).put("name", taskItem.getTitle()).put("checked", taskItem.isChecked()).put("quantity", taskItem.getQuantity()).put("unit", taskItem.getUnit()));
                    }
                    ((JSONObject) categories.get(i)).put("tasks", tasks);

                    cache.put("list_" + listId, cache.get("list_" + listId));
                    writeToFile("list_" + listId + ".json", (JSONObject) cache.get("list_" + listId));
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the task to the view list and the category's task model.
     * Its JSON is only queued in newTasks; the list file is not written here.
     */
    public void createTask(String title, double quantity, String unit, List<Map<String, Object>> taskList, String categoryId, String listId) {
        String new_task_id = UUID.randomUUID().toString();

        HashMap<String, Object> tmpMap = new HashMap<String, Object>();

        // A new task always starts unchecked. The row and the category's task list get the same
        // model object.
        tmpMap.put("model", new TaskItemModel(new_task_id, title, R.drawable.ic_action_edit, false, quantity, unit));
        taskList.add(tmpMap);

        ((ListTaskModel) getByKey(LIST_TASKS, categoryId)).getTaskItems().add((TaskItemModel) tmpMap.get("model"));

        try {
            this.newTasks.add((new JSONObject()).put("id", new_task_id).put("name", title).put("checked", false).put("quantity", quantity).put("unit", unit));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a category's new counter and total, given as counter and totalTasks. It sets them on
     * the category's model and rewrites the category's JSON tasks from TaskListActivity.taskList.
     * Then it writes the counts into the list info and the category JSON, recomputes the root
     * counts, and rewrites the list file.
     */
    public void updateCategoryFile(String categoryId, String listId, int counter, int totalTasks, int prevCouner, int prevTotalTasks) {

        // CATEGORY
        try {
            JSONArray categories = (JSONArray) ((JSONObject) cache.get("list_" + listId)).getJSONObject("info").get("categories");
            JSONObject thisCategory;

            ArrayList<ListCategoryItemModel> categoriesList = ((ListCategoryModel) getByKey(LIST_CATEGORIES, listId)).getCategoryItems();

            for (int i = 0; i < categories.length(); i++) {

                // categories, counters
                for (int j = 0; j < categoriesList.size(); j++) {
                    if (categoriesList.get(j).getId().equals(categoryId)) {
                        categoriesList.get(j).setCounter(counter);
                        categoriesList.get(j).setTotalTasks(totalTasks);

                        break;
                    }
                }

                // categories, json
                thisCategory = (JSONObject) categories.get(i);
                if (thisCategory.get("id").toString().equals(categoryId)) {
                    JSONArray tasks = new JSONArray();
                    // The tasks come from the static rows of TaskListActivity, so this must run
                    // while those rows hold this category's tasks.
                    for (int j = 0; j < TaskListActivity.taskList.size(); j++) {
                        TaskItemModel taskItem = (TaskItemModel) TaskListActivity.taskList.get(j).get("model");
                        tasks.put((new JSONObject()).put("id", taskItem.getId()).put("name", taskItem.getTitle()).put("checked", taskItem.isChecked()).put("quantity", taskItem.getQuantity()).put("unit", taskItem.getUnit()));
                    }
                    thisCategory.put("tasks", tasks);

                    // update root counter
                    updateCategoryCounter(((JSONObject) cache.get("list_" + listId)).getJSONObject("info"), thisCategory, listId, counter, totalTasks, prevCouner, prevTotalTasks);

                    break;
                }
            }

            // update root list counters
            updateRootListCounter(listId, 0, 0);

            cache.put("list_" + listId, cache.get("list_" + listId));
            writeToFile("list_" + listId + ".json", (JSONObject) cache.get("list_" + listId));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Writes counter and totalTasks as strings into the list info, then copies the same values
     * into the category's JSON.
     */
    private String updateCategoryCounter(JSONObject listsInfo, JSONObject thisCategory, String listId, int counter, int totalTasks, int prevCouner, int prevTotalTasks) {
        try {
            listsInfo.put("counter", Integer.toString(counter));
            listsInfo.put("total_tasks", Integer.toString(totalTasks));

            thisCategory.put("counter", listsInfo.get("counter"));
            thisCategory.put("total_tasks", listsInfo.get("total_tasks"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Recomputes a root list's counts by zeroing its model and adding up the counter and total of
     * each of the list's category models. For example, categories at 1/4 and 2/5 give 3 and 9. The
     * sums go into the root_lists.json entry and the cached list info, both as strings, and both
     * files are written.
     */
    private String updateRootListCounter(String listId, int notifierNum, int notifierTotalTasks) {

        ListItemModel rootItemModel = ((ListItemModel) getByKey(LIST_ROOTS, listId));
        rootItemModel.setCounter(0);

        rootItemModel.setTotalTasks(0);
        ArrayList<ListCategoryItemModel> categoryItems = ((ListCategoryModel) getByKey(LIST_CATEGORIES, listId)).getCategoryItems();
        for (int j = 0; j < categoryItems.size(); j++) {
            rootItemModel.setCounter(rootItemModel.getCounter() + categoryItems.get(j).getCounter());
            rootItemModel.setTotalTasks(rootItemModel.getTotalTasks() + categoryItems.get(j).getTotalTasks());
        }


        try {
            // The index is read back from disk here rather than taken from rootListsJson;
            // rootListsJson is replaced with this object at the end, so memory matches what was
            // written.
            JSONObject json = new JSONObject(getRootLists());
            JSONArray categoriesLists = json.getJSONArray("lists");
            for (int i = 0; i < categoriesLists.length(); i++) {
                if (((JSONObject) categoriesLists.get(i)).get("id").toString().equals(listId)) {
                    ((JSONObject) categoriesLists.get(i)).put("counter", Integer.toString(rootItemModel.getCounter()));
                    ((JSONObject) categoriesLists.get(i)).put("total_tasks", Integer.toString(rootItemModel.getTotalTasks()));
                    break;
                }
            }
            writeToFile("root_lists.json", json);
            // The list's own file carries the same counts, which an import of it reads.
            ((JSONObject) cache.get("list_" + listId)).getJSONObject("info").put("counter", Integer.toString(rootItemModel.getCounter())).put("total_tasks", Integer.toString(rootItemModel.getTotalTasks()));
            writeToFile("list_" + listId + ".json", (JSONObject) cache.get("list_" + listId));

            rootListsJson = json;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns the index text. On the first launch no root_lists.json exists yet. In that case it
     * parses the raw root_lists resource and appends an entry for the default list from
     * list_<getDefaultList()>'s info, with a "created" field. It then writes root_lists.json,
     * list_help.json and the default list's file, and sets firstEverLaunch. On failure it logs and
     * returns "", which makes init's parse throw.
     */
    private String getRootLists() {
        String rootListsContent = "";
        if (fileExists("root_lists.json")) {
            rootListsContent = readFromFile("root_lists.json");
        } else {
            try {
                // The stream is opened only to check that the resource exists, then closed; the
                // content is read again through readFromFileRaw.
                InputStream inputStream = getResources().openRawResource(R.raw.root_lists);
                if (inputStream != null) {
                    inputStream.close();
                    JSONObject json = new JSONObject(readFromFileRaw(R.raw.root_lists));
                    System.out.println("initial root list!!!!!!!!!!!!!!!!!!!!! " + json.toString());
                    JSONObject helpJsonList = new JSONObject(readFromFileRaw(getResources().getIdentifier("list_" + getDefaultList(), "raw", getPackageName())));

                    json
                            .getJSONArray("lists")
                            .put(
                                    (new JSONObject())
                                            .put("id", getDefaultList())
                                            .put("name", ((JSONObject) helpJsonList.get("info")).get("name"))
                                            .put("counter", ((JSONObject) helpJsonList.get("info")).get("counter"))
                                            .put("total_tasks", ((JSONObject) helpJsonList.get("info")).get("total_tasks"))
                                            .put("created", "2016-01-01")
                            );
                    System.out.println("AFTER!!!!!!!!!!!!!!!!!!!!! " + json.toString());


                    rootListsContent = json.toString();
                    writeToFile("root_lists.json", new JSONObject(rootListsContent));
                    // list_help.json is written without an index entry, so init doesn't load it as
                    // a list.
                    writeToFile("list_help.json", new JSONObject(readFromFileRaw(R.raw.list_help)));
                    writeToFile("list_" + getDefaultList() + ".json", helpJsonList);

                    firstEverLaunch = true;
                }
            } catch (FileNotFoundException e) {
                Log.e("login activity", "File not found: " + e.toString());
            } catch (IOException e) {
                Log.e("login activity", "Can not read file: " + e.toString());
            } catch (JSONException e) {
                Log.e("login activity", "JSON ERROR: " + e.toString());
            }
        }
        return rootListsContent;
    }

    /**
     * Replaces the whole file in private storage with the JSON text. A blank serialization throws
     * a RuntimeException. An IOException is only logged, so the caller carries on with memory and
     * disk possibly differing.
     */
    private void writeToFile(String filename, JSONObject data) throws JSONException {
        if (data.toString().trim().equals("")) {
            throw new RuntimeException("empty data in writeToFile()");
        }

        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput(filename, Context.MODE_PRIVATE));

            outputStreamWriter.write(data.toString());
            outputStreamWriter.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Deletes the file from the app's files directory. The result of delete is ignored, so a
     * missing file is a no-op.
     */
    private void removeFile(String filename) throws JSONException {
        File dir = getFilesDir();
        File file = new File(dir, filename);
        file.delete();
    }

    /**
     * Reads a private file line by line and joins the lines without separators. JSON treats line
     * breaks as whitespace, so parsing is unaffected. A missing or unreadable file gives "".
     */
    public String readFromFile(String filename) {

        String ret = "";

        try {
            InputStream inputStream = openFileInput(filename);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return ret;
    }

    /**
     * Same as readFromFile, reading a raw resource by id instead.
     */
    public String readFromFileRaw(int id) {
        String ret = "";

        try {
            InputStream inputStream = getResources().openRawResource(id);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return ret;
    }

    /**
     * Copies a private file byte for byte into the public Downloads folder, creating the folder if
     * needed. It returns the target path even when the copy failed, since the IOException is only
     * logged.
     */
    public String saveListToDownloads(String fileName) {
        File downloadsFolder = getDownloadPath();
        downloadsFolder.mkdirs();
        try {

            FileInputStream fis = openFileInput(fileName);

            File downloadFile = new File(downloadsFolder, fileName);
            FileOutputStream fos = new FileOutputStream(downloadFile);

            copyFile(fis, fos);

            fis.close();
            fos.close();
            Log.i("saveData", "Data Saved");
        } catch (IOException e) {
            Log.e("SAVE DATA", "Could not write file " + e.getMessage());
        }

        return downloadsFolder.getAbsolutePath() + "/" + fileName;
    }

    /**
     * Reads a file from the Downloads folder the same way readFromFile reads a private one; a
     * missing file gives "".
     */
    public String readFromDownloadsFile(String filename) {

        String ret = "";

        try {
            File downloadsFolder = getDownloadPath();
            File downloadFile = new File(downloadsFolder, filename);
            InputStream inputStream = new FileInputStream(downloadFile);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return ret;
    }

    public File getDownloadPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes read each time. It
     * doesn't close either stream; the caller does.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * getFileStreamPath points into the same directory that openFileOutput and openFileInput use.
     */
    public boolean fileExists(String filename) {
        File file = getBaseContext().getFileStreamPath(filename);
        return file.exists();
    }

    public boolean fileExistsInDownloads(String filename) {
        File downloadFile = new File(getDownloadPath(), filename);
        return downloadFile.exists();
    }

    /**
     * Rebuilds the rows with the one at start moved to end, then refills objects in place and
     * notifies the adapter. When moving down, reorderPosition is end + 1, because the moved row is
     * put before row reorderPosition of the old order. For example, A,B,C,D moved from 0 to 2
     * gives B,C,A,D. Moved from 3 to 1, it gives A,D,B,C. Moved from 1 to 3, reorderPosition 4
     * equals the size, so B is appended after D: A,C,D,B.
     */
    public void dragNdrop(int start, int end, List<Map<String, Object>> objects, DragNDropSimpleAdapter adapter) {
        List<Map<String, Object>> temp = new ArrayList<>();

        int reorderPosition = end;
        boolean internPosMoved = false;
        for (int i = 0; i < objects.size(); i++) {

            if (end > start && !internPosMoved) {
                reorderPosition++;
                System.out.println("internal: " + reorderPosition);
                System.out.println("endPosition: " + end);
                internPosMoved = true;
            }
            if (start != i) {
                if (reorderPosition == i) {
                    // Each new row map carries only "model"; any other key of the old rows is not
                    // kept.
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("model", objects.get(start).get("model"));
                    temp.add(map);
                }

                Object m = objects.get(i).get("model");
                HashMap<String, Object> map = new HashMap<>();
                map.put("model", m);
                temp.add(map);

                if ((reorderPosition == i + 1) && (reorderPosition == objects.size())) {
                    HashMap<String, Object> map2 = new HashMap<>();
                    map2.put("model", objects.get(start).get("model"));
                    temp.add(map2);
                }
            } else if (reorderPosition == i) {
                // Dropped where it was picked up, the row keeps its place.
                HashMap<String, Object> map = new HashMap<>();
                map.put("model", objects.get(start).get("model"));
                temp.add(map);
            }
        }

        // Only the rows change here. The files follow when jsonReorderRootLists,
        // jsonReorderCategoryList or jsonReorderTaskList is run on them.
        objects.clear();
        objects.addAll(temp);
        adapter.notifyDataSetChanged();
    }

    public void displayMessage(String msg) {
        Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void removeCategory(ListViewCategoryAdapter adapter, String listId) {
        // The row to remove comes from the static ListViewCategoryAdapter.position, so that field
        // must point at the intended row of CategoryListActivity.categoryList.
        ListCategoryItemModel currentCategoryModel = (ListCategoryItemModel) CategoryListActivity.categoryList.get(ListViewCategoryAdapter.position).get("model");
        CategoryListActivity.categoryList.remove(ListViewCategoryAdapter.position);
        adapter.notifyDataSetChanged();

        ArrayList<ListCategoryItemModel> categoryItems = ((ListCategoryModel) getByKey(LIST_CATEGORIES, listId)).getCategoryItems();

        // Removes only the first category model with the removed id.
        for (int i = 0; i < categoryItems.size(); i++) {
            if (categoryItems.get(i).getId().equals(currentCategoryModel.getId())) {
                categoryItems.remove(i);
                break;
            }
        }

        jsonRemoveCategory(currentCategoryModel.getId(), listId);

        // update root counter
        cache.remove("roots");

        // The literal "roots" above equals LIST_ROOTS, and HashMap compares keys with equals, so
        // the roots map was dropped and is rebuilt here.
        ListItemModel rootItem = (ListItemModel) getByKey(LIST_ROOTS, listId);

        // The new counts come from updateRootListCounter's sum over the remaining categories. For
        // example, removing a category with counter 2 from categories at 2 and 3 leaves 3.
        int totalTasks = rootItem.getTotalTasks() - currentCategoryModel.getTotalTasks();
        updateRootListCounter(listId, rootItem.getCounter() - currentCategoryModel.getCounter(), totalTasks);
    }

    /**
     * Deletes a root list's file and its first index entry with that id, rewrites the index, then
     * removes the row at position from lista and lista_backup and drops the cached JSON. Both
     * lists must hold the same order for the same position to be removed from each.
     */
    public void removeRootList(int position, ListViewAdapter adapter) {
        ListItemModel root = (ListItemModel) getLista().get(position).get("model");
        String id = root.getId();
        try {
            removeFile("list_" + id + ".json");
            JSONArray lists = rootListsJson.getJSONArray("lists");
            for (int i = 0; i < lists.length(); i++) {
                if (((JSONObject) lists.get(i)).get("id").toString().equals(id)) {
                    JSONArray newLists = jsonRemove(i, lists);
                    rootListsJson.put("lists", newLists);
                    break;
                }
            }
            writeToFile("root_lists.json", rootListsJson);
            getLista().remove(position);
            getListaBackup().remove(position);
            cache.remove("list_" + id);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void copyToClipboard(String text) {
        final android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip carries plain text under the label "primary".
        final android.content.ClipData clip = android.content.ClipData.newPlainText("primary", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Returns a new array without the object at idx. asList keeps only object entries, so idx
     * matches the array position when the array holds only objects, as the lists and categories
     * arrays do.
     */
    private JSONArray jsonRemove(final int idx, final JSONArray from) {
        final List<JSONObject> objs = asList(from);
        objs.remove(idx);

        final JSONArray ja = new JSONArray();
        for (final JSONObject obj : objs) {
            ja.put(obj);
        }

        return ja;
    }

    /**
     * Copies the array's JSONObject entries into a list; entries that aren't objects are skipped.
     */
    private List<JSONObject> asList(final JSONArray ja) {
        final int len = ja.length();
        final ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
        for (int i = 0; i < len; i++) {
            final JSONObject obj = ja.optJSONObject(i);
            if (obj != null) {
                result.add(obj);
            }
        }
        return result;
    }

    /**
     * On each focus change the keyboard request is posted to the field's queue, so it runs after
     * the current event is done. requestFocus comes after the listener is set, so gaining focus
     * here already shows the keyboard.
     */
    public void focusInput(final EditText input, final Context mainActivity) {
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                input.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                    }
                });

            }
        });

        input.requestFocus();
    }

    public void dismissInput(EditText textInput) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(textInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public boolean isPremium() {
        return premium;
    }

    /**
     * The default list's id, used to build the names of its raw resource and its private file,
     * list_moving.json.
     */
    public String getDefaultList() {
        return "moving";
    }

    /**
     * Sorts lista_backup in place, then rebuilds lista's rows from it so both share one order. The
     * index file is not rewritten here.
     */
    public void sortRootLists(String sortingType, DragNDropSimpleAdapter adapter) {
        sortList(sortingType, getListaBackup());

        List<Map<String, Object>> temp = new ArrayList<>();

        for (int i = 0; i < getListaBackup().size(); i++) {
            final HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("model", getListaBackup().get(i));
            temp.add(map);
        }

        getLista().clear();
        getLista().addAll(temp);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sorts the list passed in (the parameter shadows the field of the same name), then replaces
     * the static rows of CategoryListActivity with it in the sorted order.
     */
    public void sortCategoryLists(String sortingType, ArrayList categoryListsArrayList, DragNDropSimpleAdapter adapter) {
        sortList(sortingType, categoryListsArrayList);
        List<Map<String, Object>> temp = new ArrayList<>();

        for (int i = 0; i < categoryListsArrayList.size(); i++) {
            HashMap<String, Object> newMap = new HashMap<String, Object>();
            newMap.put("model", categoryListsArrayList.get(i));
            temp.add(newMap);
        }

        CategoryListActivity.categoryList.clear();
        CategoryListActivity.categoryList.addAll(temp);
        adapter.notifyDataSetChanged();
    }

    /**
     * The same as sortCategoryLists, filling TaskListActivity's static rows instead.
     */
    public void sortTaskLists(String sortingType, ArrayList categoryListsArrayList, DragNDropSimpleAdapter adapter) {
        sortList(sortingType, categoryListsArrayList);
        List<Map<String, Object>> temp = new ArrayList<>();

        for (int i = 0; i < categoryListsArrayList.size(); i++) {
            HashMap<String, Object> newMap = new HashMap<String, Object>();
            newMap.put("model", categoryListsArrayList.get(i));
            temp.add(newMap);
        }

        TaskListActivity.taskList.clear();
        TaskListActivity.taskList.addAll(temp);
        adapter.notifyDataSetChanged();
    }

    /**
     * Collections.sort is stable, so items that compare equal keep their order. Any sorting type
     * besides the four constants throws a RuntimeException naming it.
     */
    private void sortList(String sortingType, ArrayList objectList) {
        if (sortingType == SORTING_TYPE_ASC) {
            Collections.sort(objectList, new ListComparatorAsc());
        } else if (sortingType == SORTING_TYPE_DESC) {
            Collections.sort(objectList, new ListComparatorDesc());
        } else if (sortingType == SORTING_TYPE_CHEKED) {
            Collections.sort(objectList, new ListComparatorCounterAsc());
        } else if (sortingType == SORTING_TYPE_UNCHEKED) {
            Collections.sort(objectList, new ListComparatorCounterDesc());
        } else {
            throw new RuntimeException("invalid sorting type: " + sortingType);
        }
    }

    // check if network is available
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            // if no network is available networkInfo will be null
            // otherwise check if we are connected
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Divides by the display density and rounds up. For example, 100 px at density 1.5 gives
     * 66.67, rounded up to 67.
     */
    public double convertPxToDp(Activity activity, double px) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        double logicalDensity = metrics.density;
        return Math.ceil(px / logicalDensity);
    }

    public void saveTaskAfterLockOrBackPressed(List<Map<String, Object>> taskList, int counter, int finalPosition, int totalTasks, int goBackKey) {
        System.out.println("on saveTaskAfterLockOrBackPressed triggered!!!!!!!!!!!!!!!!!!!!! ");
        // prev is the new counter minus the row's old one; for example, 5 over 3 gives 2. The row
        // models are read as ListCategoryItemModel, and only memory changes here, no file.
        int prev = counter - ((ListCategoryItemModel) taskList.get(finalPosition).get("model")).getCounter();
        ((ListCategoryItemModel) taskList.get(finalPosition).get("model")).setCounter(counter);
        ((ListCategoryItemModel) taskList.get(finalPosition).get("model")).setTotalTasks(totalTasks);
        if (prev != 0) {
            ListItemModel l = (ListItemModel) getLista().get(goBackKey).get("model");
            l.setCounter(l.getCounter());
        }
    }

    /**
     * Always returns false and leaves premium unchanged.
     */
    public boolean buyPremium(Activity activity) {
        return false;
    }
}
