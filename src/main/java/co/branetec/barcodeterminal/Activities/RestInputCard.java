/*
 * Shows one inventory item sent by the caller, lets the user enter a quantity and a price, and
 * returns the item with those values to the caller. onCreate reads the item from the
 * INVENTORY_ITEM extra and fills the fields. The plus and minus buttons step the entered quantity
 * by one, and the text watchers turn typed dots into the locale's decimal separator. mScan parses
 * both fields into the item and finishes with RESULT_OK.
 */
package co.branetec.barcodeterminal.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.branetec.barcodeterminal.DBAdapter;
import co.branetec.barcodeterminal.InventoryItem;
import co.branetec.barcodeterminal.R;
import co.branetec.barcodeterminal.TAPreferences;
import co.branetec.barcodeterminal.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class RestInputCard extends Activity {
    InventoryItem inventoryItem;
    LinearLayout pickerQuantityView;
    TextView BarCode;
    TextView GoodDescription;
    TextView TotalQuantity;
    
    Button btnPlus, btnMinus;

    EditText editPrice;
    Button Apply;
    EditText editQuantity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rest_input_card2);
        // Phone-class input brings up a numeric soft keypad. With a hardware keyboard, TYPE_NULL
        // is used instead, so no soft keyboard is requested.
        int inputTypes = InputType.TYPE_CLASS_PHONE;

        try {
            if (TAPreferences.UseHardwareKeyboard(RestInputCard.this)) {
                inputTypes = InputType.TYPE_NULL;
            }

            BarCode = findViewById(R.id.txtBarCode);
            GoodDescription = findViewById(R.id.txtDescription);
            btnPlus = findViewById(R.id.btnPlus);
            btnMinus = findViewById(R.id.btnMinus);
            TotalQuantity = findViewById(R.id.txtTotalQuantity);
            
            editQuantity = findViewById(R.id.editQuantity);
            Utils.setDecimalFilter(editQuantity);
            editQuantity.setInputType(inputTypes);
            editQuantity.setSelectAllOnFocus(true);
            
            editPrice = findViewById(R.id.editPrice);
            Utils.setDecimalFilter(editPrice);
            editPrice.setInputType(inputTypes);
            // When price setting is off, the price field cannot take focus and just displays the
            // stored price, which mScan still reads back.
            editPrice.setFocusable(TAPreferences.AllowPriceSet(this));
            editPrice.setSelectAllOnFocus(true);
            
            Apply = findViewById(R.id.btnInputApply);
            Apply.setOnClickListener(mScan);
            
            Bundle extras = getIntent().getExtras();
            // INVENTORY_ITEM is the key written by MainMenu.callRestInputCard.
            inventoryItem = (InventoryItem) extras.get("INVENTORY_ITEM");

            // Html.fromHtml parses the barcode and description as HTML, so any tags in them are
            // rendered rather than shown as text.
            BarCode.setText(Html.fromHtml(inventoryItem.BarCode));
            GoodDescription.setText(Html.fromHtml(inventoryItem.Description));

            DBAdapter db = new DBAdapter(this);
            db.open();


            // The entered quantity starts at the default from the settings, not at the stored
            // total. The returned item is passed by MainMenu to AddQuantity.
            editQuantity.setText(TAPreferences.getDefaultQuantity(this));
            editQuantity.selectAll();

            // Price is shown with 2 decimals and the stored total with 3.
            editPrice.setText(Utils.NumberFormat(inventoryItem.Price.doubleValue(), 2));
            
            TotalQuantity.setText(Utils.NumberFormat(inventoryItem.Quantity.doubleValue(), 3));

            db.close();
        } catch (Exception e) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Error");
            dialog.setMessage(e.toString());
            dialog.setPositiveButton("Ok", null);
            dialog.show();
        }

        // These listeners are attached after the try block, so they rely on the views found inside
        // it.
        btnPlus.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                double quantity = Utils.parseDouble(editQuantity.getText().toString(), RestInputCard.this);
                // The pattern 0.###### drops trailing zeros and keeps up to six decimals: 2.5 plus
                // one shows 3.5, and 2 plus one shows 3.
                editQuantity.setText(new DecimalFormat("0.######").format(quantity + 1));
                editQuantity.selectAll();
            }
            
        });
        
        btnMinus.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                double quantity = Utils.parseDouble(editQuantity.getText().toString(), RestInputCard.this);
                // The minus button stops below 1, so it never makes the quantity negative.
                if (quantity<1) { return;}
                // For example, 1.5 becomes 0.5, while 0.5 is left unchanged by the check above.
                editQuantity.setText(new DecimalFormat("0.######").format(quantity - 1));
                editQuantity.selectAll();
            }
            
        });

        editPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    editPrice.selectAll();
                    
                }
            }
        });
        
        // When the locale's separator is not a dot, typed dots are replaced with it; under a comma
        // locale, 12.5 becomes 12,5. If the text starts with a dot, nothing is replaced, because
        // both the check and the loop need an index above 0. Each replacement swaps one character
        // for one, so indexes found in theString stay valid in text. The edit calls
        // afterTextChanged again, and that call finds no dot and does nothing.
        editPrice.addTextChangedListener(new TextWatcher(){

            @Override
            public void afterTextChanged(Editable text) {
                String theString = text.toString();
                String decimalSeparator = getDecimalSeparator();
                if (!decimalSeparator.equalsIgnoreCase(".")) {
                    if (theString.indexOf(".") > 0) {
                        for (int i = theString.indexOf('.', 0); i > 0 && i<theString.length(); i = theString.indexOf('.', i + 1)) {
                            text.replace(i, i + 1, decimalSeparator);
                            
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
            
        });

        editQuantity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    editQuantity.selectAll();
                    
                }
            }
        });

        // Applies the same dot-to-separator rewrite as the price field, with the same rule for a
        // leading dot.
        editQuantity.addTextChangedListener(new TextWatcher(){

            @Override
            public void afterTextChanged(Editable text) {
                String theString = text.toString();
                String decimalSeparator = getDecimalSeparator();
                if (!decimalSeparator.equalsIgnoreCase(".")) {
                    if (theString.indexOf(".") > 0) {
                        for (int i = theString.indexOf('.', 0); i > 0 && i<theString.length(); i = theString.indexOf('.', i + 1)) {
                            text.replace(i, i + 1, decimalSeparator);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
            
        });

    }

    /**
     * Reads the separator from the default locale on each call, so every edit uses the current
     * locale.
     */
    private String getDecimalSeparator() {
        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.getDefault());
        return Character.toString(dfs.getDecimalSeparator());
    }

    /**
     * Writes the parsed quantity and price into the item, sets RESULT_OK with the item under
     * INVENTORY_ITEM, and closes the card. MainMenu reads that extra in onActivityResult; only the
     * intent's extras matter for the result, not its target class.
     */
    public View.OnClickListener mScan = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {

                // Text with no leading number shows the wrong-number message and counts as 0; other
                // failures are caught below and shown in a dialog, and the card stays open.
                inventoryItem.Quantity=Utils.parseDouble(editQuantity.getText().toString(), RestInputCard.this) ;
                inventoryItem.Price = Utils.parseDouble(editPrice.getText().toString(), RestInputCard.this);

                Intent intent = new Intent(getBaseContext(), RestInputCard.class);
                Bundle extras = new Bundle();
                extras.putSerializable("INVENTORY_ITEM", inventoryItem);
                intent.putExtras(extras);
                setResult(RESULT_OK, intent);
                finish();

            } catch (Exception e) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(RestInputCard.this);
                dialog.setTitle("OnClickListener");
                dialog.setMessage(e.toString());
                dialog.setPositiveButton("Ok", null);
                dialog.show();
            }
        }
    };

}
