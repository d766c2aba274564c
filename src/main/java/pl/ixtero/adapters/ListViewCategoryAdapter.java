/*
 * Renders the categories of one root list, identified by rootListId, as drag-and-drop rows whose
 * maps hold a ListCategoryItemModel under "model". Every row gets an icon, a title and a counter
 * coloured by completion. Tapping the icon saves the row index in a public static field and opens
 * a menu to rename, copy, duplicate or delete a category. The actions read the tapped model from
 * the static CategoryListActivity.categoryList at that index, so that list must stay in the same
 * order as the displayed rows. Renames go to both that list's model and the category stored in the
 * application under the key "categories".
 */
package pl.ixtero.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.terlici.dragndroplist.DragNDropSimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.ixtero.CategoryListActivity;
import pl.ixtero.R;
import pl.ixtero.ZaplanujPrzeprowadzkeApplication;
import pl.ixtero.models.ListCategoryItemModel;
import pl.ixtero.models.ListCategoryModel;

public class ListViewCategoryAdapter extends DragNDropSimpleAdapter {

    private final ArrayList<ListCategoryItemModel> modelsArrayList;
    private final AppCompatActivity context;
    private final List<Map<String, Object>> rows;
    /**
     * Public and static, so it is shared across instances and visible to other classes; each icon
     * tap overwrites it before the dialogs read it.
     */
    public static int position;
    private ImageView imgView;

    private String editedListName;
    private ZaplanujPrzeprowadzkeApplication app;
    /**
     * Passed to every application call so the change is applied within this root list.
     */
    public String rootListId;

    /**
     * A raw list kept in step with the rows: duplicate passes it to the application, and delete
     * removes the entry at the tapped index.
     */
    public ArrayList listItems;

    public ListViewCategoryAdapter(AppCompatActivity context, List<Map<String, Object>> data, int resource, String[] from, int[] to,
                                   int defaultDropAnimationDuration, ArrayList<ListCategoryItemModel> modelsArrayList, ZaplanujPrzeprowadzkeApplication application,
                                   final String rootListId, final ArrayList listItems) {
        super(context, data, resource, from, to, defaultDropAnimationDuration);
        this.context = context;
        this.modelsArrayList = modelsArrayList;
        this.rows = data;
        this.app = application;
        this.rootListId = rootListId;
        this.listItems = listItems;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null row map yields a null view.
        if (rows.get(index) == null) return null;

        // Unlike the root list adapter there is no group header check, so every non-null row is
        // inflated, and a fresh view is created on each call.
        View rowView = inflater.inflate(R.layout.target_category_item, parent,
                false);

        TextView txtCounter = (TextView) rowView.findViewById(R.id.item_counter);
        imgView = (ImageView) rowView.findViewById(R.id.item_icon);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.item_title);

        ListCategoryItemModel itemModel = (ListCategoryItemModel) rows.get(index)
                .get("model");

        txtTitle.setText(itemModel.getTitle());
        txtCounter.setText(Integer.toString(itemModel.getCounter()));
        imgView.setImageResource(itemModel.getIcon());

        // Same scheme as the root list: counter 2 of 8 gives 100 - 25 = 75, which is green. With
        // no tasks the value stays 0.
        int percentages = 0;
        if (itemModel.getTotalTasks() > 0)
            percentages = 100 - itemModel.getCounter() * 100
                    / itemModel.getTotalTasks();

        // The empty branch is reached only by a zero counter with no tasks, because a zero counter
        // with tasks already scores 100 and is green.
        if (percentages >= 75) {
            txtCounter.setBackgroundResource(R.drawable.rectangle_green);
        } else if (percentages >= 35) {
            txtCounter.setBackgroundResource(R.drawable.rectangle_orange);
        } else if (itemModel.getCounter() == 0) {

        } else {
            txtCounter.setBackgroundResource(R.drawable.rectangle_red);
        }

        // The icon and the title both carry the row index; only the icon gets a click listener
        // here.
        imgView.setTag(index);
        txtTitle.setTag(index);

        imgView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                position = Integer.parseInt(v.getTag().toString());

                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                // The order of items in R.array.category_options must match the which values 0 to
                // 3 below.
                builder.setTitle(R.string.choose_options).setItems(R.array.category_options, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        if (which == 0) {

                            AlertDialog.Builder alert = new AlertDialog.Builder(context);

                            alert.setTitle(R.string.edit_dialog);

                            //Set an EditText view to get user input
                            final EditText input = new EditText(context);
                            input.setInputType(InputType.TYPE_CLASS_TEXT);
                            String currentName = ((ListCategoryItemModel) CategoryListActivity.categoryList.get(position).get("model")).getTitle();
                            input.setText(currentName);
                            alert.setView(input);

                            alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    editedListName = input.getText().toString();
                                    // The model is read again at confirm time, so it is taken from
                                    // position as it stands when OK is pressed.
                                    ListCategoryItemModel itemModel = (ListCategoryItemModel) CategoryListActivity.categoryList.get(position).get("model");
                                    itemModel.setTitle(editedListName);
                                    notifyDataSetChanged();

                                    // The application's stored copy is a separate model found by
                                    // id, so it has to be renamed as well as the one in
                                    // categoryList.
                                    ArrayList<ListCategoryItemModel> categories = ((ListCategoryModel) app.getByKey("categories", rootListId)).getCategoryItems();
                                    for (int i = 0; i < categories.size(); i++) {
                                        // Matches on id with equals and stops at the first match,
                                        // so if ids repeat only the first category is renamed.
                                        if (categories.get(i).getId().equals(itemModel.getId())) {
                                            categories.get(i).setTitle(editedListName);
                                            break;
                                        }
                                    }

                                    // Persists the new name after both in-memory copies have been
                                    // updated.
                                    app.jsonUpdateCategoryName(itemModel.getId(), rootListId, editedListName);

                                    app.dismissInput(input);
                                }
                            });

                            alert.setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            app.dismissInput(input);
                                            dialog.cancel();
                                        }
                                    });

                            alert.show();
                            // Called only after the dialog is shown.
                            app.focusInput(input, ListViewCategoryAdapter.this.context);

                        } else if (which == 1) {

                            ListCategoryItemModel itemModel = (ListCategoryItemModel) CategoryListActivity.categoryList.get(position).get("model");
                            app.copyToClipboard(itemModel.getTitle());

                            displayMessage("Tekst został skopiowany do schowka");

                        } else if (which == 2) {

                            ListCategoryItemModel itemModel = (ListCategoryItemModel) CategoryListActivity.categoryList.get(position).get("model");
                            // The application receives the rows and listItems so it can add the
                            // copy to them; notifyDataSetChanged then shows the new row.
                            app.duplicateCategory(itemModel, rootListId, rows, listItems);
                            notifyDataSetChanged();
                            displayMessage("Kategoria: " + itemModel.getTitle()
                                    + " została zduplikowana");

                        } else if (which == 3) {
                            // This toast appears as soon as Delete is picked, before the user
                            // confirms.
                            displayMessage("usuwanie");

                            AlertDialog.Builder deleteAlert = new AlertDialog.Builder(context);
                            deleteAlert.setMessage(R.string.confirm_delete).setPositiveButton(R.string.confirm,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // The adapter itself is passed to the application,
                                            // which performs the removal for rootListId.
                                            app.removeCategory(ListViewCategoryAdapter.this, rootListId);
                                            // Runs after removeCategory; since position is an int,
                                            // this removes by index rather than by value.
                                            listItems.remove(position);
                                        }
                                    }).setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                        }
                                    });
                            deleteAlert.show();

                        }
                    }
                });
                builder.show();

            }// eof onClick
        });

        return rowView;
    }

    /**
     * Shows a short toast in the hosting activity; used as feedback by the copy, duplicate and
     * delete actions.
     */
    public void displayMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
