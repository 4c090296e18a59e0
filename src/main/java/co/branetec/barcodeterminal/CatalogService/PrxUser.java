/*
 * Serializable catalog user details, carried inside a PrxGoodsAnswer.
 */
package co.branetec.barcodeterminal.CatalogService;

import java.io.Serializable;
import java.util.UUID;

public class PrxUser implements Serializable{
	public long UserId;
	public String Email;
	public String Password;
	public UUID UserKey;
	
}
