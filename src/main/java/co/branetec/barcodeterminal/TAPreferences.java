/*
 * Static read-only accessors for the app's settings in the default SharedPreferences. Each returns
 * a built-in fallback when its key has never been stored. Ports and the default quantity come back
 * as strings; the Preferences screen admits only digits for them, so values saved there contain
 * only digits.
 */
package co.branetec.barcodeterminal;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class TAPreferences
{
	 public static String getHostingIP(Context context)
     {
		    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		    // The fallback host is the loopback address, which on a device means the device
		    // itself.
		    return prefs.getString("HostingIP", "127.0.0.1");
     }
	 public static String getHostingPort(Context context)
     {
		    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		    return prefs.getString("HostingPort", "9002");
     }
	 
	 /**
	  * Reads the key "OnlyIfExist" and defaults to true, unlike the other boolean settings here,
	  * which default to false.
	  */
	 public static boolean OnlyIfInventoryItemExist(Context context)
     {
		    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		    return prefs.getBoolean("OnlyIfExist", true);
     }
	 
	 public static String getDefaultQuantity(Context context)
     {
		    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		    return prefs.getString("DefaultQuantity", "1");
     }
	 
	 public static boolean UseHardwareScanner(Context context)
     {
		 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		 return prefs.getBoolean("UseHardwareScanner", false);
     }
	 
	 /**
	  * Uses the same fallbacks as the main host and port, but separate keys, so the two can
	  * differ.
	  */
	 public static String getCatalogHostingIP(Context context)
     {
		    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		    return prefs.getString("CatalogHostingIP", "127.0.0.1");
     }
	 public static String getCatalogHostingPort(Context context)
     {
		    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		    return prefs.getString("CatalogHostingPort", "9002");
     }
	
	 public static boolean UseCatalogService(Context context)
     {
		 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		 return prefs.getBoolean("UseCatalogService", false);
     }
	 
	 public static boolean AllowPriceSet(Context context)
     {
		 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		 return prefs.getBoolean("AllowPriceSet", false);
     }
	 
	 public static boolean UseHardwareKeyboard(Context context)
     {
		 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		 return prefs.getBoolean("UseHardwareKeyboard", false);
     }	 
	 
	
	 
	
}
