/*
 * Keeps inventory rows in a local SQLite database and turns them into InventoryItem objects. The
 * nested helper creates the InventoryItems and Settings tables the first time the database is
 * opened. open() must run before the methods that go through the public db field, and close()
 * releases the helper. Scanned counts build up per bar code through AddQuantity, which reads the
 * first matching row, adds the increment and writes the total back by rowid. GetInventoryList
 * loads every row, filters in Java and marks the matched text with HTML for display.
 */
package co.branetec.barcodeterminal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DBAdapter
{
	
	private static final String DB_NAME = "Inventory";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade rather than onCreate for a database that
	 * already exists.
	 */
	private static final int DB_VERSION = 6;
	
	
	/**
	 * The table has no primary key, so rows are told apart by SQLite's implicit rowid, which
	 * AddQuantity reads and updates by.
	 */
	private static final String CreateInventoryItems = "create table InventoryItems ("
				+"BarCode TEXT"
		    	+",  Description TEXT"
		        + ", Quantity FLOAT"
		        +", Price FLOAT"
				+")";	
	
	private static final String CreateSettings = "create table Settings ("
			+"_id integer primary key autoincrement"
			+", ParameterName TEXT"
			+", ParameterValue TEXT"
			+")";	
	
	/**
	 * Stays null until open() runs; ClearInventoryList, GetInventoryList, ReadInventoryItem and
	 * WriteInventoryItem all use it.
	 */
	public SQLiteDatabase db;
	
	private final Context context; 
 
	private DatabaseHelper DBHelper;
	

	public DBAdapter(Context ctx) 
	{
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper 
	{


		public DatabaseHelper(Context context) 
		{
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			db.execSQL(CreateInventoryItems);
			Log.w("DataBase onCreate CreateInventoryItems",CreateInventoryItems);   
			db.execSQL(CreateSettings);
			Log.w("DataBase onCreate CreateSettings",CreateSettings);   
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			try {
				Log.w("DbOpenHelper.onUpgrade",CreateSettings);
			} catch (Exception e) {
				Log.w("Error DbOpenHelper.onUpgrade", e.toString());  
			} 			

		}
	}    

    

	public DBAdapter open() throws SQLException 
	{
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close() 
	{
		DBHelper.close();
	}
	    
       	    
	public void ClearInventoryList()
	{
		String SQLClear="delete from InventoryItems";
	    db.execSQL(SQLClear);
	}	
	
	/**
	 * Keeps rows whose Description or BarCode contains filter, ignoring case. An empty table
	 * yields one placeholder "No Items Found" item rather than an empty list. Any exception, such
	 * as one from a null filter or a null Description, is logged and null is returned.
	 */
	public ArrayList<InventoryItem> GetInventoryList(String filter)
	{   try
		{  
		   String[] columns = new String[] {"BarCode", "Description", "Quantity", "Price"};  
		   ArrayList<InventoryItem> InventoryItems=new ArrayList<InventoryItem>();
		   Cursor c = db.query("InventoryItems", columns, null, null, null, null, null);
		   if (c.getCount()>0)
			{  
				c.moveToFirst();
				do
				{	 
					InventoryItem InventoryItem =new InventoryItem();
					InventoryItem.BarCode = c.getString(0);
					InventoryItem.Description = c.getString(1);
					InventoryItem.Quantity = Double.parseDouble(c.getString(2));
					InventoryItem.Price = Double.parseDouble(c.getString(3));
					 
					// Description is searched first, and BarCode only when Description has no
					// match. For filter "123" against Description "Milk" and BarCode "A1234", the
					// results are -1 then 1, so the row is kept.
					int FoundLocation = InventoryItem.Description.toLowerCase().indexOf(filter.toLowerCase());
					if (FoundLocation<0){FoundLocation = InventoryItem.BarCode.toLowerCase().indexOf(filter.toLowerCase());} 
					if (FoundLocation>=0)
					{
					   // Both fields get the markup, whichever one matched; FilterHTMLSelection
					   // returns a field unchanged when it has no match. The marked-up BarCode is
					   // for display: DataPreview strips it before AddQuantity looks the row up.
					   InventoryItem.Description=FilterHTMLSelection(InventoryItem.Description, filter);
					   InventoryItem.BarCode=FilterHTMLSelection(InventoryItem.BarCode, filter);
					} 
	     		 
					if (filter=="" || FoundLocation>=0){ InventoryItems.add(InventoryItem);}
				}  while (c.moveToNext());
			}
		    else
		    {
		    	InventoryItem InventoryItem =new InventoryItem();
				InventoryItem.BarCode = "0000000";
				InventoryItem.Description = "No Items Found"; 
				InventoryItem.Quantity = Double.parseDouble("0");
				InventoryItem.Price = Double.parseDouble("0");
				InventoryItems.add(InventoryItem);
		    }
		   c.close();
		   
		   return InventoryItems;
		   
		   }
		catch (Exception ex)
		{
			Log.w("DataTerminal999", ex.toString());
		   	return null;
		}	
   	  
	} 
	
	// Wraps the first case-insensitive match of FilterString in bold/underline HTML tags
	protected String FilterHTMLSelection(String text, String FilterString)
	{
	   if (FilterString==null) return text;
	   if (FilterString.equalsIgnoreCase("")) return text;
	   int Position1 = text.toLowerCase().indexOf(FilterString.toLowerCase());
 	   if (Position1<0) return text;
	   // For text "Apple Juice" and filter "juice", Position1 is 6 and Position2 is 11. Inserting
	   // "<b><u>" (6 characters) moves the match end to 17, giving "Apple <b><u>Juice</u></b>".
	   int Position2 = FilterString.length()+Position1;
	   StringBuffer bfText = new StringBuffer(text);
	   bfText.insert(Position1, "<b><u>");
	   bfText.insert(Position2+6, "</u></b>");
	   return bfText.toString();
		
	} 
	
	public InventoryItem ReadInventoryItem(String BarCode)
	{
		String[] columns = new String[] {"BarCode", "Description", "Quantity", "Price"};  
		InventoryItem InventoryItem=null;
		// LIKE makes % and _ in the bar code act as wildcards and, in SQLite, ignores ASCII case.
		// Only the first matching row is read, and null is returned when nothing matches.
		Cursor c = db.query("InventoryItems", columns, "BarCode like ?", new String[] {String.valueOf(BarCode)}, null, null, null);
		if (c.getCount()>0)
		{   
			c.moveToPosition(0);
			InventoryItem = new InventoryItem();
			InventoryItem.BarCode = c.getString(0);
			InventoryItem.Description = c.getString(1);
			InventoryItem.Quantity = Double.parseDouble(c.getString(2));
			InventoryItem.Price = Double.parseDouble(c.getString(3));
		}
		c.close();
		return InventoryItem;
	}
	
	/**
	 * Price must be non-null because it is unboxed. The row always starts at quantity 0, whatever
	 * the item carries; in this class only AddQuantity raises it.
	 */
	public void WriteInventoryItem(InventoryItem _InventoryItem)
	{
	     ContentValues cv = new ContentValues();
	     cv.put("BarCode", _InventoryItem.BarCode);
	     cv.put("Description", _InventoryItem.Description);
	     cv.put("Quantity", "0");
	     cv.put("Price", Double.toString(_InventoryItem.Price.doubleValue()));
	     db.insert("InventoryItems", null, cv);
	
	}
	
	/**
	 * Returns the new total, or 0 when no row matches the bar code. For example, a stored "3.0"
	 * plus an item Quantity of 2 writes "5.0" and returns 5.0. With UpdatePrice set, the item's
	 * price replaces the stored one.
	 */
	public double AddQuantity(InventoryItem _InventoryItem, boolean UpdatePrice)
	{
		   // Takes the database from the helper directly, so this method works even if open()
		   // never set db.
		   SQLiteDatabase database= DBHelper.getWritableDatabase();
		   Double Quantity=0.00;
		   String[] columns = new String[] {"Description", "BarCode", "Quantity", "Price", "rowid"};  
		   String[] whereArgs = new String[] {String.valueOf(_InventoryItem.BarCode)};
		   Cursor cursor=database.query("InventoryItems", columns, "BarCode like ?", whereArgs, null, null, null);
		   if (cursor.getCount()>0)
			{  
			  cursor.moveToPosition(0);
			  ContentValues initialValues = new ContentValues();
			  // Only the first row matching the LIKE pattern gets its new total; other matches keep theirs.
			  Quantity=Double.parseDouble(cursor.getString(2))+_InventoryItem.Quantity;
			  initialValues.put("Quantity", Double.toString(Quantity.doubleValue()));
			  if (UpdatePrice) initialValues.put("Price", Double.toString(_InventoryItem.Price.doubleValue())); 
			  // Updating by rowid rather than by the LIKE pattern limits the write to the one row
			  // that was read.
			  database.update("InventoryItems", initialValues, "rowid = ?", new String[] {cursor.getString(4)});
			  
			} 
		   cursor.close();
		  return Quantity; 
	}
	
}
