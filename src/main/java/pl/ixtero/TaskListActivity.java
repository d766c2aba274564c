/*
 * Shows the tasks of one category as a checkable, filterable list whose rows can be dragged to
 * reorder, and tracks how many tasks are unchecked. onCreate builds the row maps from the
 * category's task models. It then wires the search, click, long-click and drop handlers, which
 * edit those same model objects and also write the adapter's static position and checkBoxState.
 * The row list and the unchecked counter are static, so they outlive the activity between openings
 * of the same category. Each change is handed to the application object, which writes it out on
 * reorder, on back and on pause.
 */
package pl.ixtero;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.terlici.dragndroplist.DragNDropListView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.ixtero.adapters.ListViewTaskAdapter;
import pl.ixtero.models.ListTaskModel;
import pl.ixtero.models.TaskItemModel;

@SuppressLint("NewApi") public class TaskListActivity extends AppCompatActivity {

	// init variables
	public static List<Map<String,Object>> taskList;	
	DragNDropListView listView;
	/**
	 * Number of tasks whose model is not checked. Every handler that checks, unchecks, adds or
	 * selects in bulk keeps it in step, and it is returned to the caller and saved on leaving.
	 */
	public static int unSelectedTasks;
	private String newTaskName = "";
	private ListViewTaskAdapter listAdapter;
	private ZaplanujPrzeprowadzkeApplication app;
	private String categoryId = "";
	private int categoryIndex = 0;
	private String rootListId = "";
	private int rootListIndex = 0;
	/**
	 * Counts taken when the screen opened; they are passed with the current counts to
	 * updateCategoryFile on back and on pause.
	 */
	private int previousTotalTasks = 0;
	private int previousUnselectedTasks = 0;
	private ArrayList<TaskItemModel> listItems;
	/**
	 * Category shown last; onCreate compares it with the new category to decide whether the static
	 * rows can be reused.
	 */
	static String previousCategoryId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_list);

		// initialize variables
		app = (ZaplanujPrzeprowadzkeApplication) getApplication();

		// get info from previous activity
		categoryId = getIntent().getStringExtra("currentCategoryId");
		categoryIndex = getIntent().getIntExtra("currentCategoryIndex", 0);	
		rootListId = getIntent().getStringExtra("currentRootListId");
		rootListIndex = getIntent().getIntExtra("currentRootListIndex", 0);		

		// set title and show up button
		getSupportActionBar().setTitle(getIntent().getStringExtra("currentCategoryName"));
		getSupportActionBar().setDisplayHomeAsUpEnabled( true );

		// collect category json
		ListTaskModel listTaskModel = ((ListTaskModel)app.getByKey("tasks", categoryId));
		// The model's own list; sorting works on it, and its items are the objects put into the
		// rows below, so checking a row changes the model.
		listItems = listTaskModel.getTaskItems();
		
		previousTotalTasks = listItems.size();

		// configure list view
		listView = (DragNDropListView) findViewById(R.id.tasks_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setTextFilterEnabled(true);
		
		//if current category id != previous category id, load new data to list 
		if(!previousCategoryId.equals(categoryId))
		{
			// init array and total tasks unchecked
			taskList = new ArrayList<Map<String,Object>>();
			unSelectedTasks = 0;

			// prepare items to be displayed
			for(int i = 0; i < listItems.size(); i++)
			  {
			    Map<String, Object> item = new HashMap<String, Object>();
			    item.put("model", listItems.get(i));
			    taskList.add(item);
			    
			    if(listItems.get(i).isChecked()==false)
			    {
			    	unSelectedTasks++;
			    }
			  }
		}
		// Taken after the counter is settled, whether it was rebuilt above or reused.
		previousUnselectedTasks = unSelectedTasks;
		// create adapters
		listAdapter = new ListViewTaskAdapter(
		    this, 
		    taskList, 
		    R.layout.target_checkbox_item, 
		    new String[] { "text" }, 
		    new int[] { R.id.text },
		    R.id.item_move,
		    app,
		    rootListId,
		    categoryId
		);
		listView.setDragNDropAdapter(listAdapter);

		// setup text search field
		EditText textSearch = (EditText) findViewById(R.id.searchInput);
	    textSearch.addTextChangedListener(new TextWatcher() {
	    	@Override
	        public void afterTextChanged(Editable etd) {    		
	    	}
	    	@Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {    
              
	    	}
			@Override
			public void onTextChanged(CharSequence text, int start,	int lengthBefore, int lengthAfter) {
				// Filters the adapter on every change with the whole current text.
				listAdapter.getFilter().filter(text);
			}	        
	    });

		// events
		listView.setLongClickable(true);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
										   long id) {

				// A long press is forwarded as a click on the row's icon view, so whatever that
				// icon does on click also runs here; returning true marks the long press as
				// consumed.
				ImageView moveIcon = (ImageView) v.findViewById(R.id.item_icon);
				moveIcon.performClick();

				return true;
			}
		});
		listView.setOnItemDragNDropListener(new DragNDropListView.OnItemDragNDropListener() {

			@Override
			public void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id) {

				// reorder task
				app.dragNdrop(startPosition, endPosition, taskList, listAdapter);
				app.jsonReorderTaskList(rootListId, categoryId, taskList);

			}

			@Override
			public void onItemDrag(DragNDropListView parent, View view, int position,
								   long id) {

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				CheckBox chBox = (CheckBox) v.findViewById(R.id.item_checkbox);
				// Read before performClick toggles the box, so it holds the state the row had
				// before this click.
				boolean checkBoxStatus = chBox.isChecked();
				TextView itemTitle = (TextView) v.findViewById(R.id.item_title);

				TextView itemQuantity = (TextView) v.findViewById(R.id.item_quantity);
				
				chBox.performClick();
				
				// The index is read from the title view's tag rather than from the click position,
				// and it selects the entry in both checkBoxState and taskList.
				ListViewTaskAdapter.position = Integer.parseInt(itemTitle.getTag().toString());

				// A box that was checked is now unchecked, so the strike-through is cleared and
				// the counter rises; otherwise the row is struck through and the counter falls.
				if(checkBoxStatus){
					ListViewTaskAdapter.checkBoxState.set(ListViewTaskAdapter.position, false);
					itemTitle.setPaintFlags(itemTitle.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
					itemQuantity.setPaintFlags(itemQuantity.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
					unSelectedTasks++;
				}else{
					ListViewTaskAdapter.checkBoxState.set(ListViewTaskAdapter.position, true);
					itemTitle.setPaintFlags(itemTitle.getPaintFlags() |
							Paint.STRIKE_THRU_TEXT_FLAG);
					itemQuantity.setPaintFlags(itemQuantity.getPaintFlags() |
							Paint.STRIKE_THRU_TEXT_FLAG);
					unSelectedTasks--;
				}

				TaskItemModel itemModel = (TaskItemModel) taskList.get(ListViewTaskAdapter.position).get("model");
				// The model gets the new state, the opposite of the one read before the click.
				itemModel.setChecked( !checkBoxStatus );
			}

		});
		// Remembered so that the next onCreate for this category reuses taskList.
		previousCategoryId = categoryId;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.task, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_add_task_button) {

			// add new task
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle( R.string.create_task_dialog );

			LayoutInflater li = (LayoutInflater) getBaseContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			View layout = li.inflate(R.layout.new_task, null);     
			alert.setView(layout);

			final EditText input = (EditText) layout.findViewById(R.id.task_name);
			final EditText inputQuantity = (EditText) layout.findViewById(R.id.task_quantity);
			final Spinner inputUnit = (Spinner) layout.findViewById(R.id.task_unit);

			alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					newTaskName = input.getText().toString();
					double quantity = 0;
					String quantityUnit = "";
					// The unit is read only when a quantity was typed and parsed; otherwise the
					// task is created with quantity 0 and an empty unit. For example "1,5" becomes
					// 1.5 with the spinner's selected unit.
					if(!inputQuantity.getText().toString().equals(""))
					{
						// A comma is read as the decimal separator; a quantity that still can't be
						// read counts as none, as an empty one does.
						try {
							quantity = Double.parseDouble(inputQuantity.getText().toString().replace(',', '.'));
							quantityUnit = inputUnit.getSelectedItem().toString();
						} catch (NumberFormatException e) {
							quantity = 0;
						}
					}
					app.createTask(newTaskName, quantity, quantityUnit, taskList, categoryId, rootListId);
					listAdapter.notifyDataSetChanged();
					// The new task starts unchecked, so a false entry is appended to checkBoxState
					// and the counter goes up by one.
					ListViewTaskAdapter.checkBoxState.add(false);
					unSelectedTasks++;
					app.dismissInput(input);
					displayMessage("Zadanie: zosta\u0142o dodane");
				}
			});

			alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					app.dismissInput(input);
					dialog.cancel();
				}
			});

			alert.show();

			// focus input
			app.focusInput(input, this);
		}
		else if (id == R.id.action_select_all) {
			selectAll();
		}
		else if (id == R.id.action_deselect_all) {
			deselectAll();
		}
		else if (id == R.id.action_delete_selected) {
			// The string names the method that showConfirmModal calls by reflection once the user
			// confirms.
			showConfirmModal(R.string.are_you_sure_deleteselected, "deleteSelected" );
		}
		else if ( id == R.id.action_move ) {
			toggleMoveIcons();
		}
		else if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		else if (id == R.id.action_sort) {
			AlertDialog.Builder alert = new AlertDialog.Builder(TaskListActivity.this);
			alert.setTitle( R.string.choose_order_type );

			// The chosen index follows the order of sort_options: 0 asc, 1 desc, 2 checked, 3
			// unchecked; any other index only saves the current order.
			alert.setItems( R.array.sort_options,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if( which == 0 ) {
								app.sortTaskLists("asc", listItems, listAdapter);
							}
							else if( which == 1 ) {
								app.sortTaskLists("desc", listItems, listAdapter);
							}
							else if( which == 2 ) {
								app.sortTaskLists("checked", listItems, listAdapter);
							}
							else if( which == 3 ) {
								app.sortTaskLists("unchecked", listItems, listAdapter);
							}
							// Runs for every choice, saving the order of taskList after the sort.
							app.jsonReorderTaskList(rootListId, categoryId, taskList);
						}
					}); // end of onclick
			alert.show();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Checked count derived from the total and the unchecked counter; for example, 10 rows with 4
	 * unchecked give "6".
	 */
	public String getSelectedTasksCount() {
	    return Integer.toString(taskList.size() - unSelectedTasks);
    }
	
	public int getTasksCount() {
	     return taskList.size();
    }

	/**
	 * Marks every row's model checked and sets the counter to 0 directly instead of counting.
	 */
	public void selectAll()
	{
		TaskItemModel itemModel;
		for(int i = 0; i < taskList.size(); i++)
		{
			itemModel = (TaskItemModel) taskList.get(i).get("model");
			itemModel.setChecked( true );
		}
		unSelectedTasks=0;
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Unchecks every model, so every row counts as unchecked and the counter equals the row count.
	 */
	public void deselectAll()
	{
		TaskItemModel itemModel;
		for(int i = 0; i < taskList.size(); i++)
		{
			itemModel = (TaskItemModel) taskList.get(i).get("model");
			itemModel.setChecked( false );
		}
		unSelectedTasks=taskList.size();
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Deletes every checked task by index from both the rows and the category's model list, which
	 * relies on both lists holding tasks in the same order. Only checked tasks are removed, so the
	 * unchecked counter needs no change.
	 */
	public void deleteSelected()
	{
		ArrayList<Integer> selectedList = new ArrayList<Integer>();
		boolean checked = false;
		TaskItemModel itemModel;
		ListTaskModel listTaskModel = ((ListTaskModel)app.getByKey("tasks", categoryId));
		ArrayList<TaskItemModel> listItems = listTaskModel.getTaskItems();
		
		for(int i = 0; i < taskList.size(); i++)
		{
			itemModel = (TaskItemModel) taskList.get(i).get("model");
			checked = itemModel.isChecked();
			if(checked)
			{
				selectedList.add(i);
			}
		}
		// remove from the end so earlier indexes stay valid
		Collections.reverse(selectedList);
		for(int i = 0; i < selectedList.size(); i++)
		{
			listAdapter.removeTask(selectedList.get(i).intValue());
			// intValue() selects remove(int), which removes by position rather than searching for
			// an equal Integer.
			listItems.remove(selectedList.get(i).intValue());
		}
		listAdapter.notifyDataSetChanged();
	}

	public void toggleMoveIcons()
	{
		listAdapter.toggleMoveIcons();
	}

	/**
	 * Saves the category with its current and starting counts, then returns the category index,
	 * unchecked count and task count to the caller under the keys shown.
	 */
	public void onBackPressed() {
		app.updateCategoryFile(categoryId, rootListId, unSelectedTasks, getTasksCount(), previousTotalTasks, previousUnselectedTasks);
		Intent resultData = new Intent();
		resultData.putExtra( "categoryIndex", categoryIndex );
		resultData.putExtra( "categoryCounter", unSelectedTasks );
		resultData.putExtra( "taksCount", getTasksCount() );
		setResult( Activity.RESULT_OK, resultData );
		finish();
	}
	
	public void onPause(){
		//Write on Screen Lock or Program send to Background
		System.out.println("on Pause!!!!!!!!!!!!!!!!!!!!! ");
		// Saving here also covers leaving through the lock screen or the background; on back it
		// runs a second time, because finish() pauses the activity after the save in
		// onBackPressed.
		app.updateCategoryFile(categoryId, rootListId, unSelectedTasks, getTasksCount(), previousTotalTasks, previousUnselectedTasks);
		app.saveTaskAfterLockOrBackPressed(CategoryListActivity.categoryList, unSelectedTasks, categoryIndex, getTasksCount(), rootListIndex);
		super.onPause();
	}

	public void displayMessage( String message ) {
		Context context = getBaseContext();
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows an OK/cancel dialog. On OK it looks up a no-argument method named methodName declared
	 * on the runtime class and invokes it on this activity. If the name is not found or the method
	 * throws, the error is only printed and the dialog closes.
	 */
	protected void showConfirmModal( int legendId, final String methodName ) {
		// ask for confirmation, then call the named method of this activity
		AlertDialog.Builder confirm = new AlertDialog.Builder(this);

		confirm.setTitle( R.string.confirm );
		confirm.setMessage( legendId );

		confirm.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				try {
					Method method = TaskListActivity.this.getClass().getDeclaredMethod( methodName );
					method.setAccessible( true );
					method.invoke( TaskListActivity.this );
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

		confirm.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.cancel();
			}
		});

		confirm.show();
	}
}
