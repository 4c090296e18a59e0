/*
 * Activity that takes one scanned code typed into a text field and returns it to its caller as the
 * SCAN_RESULT extra with RESULT_OK. It closes itself as soon as the input looks complete.
 */
package co.branetec.barcodeterminal.Activities.Dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import co.branetec.barcodeterminal.R;

public class BarcodeSearchCard extends Activity {
	private EditText txtBarcode;
	private String scanningResult="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation (android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode_search_card);
		txtBarcode=findViewById(R.id.txtBarcode);
		
		txtBarcode.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.w("BarcodeSearchCard", "onTextChanged " + s.toString());
				scanningResult="";
				String lastText=s.toString();
				String newLine=System.getProperty("line.separator");
				// A scan is complete once a line break arrives or the text reaches barcode length
				if (lastText.indexOf(newLine)>0 || lastText.length()>=13){
					if (lastText.indexOf(newLine)>0) scanningResult=lastText.substring(0, lastText.indexOf(newLine));
					else scanningResult=lastText;
					Intent intent=new Intent(BarcodeSearchCard.this, BarcodeSearchCard.class);
					Bundle b=new Bundle();
					b.putString("SCAN_RESULT", scanningResult);
					intent.putExtras(b);
					// The result is set and finish() is called on the first complete read, so the
					// text present at that moment is what the caller receives.
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}

}
