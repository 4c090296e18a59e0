/*
 * Serializable result of a barcode lookup, passed between activities as an intent extra.
 */
package co.branetec.barcodeterminal.CatalogService;

import java.io.Serializable;
import java.util.ArrayList;

public class PrxGoodsAnswer implements Serializable{
	public PrxUser User=new PrxUser();
	public String SearchBarcodeText;
	public ArrayList<PrxGoodsItem> GoodsItems=new ArrayList<PrxGoodsItem>();
}
