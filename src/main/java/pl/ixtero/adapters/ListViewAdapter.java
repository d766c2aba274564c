/*
 * Renders a drag-and-drop list in which each row map holds a ListItemModel under the key "model".
 * Non-header rows show an icon, a title and a counter coloured by how much of the list is done.
 * Tapping a row's icon saves its index and opens an options dialog to rename, export, copy the
 * title of, duplicate or delete that list. Every action reads its model from app.getLista() at the
 * saved index rather than from this adapter's rows, so the two lists must stay in the same order.
 * Changes go back through the application object, and notifyDataSetChanged redraws the rows.
 */
package pl.ixtero.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import pl.ixtero.R;
import pl.ixtero.ZaplanujPrzeprowadzkeApplication;
import pl.ixtero.models.ListItemModel;

public class ListViewAdapter extends DragNDropSimpleAdapter {

    private final ArrayList<ListItemModel> modelsArrayList;
    private final Context context;
    private final List<? extends Map<String, ?>> rows;
    /**
     * Static, so it is shared by all instances; each icon tap overwrites it, and the dialog
     * callbacks read it only when a button is pressed.
     */
    private static int position;
    /**
     * Keeps the icon of the most recently built row; the tag and click listener after the header
     * check are applied to this field.
     */
    private ImageView imgView;
    private String editedListName;
    private ZaplanujPrzeprowadzkeApplication app;

    public ListViewAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,
                           int defaultDropAnimationDuration, ArrayList<ListItemModel> modelsArrayList, ZaplanujPrzeprowadzkeApplication application) {
        super(context, data, resource, from, to, defaultDropAnimationDuration);
        this.context = context;
        this.modelsArrayList = modelsArrayList;
        this.rows = data;
        this.app = application;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null row map yields a null view instead of a row.
        if (rows.get(index) == null) return null;

        // Only non-header rows inflate a layout; for a group header rowView stays null and is
        // returned as null.
        View rowView = null;

        if (!((ListItemModel) rows.get(index).get("model")).isGroupHeader()) {

            // A new view is inflated on every call; convertView is not reused.
            rowView = inflater.inflate(R.layout.target_item, parent,
                    false);

            ListItemModel itemModel = (ListItemModel) rows.get(index)
                    .get("model");

            TextView txtCounter = (TextView) rowView
                    .findViewById(R.id.item_counter);

            TextView txtTitle = (TextView) rowView.findViewById(R.id.item_title);

            imgView = (ImageView) rowView.findViewById(R.id.item_icon);

            imgView.setImageResource(itemModel.getIcon());

            txtTitle.setText(itemModel.getTitle());
            txtCounter.setText(Integer.toString(itemModel.getCounter()));

            // The counter is compared with totalTasks using integer division: counter 3 of 10
            // gives 100 - 30 = 70, and counter 1 of 4 gives 100 - 25 = 75. With no tasks the value
            // stays 0.
            int percentages = 0;
            if (itemModel.getTotalTasks() > 0)
                percentages = 100 - itemModel.getCounter() * 100
                        / itemModel.getTotalTasks();

            // 75 and above is green and 35 to 74 is orange. When tasks exist, a zero counter gives
            // 100 and is already green, so the empty branch only catches rows with no tasks and a
            // zero counter, which keep the layout's default background. Everything else is red.
            if (percentages >= 75) {
                txtCounter.setBackgroundResource(R.drawable.rectangle_green);
            } else if (percentages >= 35) {
                txtCounter.setBackgroundResource(R.drawable.rectangle_orange);
            } else if (itemModel.getCounter() == 0) {

            } else {
                txtCounter.setBackgroundResource(R.drawable.rectangle_red);
            }

        }

        // The row index travels in the tag so one listener can tell which row was tapped.
        imgView.setTag(index);

        imgView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // Converts the tag back to an int and stores it in the shared static field that
                // the nested dialog callbacks read.
                position = Integer.parseInt(v.getTag().toString());

                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                // The order of items in R.array.root_options must match the which values 0 to 4
                // handled below.
                builder.setTitle(R.string.choose_options).setItems(R.array.root_options, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        if (which == 0) {

                            AlertDialog.Builder alert = new AlertDialog.Builder(context);
                            alert.setTitle(R.string.edit_dialog);

                            //Set an EditText view to get user input
                            final EditText input = new EditText(context);
                            input.setInputType(InputType.TYPE_CLASS_TEXT);
                            // Pre-fills the edit box with the list's current title.
                            String currentName = ((ListItemModel) app.getLista().get(position).get("model")).getTitle();
                            input.setText(currentName);
                            alert.setView(input);

                            alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    editedListName = input.getText().toString();
                                    ListItemModel itemModel = (ListItemModel) app.getLista().get(position).get("model");
                                    // The model is changed in place so the redraw shows the new
                                    // title at once; the new name is then persisted by the model's
                                    // id.
                                    itemModel.setTitle(editedListName);
                                    notifyDataSetChanged();
                                    app.jsonUpdateRootListName(itemModel.getId(), editedListName);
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
                            app.focusInput(input, ListViewAdapter.this.context);

                        } else if (which == 1) {

                            ListItemModel itemModel = (ListItemModel) app.getLista().get(position).get("model");
                            // The export file name is built from the list id; for example, id 7
                            // gives list_7.json.
                            final String filename = "list_" + itemModel.getId() + ".json";
                            // The returned string is shown in the info dialog below. The Copy
                            // button copies the file name, not this text.
                            String data = app.saveListToDownloads(filename);

                            AlertDialog.Builder infoAlert = new AlertDialog.Builder(context);
                            infoAlert.setMessage(R.string.export_list);
                            infoAlert.setNegativeButton(R.string.close,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                        }
                                    }).setPositiveButton(R.string.copy,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                            app.copyToClipboard(filename);
                                            displayMessage(context.getResources()
                                                    .getString(R.string.copied_filename));
                                        }
                                    });

                            final EditText input = new EditText(context);
                            input.setInputType(InputType.TYPE_CLASS_TEXT);
                            // Disabled so the exported text can be read but not edited in the
                            // dialog.
                            input.setEnabled(false);
                            input.setText(data);
                            input.setTextSize(13);
                            input.setLines(5);
                            input.setMinLines(3);
                            input.setSingleLine(false);
                            infoAlert.setView(input);
                            infoAlert.show();
                        } else if (which == 2) {

                            ListItemModel itemModel = (ListItemModel) app.getLista().get(position).get("model");
                            app.copyToClipboard(itemModel.getTitle());

                            // Uses a fixed message rather than a string resource.
                            displayMessage("Tekst został skopiowany do schowka");

                        } else if (which == 3) {

                            ListItemModel itemModel = (ListItemModel) app.getLista().get(position).get("model");
                            // After duplicating, notifyDataSetChanged makes the list redraw.
                            app.duplicateRootList(itemModel);
                            notifyDataSetChanged();
                            displayMessage("Lista: " + itemModel.getTitle()
                                    + " została zduplikowana");

                        } else if (which == 4) {

                            AlertDialog.Builder deleteAlert = new AlertDialog.Builder(context);
                            deleteAlert.setMessage(R.string.confirm_delete).setPositiveButton(R.string.confirm,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Removal runs only after confirmation, and it uses
                                            // whatever index position holds when Confirm is
                                            // pressed.
                                            app.removeRootList(position, ListViewAdapter.this);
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
     * Shows a short toast in the adapter's context; used as feedback by the copy and duplicate
     * actions.
     */
    public void displayMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
