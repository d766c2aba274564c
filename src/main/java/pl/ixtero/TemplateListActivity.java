/*
 * Offers a fixed set of ready-made task-list templates and returns the chosen one to the calling
 * activity as a file name and a list name. A template is enabled when the app's package matches it
 * or the user is premium, and the first template is always enabled. Choosing a locked template
 * opens an upgrade dialog, and the purchase result comes back through onActivityResult, which then
 * imports the template kept in selectedModel. Leaving by back or up returns a cancelled result.
 */
package pl.ixtero;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.ixtero.adapters.ListViewTemplateAdapter;
import pl.ixtero.models.TemplateModel;

@SuppressLint("NewApi")
public class TemplateListActivity extends AppCompatActivity {

    // init variables
    ListView listView;
    private ListViewTemplateAdapter adapter;
    private ArrayList<TemplateModel> templates;
    private ZaplanujPrzeprowadzkeApplication app;
    private String newListName = "";
    /**
     * Request code checked in onActivityResult; results that arrive with any other code are
     * ignored.
     */
    private int requestClassCodeBillingCode = 1001;
    /**
     * Template tapped last; it is kept so the import that follows a purchase result uses the same
     * template.
     */
    private TemplateModel selectedModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_template_list);

        app = (ZaplanujPrzeprowadzkeApplication) getApplication();

        // set title and show up button
        getSupportActionBar().setTitle( "Gotowe Szablony" );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );

        listView = (ListView) findViewById(R.id.template_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setTextFilterEnabled(true);

        // Name the caller chose for the new list; importList uses the template title instead when
        // it is empty.
        newListName = getIntent().getStringExtra("listName");

        // templates to choose from
        templates = new ArrayList<TemplateModel>() {{
            // The list is built after app is set, because isTemplateAvailable may ask app whether
            // the user is premium. This first entry passes true and is always enabled.
            add(new TemplateModel("Instrukcja", "44 zadań w 10 kategoriach", true, R.drawable.ic_action_about, "list_help.json"));
            add(new TemplateModel("Ciąża Organizer", "70 zadań w 10 kategoriach", isTemplateAvailable("pregnacy"), R.drawable.ic_action_edit, "list_pregnacy.json"));
            add(new TemplateModel("Lista Zakupów", "347 zadań w 33 kategoriach", isTemplateAvailable("shops"), R.drawable.ic_action_edit, "list_shops.json"));
            add(new TemplateModel("Przeprowadzka Mieszkania", "128 zadań w 16 kategoriach", isTemplateAvailable("moving"), R.drawable.ic_action_edit, "list_moving.json"));
            add(new TemplateModel("Sprzątanie Mieszkania", "101 zadań w 12 kategoriach", isTemplateAvailable("cleaning"), R.drawable.ic_action_edit, "list_cleaning.json"));
            add(new TemplateModel("Ślub i Wesele", "102 zadań w 11 kategoriach", isTemplateAvailable("wedding"), R.drawable.ic_action_edit, "list_weeding.json"));
            add(new TemplateModel("Wielkanoc Potrawy", "126 zadań w 12 kategoriach", isTemplateAvailable("easter_meals"), R.drawable.ic_action_edit, "list_easter_meals.json"));
            add(new TemplateModel("Wigilia 12 Potraw", "127 zadań w 12 kategoriach", isTemplateAvailable("christmas_meals"), R.drawable.ic_action_edit, "list_christmas_meals.json"));
        }};

        // prepare items to be displayed
        ArrayList<Map<String,Object>> modelList = new ArrayList<Map<String,Object>>();

        // Rows are built in the same order as templates, so a clicked position indexes templates
        // directly.
        for(int i = 0; i < templates.size(); i++)
        {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("model", templates.get(i));
            modelList.add(item);
        }

        // create adapter
        adapter = new ListViewTemplateAdapter( this, modelList, R.layout.target_template_item, new String[] { "text" }, new int[] { R.id.text }, R.id.item_counter, templates );

        listView.setAdapter( adapter );

        // on click event
        listView.setOnItemClickListener( new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                selectedModel = templates.get(position);

                // locked template; offer an upgrade instead of importing
                if( selectedModel.isEnabled() == false ) {
                    // alert
                    AlertDialog.Builder alert = new AlertDialog.Builder(TemplateListActivity.this);

                    alert.setTitle( R.string.upgrade_needed );
                    alert.setMessage( R.string.upgrade_text );

                    alert.setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            displayMessage( "kupujemy :D" );
                            // When buyPremium returns true nothing more is done here; when it
                            // returns false an error message is shown.
                            if( app.buyPremium(TemplateListActivity.this) == true ) {
                                return;
                            }
                            else {
                                displayMessage( getResources().getString( R.string.premium_error ) );
                            }
                        }
                    });

                    alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });

                    alert.show();
                }
                else {
                    importList( selectedModel );
                }
            } // end of onclick
        }); // end of onItemClick
    } // end of onCreate

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns RESULT_CANCELED with an empty intent, so the caller receives no template.
     */
    @Override
    public void onBackPressed() {
        Intent resultData = new Intent();
        setResult( Activity.RESULT_CANCELED, resultData );
        finish();
    }

    /**
     * No items are inflated; the up button is handled in onOptionsItemSelected.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result imports the template. A cancelled purchase does nothing, and
        // purchase data that can't be parsed as JSON shows an error and leaves the screen open; on
        // success the product id is shown before the import.
        if( requestCode == requestClassCodeBillingCode ) {
            int responseCode = data.getIntExtra( "RESPONSE_CODE", 0 );
            String purchaseData = data.getStringExtra( "INAPP_PURCHASE_DATA" );
            String dataSignature = data.getStringExtra( "INAPP_DATA_SIGNATURE" );

            if( resultCode == Activity.RESULT_OK ) {
                try {
                    JSONObject jo = new JSONObject( purchaseData );
                    String sku = jo.getString( "productId" );
                    displayMessage( "Kupi\ufffde\ufffd: " + sku + ". Gratulacje!" );
                    importList(selectedModel);
                }
                catch (JSONException e) {
                    displayMessage( "B\ufffd\ufffdd z przetworzeniem danych zakupu." );
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A template is free when the running app's package name is the one paired with that template
     * name; in every other case, unknown names included, the result is app.isPremium().
     */
    protected boolean isTemplateAvailable( String name ) {
        if( name.equals("moving") && getPackageName().equals("pl.zaplanujprzeprowadzke") ) {
            return true;
        }
        if( name.equals("wedding") && getPackageName().equals("pl.slubiwesele") ) {
            return true;
        }
        if( name.equals("shops") && getPackageName().equals("pl.divix.listazakupow") ) {
            return true;
        }
        if( name.equals("pregnacy") && getPackageName().equals("pl.divix.ciaza") ) {
            return true;
        }
        if( name.equals("cleaning") && getPackageName().equals("pl.divix.sprzataniemieszkania") ) {
            return true;
        }
        if( name.equals("christmas_meals") && getPackageName().equals("pl.divix.wigilia12potraw") ) {
            return true;
        }
        if( name.equals("easter_meals") && getPackageName().equals("pl.divix.wielkanocpotrawy") ) {
            return true;
        }

        return app.isPremium();
    }

    /**
     * Puts the template's file name and the list name in the result and closes. An empty
     * newListName becomes the template title, so a caller that passed an empty name gets, for
     * example, "Lista Zakupów".
     */
    protected void importList( TemplateModel selectedModel ) {
        Intent resultData = new Intent();
        resultData.putExtra( "selectedListFilename", selectedModel.getFilename() );

        if( "".equals(newListName) ) {
            newListName = selectedModel.getTitle();
        }
        resultData.putExtra( "selectedlistName", newListName );

        setResult( Activity.RESULT_OK, resultData );
        finish();
    }

    public void displayMessage( String message ) {
        Context context = getBaseContext();
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
