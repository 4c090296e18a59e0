/*
 * Runs the terminal's three inventory data operations from a fixed three-row menu: clearing the
 * local list after a Yes/No prompt, importing the server's list in parts of 100 records, and
 * exporting the local list in parts of 10. Every server call goes to one base address built from
 * the hosting IP and port preferences, with /Count, /GetPartialList, /PostPartialList or /Save
 * appended. Import and export first read /Count on the UI thread, open a horizontal progress
 * dialog sized to a record count, and then page through the records on a worker thread. The worker
 * reports each part to ImportProgressHandler or ExportProgressHandler, which alone update, dismiss
 * and conclude the dialog; a message whose what is 1 signals failure.
 */
package co.branetec.barcodeterminal.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.branetec.barcodeterminal.DBAdapter;
import co.branetec.barcodeterminal.InventoryItem;
import co.branetec.barcodeterminal.R;
import co.branetec.barcodeterminal.TAPreferences;
import co.branetec.barcodeterminal.Utils;

import java.net.SocketException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class DataExchanger extends Activity {
		// Fields
	    private static final Integer[] MenuCaptions = { R.string.btnDataDeleteCaption, R.string.btnDataImportCaption,R.string.btnDataExportCaption};
	 	/**
	 	 * The three menu arrays are indexed by row position and must stay the same length and
	 	 * order: row 0 is delete, row 1 import and row 2 export, matching the branches in
	 	 * onItemClick.
	 	 */
	 	private static final Integer[] MenuComment = { R.string.btnDataDeleteComment, R.string.btnDataImportComment,R.string.btnDataExportComment};
	 	private static final Integer[] MenuPNGs = { R.drawable.data_delete, R.drawable.data_import, R.drawable.data_export };
		private String SERVICE_URI="";
		ListView CommandListView;
		/**
		 * Shared by the click handler, which creates and sizes it, the worker threads, which read
		 * its maximum, and both Handlers, which advance and dismiss it.
		 */
		ProgressDialog dialog;
		/**
		 * Part size for the running import or export; the worker thread shrinks it for the last
		 * part.
		 */
		int increment;
		
	    /** Called when the activity is first created. */
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	    		// Set before super.onCreate so the activity starts in portrait.
	    		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    		super.onCreate(savedInstanceState);
	    		// For HTTP Requests
	    		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
	    		{
	    		    // The /Count requests in the click handler run on the UI thread, so the thread
	    		    // policy is lifted to let Android releases above Gingerbread allow network
	    		    // calls there.
	    		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
	    		            .permitAll().build();
	    		    StrictMode.setThreadPolicy(policy);
	    		}
	    		// UI
		        setContentView(R.layout.data_exchanger);
		        DBAdapter db = new DBAdapter(this);
		        db.open();
		        db.close();
		        // Transfer Values
		        this.SERVICE_URI="http://" + TAPreferences.getHostingIP(this) + ":" + TAPreferences.getHostingPort(this) + "/InventoryList" ;

		        //**** Set up ListView 
		        CommandListView = findViewById(R.id.DataExchangerListView);
		        // Fill items
		        CommandListView.setAdapter(new EfficientAdapter(this));
		        // Set ItemSelected
		        try
				{
					CommandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					 	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					 		// The position is the row index from EfficientAdapter, so 0, 1 and 2
					 		// are delete, import and export.
					 		if (position==0) {
					 			try {
					 				new AlertDialog.Builder(DataExchanger.this)
				 					.setMessage(R.string.msgDeleteAllData)
				 					.setPositiveButton(R.string.txtYes, dialogClickListener)
				 					.setNegativeButton(R.string.txtNo, dialogClickListener)
				 					.show();
					 			}
					 			catch (Exception ex)
					 			{
					 				Log.w("Button1.setOnClickListener", ex.toString());
					 			}
					 		}
					 		if (position==1) {
					 			try {
					 				// get data
					 				DBAdapter db = new DBAdapter(DataExchanger.this);
							        db.open();
							        // Reads the local list only to decide whether an import may
							        // start.
							        ArrayList<InventoryItem> l=db.GetInventoryList("");
							        db.close();
							        // Check if not empty
					        		if ((l.size()>0)&&(l.get(0).Description!="No Items Found")){
					        			// Import is refused while the local list holds items, so
					        			// imported rows are never merged into existing ones.
					        			AlertDialog.Builder MsgBox = new AlertDialog.Builder(DataExchanger.this);
					        			MsgBox.setTitle(R.string.app_name);
					        			MsgBox.setMessage(R.string.msgNotEmpty);
					        			MsgBox.setPositiveButton("Ok", null);  
					                    MsgBox.show();
					                    return;
					        		}
					        		String jsonstringer_as_string = HttpGetValue(SERVICE_URI + "/Count");
			        				// A reply that is not a plain integer throws here and ends the
			        				// click in the catch below, before any dialog opens.
			        				int ServerRecordsCount= Integer.parseInt(jsonstringer_as_string);
			        				Log.w("Get Count", jsonstringer_as_string);
			        				// Import needs at least one server record; export, by
			        				// contrast, refuses only a negative count.
			        				if (ServerRecordsCount <= 0){
							        	Log.w("Dialog Showed", "");
			        					AlertDialog.Builder MsgBox = new AlertDialog.Builder(DataExchanger.this);
					        			MsgBox.setTitle(R.string.app_name);
					        			MsgBox.setMessage(R.string.msgImportNoData);
					        			MsgBox.setPositiveButton("Ok", null);  
					                    MsgBox.show();
					                    return;
							        }
			        				// Start Progress Dialog
					        		increment=100;
					        		// Created on the UI thread before the worker starts, since the
					        		// worker reads its maximum to know when to stop.
					        		dialog = new ProgressDialog(v.getContext());
					        		dialog.setCancelable(true);
					        		dialog.setMessage(getString(R.string.btnDataImportCaption));
					        		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					        		dialog.setProgress(0);
					        		dialog.setMax(ServerRecordsCount);
					        		dialog.show();
					                
					        		new Thread(new Runnable() {
										public void run() {
							        		// The worker uses its own adapter, closed on every
							        		// exit path: normal end, retries exhausted, or
							        		// exception.
							        		DBAdapter db = new DBAdapter(DataExchanger.this);
											try { 
									        db.open();
									        int i=0;
									        // Import part by part until all server records are read
									        while (true){
										        // Up to 50 requests per part; only the
										        // translation-error placeholder from GetPartialList
										        // repeats the request, and any other result is
										        // written and breaks out.
										        for (int attempt=0;attempt < 50;attempt++){
									        		// Get List Part
									        		ArrayList<InventoryItem> MyPartialList = GetPartialList(SERVICE_URI,i, increment);
										        	// One transaction spans all attempts for a part and
										        	// is committed only after that part's rows are
										        	// written.
										        	if (!db.db.inTransaction()){
										        		db.db.beginTransaction();
									        		}
									        		// A one-element list is either the placeholder or a
									        		// real single-record part; only the placeholder's
									        		// description sends it to the retry path.
									        		if (MyPartialList.size()==1){
									        			// Try Again only for translation error
									        			if (MyPartialList.get(0).Description=="Partial Translation Error") {
									        				// On the 50th failed attempt the transaction ends
									        				// without being marked successful, so the part is
									        				// not committed, and message 1 makes the handler
									        				// show the translation error.
									        				if (attempt==49) {
									        					if (db.db.inTransaction()) db.db.endTransaction();
									        					Log.w("Partial Translation Error", "Last Try");
									        					ImportProgressHandler.sendMessage(ImportProgressHandler.obtainMessage(1));
									        					db.close();
									        					return;
									        				}
									        			}
									        			else {
									        				// Single item, write it
									        				for (int i1 = 0; i1 < MyPartialList.size(); i1++) {
											        			db.WriteInventoryItem(MyPartialList.get(i1));
									        				}
									        				// Marking success before endTransaction commits the
									        				// part; without it the writes would be rolled back.
									        				db.db.setTransactionSuccessful();
									        				db.db.endTransaction();
									        				break;
									        			}
									        		}
									        		else {
									        			// Write Partial List
									        			for (int i1 = 0; i1 < MyPartialList.size(); i1++) {
									        				Log.w("Write Inventory inventoryItem Start", MyPartialList.get(i1).Description);
										        			db.WriteInventoryItem(MyPartialList.get(i1));
										        			Log.w("Write Inventory inventoryItem End", MyPartialList.get(i1).Description);
									        			}
									        			db.db.setTransactionSuccessful();
									        			db.db.endTransaction();
									        			break;
									        		}
										        }
									        	// Increment Counter
									        	ImportProgressHandler.sendMessage(ImportProgressHandler.obtainMessage(0, increment, 0));
						        				// If last part
						        				if ((increment+i) >= dialog.getMax()){
						        					// Trims the step so i lands exactly on the maximum:
						        					// with 250 records and parts of 100, parts start at
						        					// 0, 100 and 200, then increment becomes 50 and i
						        					// reaches 250, ending the loop.
						        					increment = dialog.getMax() - i;
						        				}
						        				i=i+increment;
						        				if (i >= dialog.getMax()){
						        					break;
						        				}
									        }
									        db.close();
							        		}
							        		catch (Exception ex){
							        			// Any failure here, including a null part returned
							        			// by GetPartialList, ends an open transaction
							        			// uncommitted and reports message 1.
							        			Log.w("Button1.setOnClickListener.Run()", ex.toString());
							        			// The null check covers an adapter whose open failed
							        			// before db.db was set.
							        			if (db.db != null && db.db.inTransaction()) db.db.endTransaction();
							        			db.close();
							        			ImportProgressHandler.sendMessage(ImportProgressHandler.obtainMessage(1));
							        		}
										}
					                }).start();
					 		 	}
					 			catch (Exception ex)
					 			{
					 				Log.w("Data Terminal Error", ex.toString());
					 			}
					 		}
					 		if (position==2) {
					 			try {	        			
					        		// Check if server empty
					        		String jsonstringer_as_string = HttpGetValue(SERVICE_URI + "/Count");
			        				int ServerRecordsCount= Integer.parseInt(jsonstringer_as_string);
			        				// Export goes ahead with a server count of zero; the count
			        				// only confirms the server answers with a number.
			        				if (ServerRecordsCount < 0){
			        					return;
							        }
			        				// Start Progress Dialog
			        				increment=10;
	        		        		dialog = new ProgressDialog(v.getContext());
	        		        		dialog.setCancelable(true);
	        		        		dialog.setMessage(getString(R.string.btnDataExportCaption));
	        		        		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        		        		dialog.setProgress(0);
	        		        		// Reads the local list on the UI thread only to size the
	        		        		// dialog; the worker reads it again before posting.
	        		        		DBAdapter db1 = new DBAdapter(DataExchanger.this);
							        db1.open();
							        // get export size
							        ArrayList<InventoryItem> list=db1.GetInventoryList("");
							        db1.close();
	        		        		// With an empty list the maximum is 0: the worker posts one
	        		        		// empty part, i stays 0 and ends the loop, and the handler
	        		        		// finishes at once because progress 10 is at least 0.
	        		        		dialog.setMax(list.size());
	        		        		dialog.show();
	        		  				new Thread(new Runnable() {
					                public void run() {
					        			try 
					        			{   
				        					DBAdapter db = new DBAdapter(DataExchanger.this);
									        db.open();
					        				ArrayList<InventoryItem> list=db.GetInventoryList("");
									        db.close();
					        				int i=0;
					        				while (true){
					        					// Parts go out in order from index 0;
					        					// PostPartialList trims the last part itself.
					        					if (!PostPartialList(list, i, increment)) {
					        						// A part that was not sent stops the export before /Save replaces the server's list.
					        						ExportProgressHandler.sendMessage(ExportProgressHandler.obtainMessage(1));
					        						return;
					        					}
					        					ExportProgressHandler.sendMessage(ExportProgressHandler.obtainMessage(0, increment, 0));
						        				// If last part
						        				if ((increment+i) >= list.size()){
						        					increment = list.size() - i;
						        				}
					        					i=i+increment;
					        					if (i >= list.size()) break;
					        				}
					        				// /Save is requested only after every part was posted;
					        				// its reply is not examined.
					        				HttpGetValue(SERVICE_URI + "/Save");
					        			}
					        			catch (Exception ex){
					        				Log.w("btnDataExport.setOnClickListener.Run()", ex.toString());
					                 	}
					                }
					            }).start();				
					 		 	}
					 			catch (Exception ex)
					 			{
					 				Log.w("Data Terminal Error", ex.toString());
					 			}
					 		}
						}	
					});
				}
				catch (Exception ex)
				{
					Log.w("Data Terminal Error", ex.toString());
				}
	    }
	    
	    /**
	     * Sends a JSON GET with a fresh client and returns the reply body as text, or an empty
	     * string after queuing an error dialog; it serves /Count, /Save and GetPartialList.
	     */
	    private String HttpGetValue(String Service_URL) {
	    	HttpClient httpClient = new DefaultHttpClient();
	    	try {
	    		HttpGet httpget = new HttpGet(Service_URL);
		        httpget.setHeader("Accept", "application/json");
	            httpget.setHeader("Content-type", "application/json");
		        HttpResponse httpResponse = httpClient.execute(httpget);
		        HttpEntity resEntity = httpResponse.getEntity();
		        // The body is read into a string before the finally block shuts the connection
		        // manager down, which would make the entity unreadable afterwards.
		        return EntityUtils.toString(resEntity, "UTF-8");
	    	}
	    	catch (SocketException e) {
	    		// A socket failure gets the connection message; any other exception shows its own
	    		// text under the method's name.
	    		final AlertDialog.Builder MsgBox = new AlertDialog.Builder(this);
	        	MsgBox.setTitle(R.string.app_name);
	        	MsgBox.setMessage(R.string.msgCantCreateConnection);
	        	MsgBox.setPositiveButton("Ok", null);
	        	// Import and export call this from their worker threads; a dialog is shown on the UI thread only.
		        runOnUiThread(new Runnable() { public void run() { MsgBox.show(); } });
	        	return "";
	    	}
	        catch (Exception ex) {
	        	final AlertDialog.Builder MsgBox = new AlertDialog.Builder(this);
	        	MsgBox.setTitle("HttpGetValue");
	        	MsgBox.setMessage(ex.toString());
	        	MsgBox.setPositiveButton("Ok", null);
		        runOnUiThread(new Runnable() { public void run() { MsgBox.show(); } });
	        	return "";
	        }
	    	finally {
	    		// Each call owns its client, so its connections are released here on success and
	    		// failure alike.
	    		httpClient.getConnectionManager().shutdown();
	    	}
	    }

	    /**
	     * Returns true once execute completes without throwing; a null list, a start past the end
	     * or any exception returns false, which stops the export.
	     */
	    private boolean PostPartialList(ArrayList<InventoryItem> List, int startIndex, int itemCount) {
	    	try {
	    		if (List==null) return false;
	    		else if (startIndex>List.size()) return false;
	    		// If last part
				if ((itemCount+startIndex) >= List.size()){
					// Clamps the part to the list's end: with 23 items, start 20 and count 10,
					// only items 20 to 22 are sent; a start equal to the size sends an empty
					// array.
					itemCount = List.size() - startIndex;
				}
	    		
        		HttpPost httpost = new HttpPost(SERVICE_URI + "/PostPartialList");
            	httpost.setHeader("Accept", "application/json");
            	httpost.setHeader("Content-type", "application/json; charset=UTF-8");
            	        
        		ArrayList<InventoryItem> MyPartialList = new ArrayList<InventoryItem>();
        		for (int i = startIndex; i < startIndex+itemCount; i++) {
        			MyPartialList.add(List.get(i));
        		}
        		          
                JSONStringer jsonstringer =new JSONStringer();

    	    	// Builds a body of the form
    	    	// {"PartialList":[{"BarCode":...,"Description":...,"Quantity":...,"Price":...},
    	    	// ...]}.
    	    	jsonstringer.object();
				jsonstringer.key("PartialList");
	    		jsonstringer.array();
	    		Log.w("Key Added", "PartialList");
				for (InventoryItem inventoryItem : MyPartialList) {
					jsonstringer.object()
					.key("BarCode")
					.value(inventoryItem.BarCode)
					.key("Description")
					.value(inventoryItem.Description)
					.key("Quantity")
					.value(inventoryItem.Quantity)
					.key("Price")
   					.value(inventoryItem.Price)
					.endObject();
					Log.w("Key Added", "inventoryItem");
				}
				
				jsonstringer.endArray();
				jsonstringer.endObject();
				Log.w("Send List", jsonstringer.toString());
			
	    		// Encoded as UTF-8 to match the charset named in the Content-type header.
	    		StringEntity se = new StringEntity(jsonstringer.toString(),"UTF-8");
	    		Log.w("JsonString", jsonstringer.toString());
	    		httpost.setEntity(se);
	    		HttpClient httpClient = new DefaultHttpClient();
	    		try {
	    			httpClient.execute(httpost);
	    		}
	    		finally {
	    			httpClient.getConnectionManager().shutdown();
	    		}
	        	return true;
        }
        catch (Exception ex) {
        	Log.w("PostInventoryItem", ex.toString());
        	return false;
        }
	    }
	    
	    /**
	     * Fetches one slice of the server list and maps each JSON object to an InventoryItem; the
	     * import loop relies on its three outcomes: a list of items, a one-item placeholder on a
	     * JSON error, or null on any other failure.
	     */
	    private ArrayList<InventoryItem> GetPartialList(String Service_URL, int StartIndex, int ItemCount){
        	try	{
        		// Send HTTP GET Request
        		Log.w("Start GetPartialList", "Start");
	    		// For the third part of an import the address ends in
	    		// /GetPartialList?StartIndex=200&ItemCount=100.
	    		String jsonstringer_as_string = HttpGetValue(Service_URL + "/GetPartialList" + "?StartIndex=" + Integer.toString(StartIndex) + "&ItemCount=" + Integer.toString(ItemCount));
		        // Write answer to log
	    		Log.w("GetPartialList", jsonstringer_as_string);
		        // Read Input Values
	    		JSONArray jsonarray =new JSONArray(jsonstringer_as_string);
		        ArrayList<InventoryItem> ReturnValue = new ArrayList<InventoryItem>();
		        
	    		for (int i=0; i< jsonarray.length(); i++){
		          	JSONObject jsonobject = jsonarray.getJSONObject(i);
			    	InventoryItem inventoryItem = new InventoryItem();
		          	inventoryItem.BarCode = jsonobject.getString("BarCode");
		          	inventoryItem.Description = jsonobject.getString("Description");
		          	// Imported items start at quantity zero; the server's quantity is not read.
		          	inventoryItem.Quantity = Double.parseDouble("0");
		          	// The price is read through getString, so both a numeric and a quoted JSON
		          	// value parse; text that is not a number throws and the method returns null.
		          	inventoryItem.Price = Double.parseDouble(jsonobject.getString("Price"));
		          	ReturnValue.add(inventoryItem);
		        }
	    		Log.w("MyPartialList Return", Integer.toString(ReturnValue.size()));
		        return ReturnValue; 
	    	}
	    	catch (JSONException ex){
	    		// Any reply that is not a JSON array of objects with these keys lands here and
	    		// yields the placeholder that the import loop retries.
	    		Log.w("GetPartialList.JsonException", ex.toString());
	    		ArrayList<InventoryItem> ReturnValue = new ArrayList<InventoryItem>();
	    		InventoryItem inventoryItem = new InventoryItem();
	          	inventoryItem.BarCode = "0000000";
	          	inventoryItem.Description = "Partial Translation Error";
	          	inventoryItem.Quantity = Double.parseDouble("0");
	          	inventoryItem.Price = Double.parseDouble("0");
	          	ReturnValue.add(inventoryItem);
	          	return ReturnValue;
	    	}
	        catch (Exception ex) {
	        	Log.w("GetPartialList", ex.toString());
	        	return null;
	        }
	    }
	
	    /////////////
	    // Handlers
	    /////////////
	    
	    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    // Only Yes clears the local inventory list; No leaves everything untouched.
		    if (which == DialogInterface.BUTTON_POSITIVE) {
		    	DBAdapter db = new DBAdapter(DataExchanger.this);
		        db.open();
		        db.ClearInventoryList();
		        db.close();
		        AlertDialog.Builder MsgBox = new AlertDialog.Builder(DataExchanger.this);
        		MsgBox.setTitle(R.string.app_name);
        		MsgBox.setMessage(R.string.msgInventoryListDeleted);
        		MsgBox.setPositiveButton("Ok", null);  
                MsgBox.show();
		    }
		    }
	    };
		
	    /**
	     * Created during activity construction on the UI thread, so its messages are handled there
	     * and may touch the dialog.
	     */
	    Handler ImportProgressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			    // The part's size comes with the message: the thread changes increment for the last part.
			    dialog.incrementProgressBy(msg.arg1);
			    // Message 1 comes from an exhausted retry or an exception in the worker; its arg1
			    // is 0, so progress is unchanged before the dialog closes.
			    if (msg.what==1){
			    	dialog.dismiss();
        			AlertDialog.Builder MsgBox = new AlertDialog.Builder(DataExchanger.this);
        			MsgBox.setTitle(R.string.app_name);
        			MsgBox.setMessage(R.string.msgTranslationError);
        			MsgBox.setPositiveButton("Ok", null);
                    MsgBox.show();
			    }
			    else {
			    	// Completion is judged by progress reaching the maximum, which the dialog's
			    	// progress bar does not exceed.
			    	if (dialog.getProgress()>=dialog.getMax()){
			    		dialog.dismiss();
            			AlertDialog.Builder MsgBox = new AlertDialog.Builder(DataExchanger.this);
            			MsgBox.setTitle(R.string.app_name);
            			MsgBox.setMessage(R.string.DataImportComplete);
            			MsgBox.setPositiveButton("Ok", null);  
                        MsgBox.show();
			    	}
				}
			}
	    };
	    
	    Handler ExportProgressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message 1 means a part could not be posted; the dialog closes without adding
				// progress.
				if (msg.what==1){
					dialog.dismiss();
					Utils.msgBox(R.string.msgCantCreateConnection, DataExchanger.this);
					return;
				}
				dialog.incrementProgressBy(msg.arg1);
			    if (dialog.getProgress()>=dialog.getMax()){
			    	dialog.dismiss();
        			AlertDialog.Builder MsgBox = new AlertDialog.Builder(DataExchanger.this);
        			MsgBox.setTitle(R.string.app_name);
        			MsgBox.setMessage(R.string.DataExportComplete);
        			MsgBox.setPositiveButton("Ok", null);  
                    MsgBox.show();
			    }
			}
	    };
	    
	    ////////////////////////////////////
	    // Private static Class View Adapter
	    ////////////////////////////////////
	    
	    private static class EfficientAdapter extends BaseAdapter {
	        private LayoutInflater mInflater;
	
	        /**
	         * Serves the three fixed menu rows from the static arrays; getItem and getItemId both
	         * return the row position.
	         */
	        public EfficientAdapter(Context context) {
	            // Cache the LayoutInflate to avoid asking for a new one each time.
	            mInflater = LayoutInflater.from(context);
	        }
	
	        /**
	         * The number of items in the list is determined by the number of menu
	         * captions in our array.
	         *
	         * @see android.widget.ListAdapter#getCount()
	         */
	        public int getCount() {
	            return MenuCaptions.length;
	        }
	
	        /**
	         * Since the data comes from an array, just returning the index is
	         * sufficent to get at the data.
	         *
	         * @see android.widget.ListAdapter#getItem(int)
	         */
	        public Object getItem(int position) {
	            return position;
	        }
	
	        /**
	         * Use the array index as a unique id.
	         *
	         * @see android.widget.ListAdapter#getItemId(int)
	         */
	        public long getItemId(int position) {
	            return position;
	        }
	
	        /**
	         * Make a view to hold each row.
	         *
	         * @see android.widget.ListAdapter#getView(int, android.view.View,
	         *      android.view.ViewGroup)
	         */
	        public View getView(int position, View convertView, ViewGroup parent) {
	    		try  {
		        	// A ViewHolder keeps references to children views to avoid unneccessary calls
		            // to findViewById() on each row.
		            ViewHolder holder;
		    		
		            // When convertView is not null, we can reuse it directly, there is no need
		            // to reinflate it. We only inflate a new View when the convertView supplied
		            // by ListView is null.
		            if (convertView == null) {
		                // Inflated rows keep their ViewHolder in the tag, so recycled rows skip
		                // the findViewById lookups.
		                convertView = mInflater.inflate(R.layout.main_listview, null);
		                
		                // Creates a ViewHolder and store references to the children views
		                // we want to bind data to.
		                holder = new ViewHolder();
		                holder.MenuPng = convertView.findViewById(R.id.ImageView01);
		                holder.txtCaption = convertView.findViewById(R.id.TextView02);
		                holder.txtComment = convertView.findViewById(R.id.txtComment);
		                
		                convertView.setTag(holder);
		            } else {
		                // Get the ViewHolder back to get fast access to the TextViews.
		                holder = (ViewHolder) convertView.getTag();
		            }
		
		            // Bind the data efficiently with the holder.
		            holder.MenuPng.setImageResource(MenuPNGs[position]);
		            holder.txtCaption.setText(MenuCaptions[position]);
		            // Caption and comment are each given the list's width minus the icon's current
		            // width.
		            holder.txtCaption.setWidth(parent.getWidth()-holder.MenuPng.getWidth());

		            holder.txtComment.setText(MenuComment[position]);
		            holder.txtComment.setWidth(parent.getWidth()-holder.MenuPng.getWidth());
	    		}
		        catch (Exception ex){
		        	// A failure while binding is only logged, and the row view is returned as far
		        	// as it was filled.
		        	Log.w("DataExchanger getView", ex.toString());
		        }
	            return convertView;
	        }
	
	        static class ViewHolder {
	            ImageView MenuPng;
	            TextView txtCaption;
	            TextView txtComment;
	        }
	    }
}
