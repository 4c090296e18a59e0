/*
 * Settings screen built from R.xml.preferences. It rejects anything but plain digits for the two
 * port fields and the default quantity. The catalog host and port fields are enabled only while
 * the catalog checkbox is on. That lock is applied once at creation and again whenever the
 * checkbox key changes while the screen is in the foreground.
 */
package co.branetec.barcodeterminal;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener 
{
	SharedPreferences sharedPrefs;

	private CheckBoxPreference UseCatalogService;
	private EditTextPreference CatalogHostingIP;
	private EditTextPreference CatalogHostingPort;
	   
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        // The casts and the later setEnabled calls need these keys to exist in R.xml.preferences
        // with these preference types; a missing key makes findPreference return null.
        UseCatalogService = (CheckBoxPreference)getPreferenceScreen().findPreference("UseCatalogService");
	    CatalogHostingIP =(EditTextPreference)getPreferenceScreen().findPreference("CatalogHostingIP");
	    CatalogHostingPort =(EditTextPreference)getPreferenceScreen().findPreference("CatalogHostingPort");
	    // Ports and the default quantity take plain numbers only.
	    CatalogHostingPort.setOnPreferenceChangeListener(numberCheckListener);
	    getPreferenceScreen().findPreference("HostingPort").setOnPreferenceChangeListener(numberCheckListener);
	    getPreferenceScreen().findPreference("DefaultQuantity").setOnPreferenceChangeListener(numberCheckListener);
 	    
	    setLockPreferences();
      	    
	} 
	
	/**
	 * Returning false from onPreferenceChange stops the new value from being saved, so a rejected
	 * entry leaves the old one in place.
	 */
	Preference.OnPreferenceChangeListener numberCheckListener = new Preference.OnPreferenceChangeListener() 
    {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) 
        {
        	return numberCheck(newValue);
        }
    };
    
    /**
     * Accepts only a non-empty string made entirely of digits. "9002" passes, while "", "-1" and
     * "12.5" fail and show msgInvalidNumber.
     */
    private boolean numberCheck(Object newValue) 
    {
        String newValueString = newValue.toString();
        if (!newValueString.equals("")&&(newValueString.matches("\\d*")))
        {
            return true;
        }
        else 
        {
        	Utils.msgBox(R.string.msgInvalidNumber, this);
            return false;
        } 	
    }  
    
	@Override
    protected void onResume() 
	{
        super.onResume();
        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() 
    {
        super.onPause();
        // Unregister the listener whenever a key changes
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
    {
    	// Only the catalog checkbox affects the lock; changes to other keys are ignored here.
    	if (key.equals("UseCatalogService")) {setLockPreferences();}
    	
    }
    
    /**
     * Called at creation as well, so the fields start out matching the stored checkbox value.
     */
    private void setLockPreferences()
    {
    	if (UseCatalogService.isChecked())
    	{
    		CatalogHostingIP.setEnabled(true);
    		CatalogHostingPort.setEnabled(true);
    		
    	}
    	else
    	{
    		CatalogHostingIP.setEnabled(false);
    		CatalogHostingPort.setEnabled(false);
    	
    	}	
    }
}
