/*
 * Builds one row per template for a drag-and-drop list: getView reads the TemplateModel stored
 * under "model" in each row map, fills the title, description and icon, and greys the text of
 * disabled templates.
 */
package pl.ixtero.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.terlici.dragndroplist.DragNDropSimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.ixtero.R;
import pl.ixtero.models.TemplateModel;

public class ListViewTemplateAdapter extends DragNDropSimpleAdapter {

	private final Context context;
	private final ArrayList<TemplateModel> modelsArrayList;
	private ImageView imgView;
	/**
	 * Same list the superclass received; getView indexes it by the position the list passes in.
	 */
	private final List<? extends Map<String, ?>> rows;
	private static int position;
	
	public ListViewTemplateAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int dragHandleId, ArrayList<TemplateModel> modelsArrayList){
		super(context, data, resource, from, to, dragHandleId);
		this.context = context;
		this.modelsArrayList = modelsArrayList;
		this.rows = data;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textViewTitle;
		TextView textViewDesc;
		
	    // 1. Create inflater 
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	 
	    // 2. Get rowView from inflater
	 
	    if (rows.get(position) == null)
	        return null;
	    // A fresh row is inflated on each call and convertView is ignored, so no grey colour from
	    // an earlier disabled row carries over to an enabled one.
	    convertView = inflater.inflate(R.layout.target_template_item, parent, false);
	 
	    // 3. Get icon, title & description views from the rowView 
	    TemplateModel model = (TemplateModel) rows.get(position).get("model");
	    textViewTitle = (TextView) convertView.findViewById(R.id.title);
	    textViewDesc = (TextView) convertView.findViewById(R.id.desc);
	    imgView = (ImageView) convertView.findViewById(R.id.icon);
	    
	    // grey out disabled templates
	    if(!model.isEnabled()) {
	    	textViewTitle.setTextColor(Color.GRAY);
	    	textViewDesc.setTextColor(Color.GRAY);
	    }
	    
	    // 4. Set the text for textView 
	    textViewTitle.setText(model.getTitle());
	    textViewDesc.setText(model.getDescription());
	    imgView.setImageResource(model.getIcon());
	 
	    return convertView;
	}

}
