package pl.ixtero.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.terlici.dragndroplist.DragNDropSimpleAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.ixtero.R;
import pl.ixtero.TaskListActivity;
import pl.ixtero.ZaplanujPrzeprowadzkeApplication;
import pl.ixtero.models.ListTaskModel;
import pl.ixtero.models.TaskItemModel;

/**
 * Row adapter for tasks with drag handles and a title filter. The rows shown are held in rows,
 * which the filter replaces. The rows are keyed by their index in TaskListActivity.taskList.
 */
public class ListViewTaskAdapter extends DragNDropSimpleAdapter implements Filterable{

	private final Context context;
	private ImageView imgView;
	private ImageView moveImg;
	private List<? extends Map<String, ?>> rows;
	public static int position;
	private String editedListName;
	private ZaplanujPrzeprowadzkeApplication app;
	private String categoryId;
	private String rootListId;
	public static ArrayList<Boolean> checkBoxState;
	
	private boolean showMoveIcons = true;
	
	@SuppressWarnings("unchecked")
	public ListViewTaskAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int dragHandleId, ZaplanujPrzeprowadzkeApplication app, String rootListId, String categoryId){
		super(context, data, resource, from, to, dragHandleId);
		this.context = context;
		this.rows = data;			
		
		// Static, so it is shared by every instance and reset to all true, one entry per task,
		// whenever an adapter is built. Arrays.asList over a fresh array gives data.size() null
		// slots that fill then overwrites.
		checkBoxState = new ArrayList<Boolean>(Arrays.asList(new Boolean[data.size()])); 
		Collections.fill(checkBoxState, true);
		
		this.app = app;
		this.categoryId = categoryId;
		this.rootListId = rootListId;
	}

	@SuppressWarnings("unchecked")
	public View getView(final int position, View convertView, ViewGroup parent) {
		
	    TextView textViewTitle;
	    TextView textViewQuantity;
	    CheckBox checkBoxView;
	    
	    // A new row is inflated on every call and convertView is never reused. Because of that,
	    // the strike-through and hidden quantity set below never carry over to another task.
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	 
	    if (rows.get(position) == null)
	        return null;

	    int resource = R.layout.target_checkbox_item; 
	    convertView = inflater.inflate(resource, parent, false);
	    moveImg = (ImageView) convertView.findViewById(R.id.item_move);
	    textViewTitle = (TextView) convertView.findViewById(R.id.item_title);
	    imgView = (ImageView) convertView.findViewById(R.id.item_icon);
	    checkBoxView = (CheckBox) convertView.findViewById(R.id.item_checkbox); 
	    textViewQuantity = (TextView) convertView.findViewById(R.id.item_quantity);
	    
	    moveImg.setImageResource(R.drawable.ic_action_import_export);
	    // While showMoveIcons is true the handle is hidden. toggleMoveIcons flips it.
	    if(showMoveIcons) moveImg.setVisibility(View.GONE);
	    else moveImg.setVisibility(View.VISIBLE);
	    
	    TaskItemModel model = (TaskItemModel) rows.get(position).get("model");
	    imgView.setImageResource(model.getIcon());//add image
	    textViewTitle.setText(model.getTitle());//add title
	    checkBoxView.setChecked(model.isChecked());//add checkbox
	    textViewQuantity.setText(context.getResources().getString(R.string.quantity_label) + " " + model.getQuantityString() + " " + model.getUnit());//add quantity
	    
	    // Strikes through both the title and the quantity of completed tasks.
	    if(model.isChecked())//if is already checked
	    {
	    	textViewTitle.setPaintFlags(textViewTitle.getPaintFlags() |Paint.STRIKE_THRU_TEXT_FLAG);//strike the title
	    	textViewQuantity.setPaintFlags(textViewQuantity.getPaintFlags() |Paint.STRIKE_THRU_TEXT_FLAG);//strike the quantity
	    }
	    
	    // A quantity of 0 hides the whole quantity line, label included.
	    if(model.getQuantity() == 0)//if quantity is 0 (just for information) do not display it
	    	textViewQuantity.setVisibility(View.GONE);
	    
	    // find the task's index in the unfiltered data
	    Integer searchPos = 0;
	    boolean match = false;
        for(int i=0;i<TaskListActivity.taskList.size();i++){
        	if((model.getId()).equals(((TaskItemModel) TaskListActivity.taskList.get(i).get("model")).getId()))
        		{ searchPos = i; match = true; break; }
        }
        
        if(!match) Log.e("IxteRo.error", "task no index found: " + model.getTitle());
        
        checkBoxView.setTag(searchPos);//set tag for checkbox
        imgView.setTag(searchPos);//set tag for icon imageView
        textViewTitle.setTag(searchPos);
	    
	    imgView.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(final View v) {
        		
        		// Taken from the icon's tag, so it is an unfiltered index into TaskListActivity.taskList.
        		ListViewTaskAdapter.position = Integer.parseInt(v.getTag().toString());
        		final int pos = ListViewTaskAdapter.position;
        		
        		final AlertDialog.Builder ad = new AlertDialog.Builder(context);
				ad.setTitle(R.string.choose_options)
				.setItems(R.array.task_options, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						//edit task item
						if(which == 0)
						{
							AlertDialog.Builder dialog_template = new AlertDialog.Builder(context);
							dialog_template.setTitle(R.string.edit_dialog);
							LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							
							View dialogView = li.inflate(R.layout.new_task, null);
							dialog_template.setView(dialogView);
							final EditText titleInput = (EditText) dialogView.findViewById(R.id.task_name);
							final EditText quantityInput = (EditText) dialogView.findViewById(R.id.task_quantity);
							final Spinner unitInput = (Spinner) dialogView.findViewById(R.id.task_unit);
							
							
							TaskItemModel model = (TaskItemModel) TaskListActivity.taskList.get(pos).get("model");
							
							titleInput.setText(model.getTitle()); // put task name into edit box
							// Double.toString always shows a decimal part; for example, 2 becomes
							// "2.0".
							quantityInput.setText(Double.toString(model.getQuantity()));//put quantity
							
							// If the unit is not in units_list, the spinner keeps its default
							// selection.
							for(int i = 0; i < context.getResources().getStringArray(R.array.units_list).length; i++)
							{
								if(context.getResources().getStringArray(R.array.units_list)[i].equals(model.getUnit()))
								{
									unitInput.setSelection(i);
									break;
								}
							}

							dialog_template.setView(dialogView);
							
							dialog_template.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
							{	
								public void onClick(DialogInterface dialog, int whichButton)
								{
									
									editedListName = titleInput.getText().toString(); // get edited name
									// A comma is read as the decimal separator; an empty or
									// unreadable quantity counts as none.
									double q;
									try {
										q = Double.parseDouble(quantityInput.getText().toString().replace(',', '.'));
									} catch (NumberFormatException e) {
										q = 0;
									}
									
									String unit = unitInput.getSelectedItem().toString();
									
									((TaskItemModel)TaskListActivity.taskList.get(pos).get("model")).setTitle(editedListName);
									((TaskItemModel)TaskListActivity.taskList.get(pos).get("model")).setQuantity(q);
									((TaskItemModel)TaskListActivity.taskList.get(pos).get("model")).setUnit(unit);
									
									notifyDataSetChanged();
									
									app.dismissInput(titleInput);// hide virtual keyboard							
								}
							});
							
							dialog_template.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton)
								{
									app.dismissInput(titleInput); // hide virtual keyboard
									dialog.cancel();
								} 
							});
							dialog_template.show();
							
							// Called after show() so the dialog's input is already on screen when
							// it is focused.
							app.focusInput(titleInput, context); // focus virtual keyboard and input the text
						}
						else if(which == 1)//copy
						{
							app.copyToClipboard(((TaskItemModel)TaskListActivity.taskList.get(pos).get("model")).getTitle());
							displayMessage("Tekst zosta\u0142 skopiowany do schowka");
						}
						else if(which == 2)//duplicate task
						{
							TaskItemModel taskObject = (TaskItemModel)TaskListActivity.taskList.get(pos).get("model");
							app.createTask(taskObject.getTitle() + " - kopia", taskObject.getQuantity(), taskObject.getUnit(), TaskListActivity.taskList, categoryId, rootListId);
							
							// Appends an entry for the new task so checkBoxState keeps one entry
							// per task.
							notifyDataSetChanged();
							checkBoxState.add(taskObject.isChecked());
							TaskListActivity.unSelectedTasks += 1;
							
							displayMessage("Zadanie: " + taskObject.getTitle() + " zosta\u0142o zduplikowane");
						}
						else if(which == 3)//delete task
						{
							final AlertDialog.Builder ad2 = new AlertDialog.Builder(context);
							ad2.setMessage(R.string.confirm_delete)
							.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									((ListTaskModel)app.getByKey("tasks", categoryId)).getTaskItems().remove(pos);//remove from DB
									// The checked state is read before taskList.remove(pos). After
									// removal, pos would point at the next task.
									if(!((TaskItemModel) TaskListActivity.taskList.get(pos).get("model")).isChecked()) TaskListActivity.unSelectedTasks--;//remove from unselected items
									
									removeTask(pos);//remove from main list
									notifyDataSetChanged();
								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									//ignore
								} 
							});
						
							ad2.show();
						}
					}
				});	
				ad.show();
        	}
       });
	    
	    return convertView;
	}
	
	/**
	 * Takes the task at index out of TaskListActivity.taskList and out of the filtered rows, so it
	 * shows neither now nor when the search text is cleared.
	 */
	public void removeTask(int index)
	{
		Map<String, Object> task = TaskListActivity.taskList.remove(index);
		if(rows != TaskListActivity.taskList) rows.remove(task);
	}

	public void toggleMoveIcons()
	{
		showMoveIcons = !showMoveIcons;
		notifyDataSetChanged();
	}
	
	/**
	 * A new Filter is returned on each call. performFiltering runs off the UI thread, and rows
	 * is swapped only in publishResults, on the UI thread.
	 */
	public Filter getFilter() {//to hook android filter class
        Filter filter = new Filter() {

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            rows = (List<? extends Map<String, ?>>) results.values;   // has the filtered values
            notifyDataSetChanged();  // notifies the data with new filtered values
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {        
            FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
            List<Map<String, Object>> filteredRows = new ArrayList<Map<String, Object>>();
            
            // perform filtering operation

            String filterString = constraint.toString().toLowerCase();
            
            // An empty query shows the category's rows themselves, so later changes to them show.
            if (filterString.length() == 0) {
            	filteredRows = TaskListActivity.taskList;
            }
            else 
            {
            	String filterableString = null;
            	
	            // Searches all of the category's rows, whatever the previous query showed. Matching
	            // ignores case, for example "Kar" matches "karton".
	            for (int i =0;i<TaskListActivity.taskList.size();i++)
	            {
	            	filterableString = ((TaskItemModel) TaskListActivity.taskList.get(i).get("model")).getTitle();
	                if (filterableString.toLowerCase().contains(filterString)) {
	                	HashMap<String, Object> map = new HashMap<String, Object>();
	        			map.put("model", TaskListActivity.taskList.get(i).get("model"));
	        			filteredRows.add(map);
	                }
	            }
            }
            
            results.count = filteredRows.size();
            results.values = filteredRows;
            
            Log.e("VALUES", results.values.toString());

            return results;
        }
    };
    return filter;
    }
	
	@Override
	public int getCount() {
		// Counts the filtered rows, so the ListView shows only what the last filter published.
		return rows.size();
	}
	
	public void displayMessage(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

}
