/*
 * Activity that lists the goods item names from a PrxGoodsAnswer passed as the GOODS_ANSWER extra
 * and lets the user filter them by typing. It returns the tapped item as SELECTED_GOODS_ITEM,
 * together with the answer's search barcode text. The name list and the answer are static fields,
 * so every instance shares them and each onCreate replaces them.
 */
package co.branetec.barcodeterminal.Activities.Dialogs;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import co.branetec.barcodeterminal.CatalogService.PrxGoodsAnswer;
import co.branetec.barcodeterminal.CatalogService.PrxGoodsItem;

import java.util.ArrayList;

public class GoodsItemSelectorFromCatalog extends ListActivity{
	static final ArrayList<String> listGoodsItemNames =new ArrayList<String>(); 
	static PrxGoodsAnswer goodsAnswer=null;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation (android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        goodsAnswer=(PrxGoodsAnswer)getIntent().getExtras().get("GOODS_ANSWER");
        // The static list is cleared first, or it would still hold names from an earlier launch.
        listGoodsItemNames.clear();
        for (PrxGoodsItem goodsItem : goodsAnswer.GoodsItems) {
        	listGoodsItemNames.add(goodsItem.GoodsItemName);
		}
        ArrayAdapter<String> adapter= new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listGoodsItemNames);          
        setListAdapter(adapter);
        getListView().setTextFilterEnabled(true);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is found by its displayed name rather than by position, because with
				// text filtering on, the position counts rows in the filtered list, not in
				// GoodsItems.
				PrxGoodsItem goodsItem=findGoodsItemByName((String) parent.getItemAtPosition(position),goodsAnswer.GoodsItems);
				if (goodsItem!=null){					
					Bundle b = new Bundle();
					b.putSerializable("SELECTED_GOODS_ITEM", goodsItem);
		    		b.putString("SEARCH_BARCODE_TEXT", goodsAnswer.SearchBarcodeText);
			        Intent intent = new Intent(getBaseContext(), GoodsItemSelectorFromCatalog.class);
			        intent.putExtras(b);
			        setResult(RESULT_OK, intent);
			        finish();					
				}
			}
		}); 
	}
	
	/**
	 * Returns the first item whose name matches while ignoring case, so duplicate names resolve to
	 * the earliest entry. It returns null when nothing matches, and the click is then ignored.
	 */
	PrxGoodsItem findGoodsItemByName(String GoodsItemName, ArrayList<PrxGoodsItem> listGoodsItems){
		for (PrxGoodsItem goodsItem : listGoodsItems) {
			if (goodsItem.GoodsItemName.equalsIgnoreCase(GoodsItemName))
				return goodsItem;			
		}
		return null;
	}
	
	 
}
