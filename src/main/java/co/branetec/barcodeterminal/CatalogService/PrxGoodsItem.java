/*
 * Serializable goods item record, filled from the catalog JSON and returned as the user's
 * selection.
 */
package co.branetec.barcodeterminal.CatalogService;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class PrxGoodsItem implements Serializable{
	public long GoodsItemId;
	public String GoodsItemName;
	public long PublicRating;
	public long UserRating;
	public Date LastModified;
	public UUID Guid;
}
