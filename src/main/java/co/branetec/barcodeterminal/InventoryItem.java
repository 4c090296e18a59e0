/*
 * Serializable holder for one inventory row: bar code, description, quantity and price.
 */
package co.branetec.barcodeterminal;

import java.io.Serializable;

public class InventoryItem  implements Serializable
{
    private static final long serialVersionUID = 1L;

	public String Description;
	public String BarCode;
	public Double Quantity;   
	public Double Price;
	  
}
