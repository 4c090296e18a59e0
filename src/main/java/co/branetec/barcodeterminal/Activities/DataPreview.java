package co.branetec.barcodeterminal.Activities;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import co.branetec.barcodeterminal.DBAdapter;
import co.branetec.barcodeterminal.InventoryItem;
import co.branetec.barcodeterminal.R;
import co.branetec.barcodeterminal.TAPreferences;
import co.branetec.barcodeterminal.Utils;

import java.util.ArrayList;

public class DataPreview extends AppCompatActivity {
	ListView lstDataPreview;
	TextView txtFilterCaption;
	TextView txtFilter;
	
	String Query="";
	protected TableLayout layoutFilter;
	private ArrayList<InventoryItem> ListviewContent = new ArrayList<InventoryItem>();
	InventoryItem CurrentItem;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	   	 super.onCreate(savedInstanceState);
	     setContentView(R.layout.data_preview_list);
	     
	     Query="";
	 
	     Intent intent = getIntent();
	     if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
	    	 Query = intent.getStringExtra(SearchManager.QUERY);
	     }
	     lstDataPreview = findViewById(R.id.lstDataPreview);
	     	 
		 DBAdapter db = new DBAdapter(DataPreview.this);
		 db.open();
		 ListviewContent=db.GetInventoryList(Query);
		 db.close();
		 lstDataPreview.setAdapter(new EfficientAdapter(this));

		 txtFilterCaption=findViewById(R.id.txtFilterCaption);
		 txtFilter=findViewById(R.id.txtFilter);
		 layoutFilter=findViewById(R.id.layoutFilter); 
		 if("".equals(Query)){
			 layoutFilter.setVisibility(View.GONE);
		 }
		 else {
			 layoutFilter.setVisibility(View.VISIBLE);
			 txtFilter.setText(Query);
		 }
		 
		 lstDataPreview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
			      // When clicked, open the item card for editing
	  			  	try{
	  			  		Log.w("DataPreview Error", "setOnItemClickListener");
	  			  		Intent myIntent = new Intent(getBaseContext(), RestInputCard.class);
	  			  		CurrentItem=ListviewContent.get(position);
	      				Bundle bundle = new Bundle();
	      				bundle.putSerializable("INVENTORY_ITEM", CurrentItem);
	      				myIntent.putExtras(bundle);
	      				startActivityForResult(myIntent,1);
	  			  	}
					catch (Exception ex)
					{
						Log.w("DataPreview Error", ex.toString());
					}
			    }
			  });
	}
	
	 @Override
     public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==1){
			if(resultCode == RESULT_OK){
				DBAdapter db = new DBAdapter(DataPreview.this);
				try {
					CurrentItem = (InventoryItem)data.getExtras().get("INVENTORY_ITEM");
					// A search match leaves its markup in the list's copy of the barcode; the stored row has none.
					CurrentItem.BarCode = Html.fromHtml(CurrentItem.BarCode).toString();
			        db.open();
			        db.AddQuantity(CurrentItem, TAPreferences.AllowPriceSet(this));
			        // Refill List
			        ListviewContent=db.GetInventoryList(Query);
			        lstDataPreview.setAdapter(new EfficientAdapter(this));
			        
				    db.close();
				}
				catch(Exception ex)
				{
					db.close();
					AlertDialog.Builder MsgBox = new AlertDialog.Builder(this);
					MsgBox.setTitle("onActivityResult");
		        	MsgBox.setMessage(ex.toString());
		        	MsgBox.setPositiveButton("Ok", null);
                    MsgBox.show();
				}
			}
		}
	 }
	 
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 getMenuInflater().inflate(R.menu.o_data_preview, menu);
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		 {
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		 	final MenuItem searchMenu = menu.findItem(R.id.search);
		 	SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenu);
		 	searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		 	searchView.setIconifiedByDefault(false); // Do not iconify the widget; expand it by default
		 }
		 return true;
	 }
	 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 switch (item.getItemId()) {
		 	case R.id.search:
		 		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		 			return super.onOptionsItemSelected(item);
		 		}
		 		else {
		 			onSearchRequested();
		 		}
		 		return true;
		 	default:
		 		return super.onOptionsItemSelected(item);
		 }
	 }
	 
	private class EfficientAdapter extends BaseAdapter {

		 private LayoutInflater mInflater;
		 public EfficientAdapter(Context context) {
			 // Cache the LayoutInflate to avoid asking for a new one each time.
			 mInflater = LayoutInflater.from(context);
		 }
		 
		 // The number of items in the list is determined by the number of
		 // inventory items loaded.
		 public int getCount() {
			 return ListviewContent.size();
		 }
		 
		 // Returning the index is sufficent to get at the data.
		 public Object getItem(int position) {
			 return position;
		 }
		 
		 // Use the array index as a unique id.
		 public long getItemId(int position) {
			 return position;
		 }
		 
		 // Make a view to hold each row.
		 public View getView(int position, View convertView, ViewGroup parent) {

			 // A ViewHolder keeps references to children views to avoid unneccessary calls
			 // to findViewById() on each row.
			 ViewHolder holder;
					 
			 // When convertView is not null, we can reuse it directly, there is no need
			 // to reinflate it. We only inflate a new View when the convertView supplied
			 // by ListView is null.
			 if (convertView == null) {
				 convertView = mInflater.inflate(R.layout.data_preview_item, null);
			    
			     // Creates a ViewHolder and store references to the children views
			     // we want to bind data to.
			     holder = new ViewHolder();
			     holder.txtDescription = convertView.findViewById(R.id.txtDescriptionDataPreview);
			     holder.txtBarCode = convertView.findViewById(R.id.txtBarCodeDataPreview);
			     holder.txtQuantity = convertView.findViewById(R.id.txtQuantityDataPreview);
			     holder.txtPrice = convertView.findViewById(R.id.txtPriceDataPreview);
	
			     convertView.setTag(holder);
			 } else {
				 // Get the ViewHolder back to get fast access to the TextViews.
				 holder = (ViewHolder) convertView.getTag();
			 }
			 
			 // Bind the data efficiently with the holder.
			 holder.txtDescription.setText(Html.fromHtml(ListviewContent.get(position).Description));
			 holder.txtDescription.setWidth(parent.getWidth());
			 
			 holder.txtBarCode.setText(Html.fromHtml(ListviewContent.get(position).BarCode));
			 holder.txtQuantity.setText(Utils.NumberFormat(ListviewContent.get(position).Quantity.doubleValue(),3));
			 holder.txtPrice.setText(Utils.NumberFormat(ListviewContent.get(position).Price.doubleValue(),2));
			 
			 return convertView;
		 }
		 
		 private class ViewHolder {
			 TextView txtDescription;
			 TextView txtBarCode;
			 TextView txtQuantity;
			 TextView txtPrice;
		 }
	 }
}
