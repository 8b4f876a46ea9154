/*
 * Product record with names, display colours, ids, price and quantity.
 */
package evvivo.androidmenu.Model;

import java.text.NumberFormat;

public class Product {
    public float PRODUCTPRICE_EX_VAT;
    public String PRODUCTNAME;
    public String PLUTEXT;
    public String PLU_BACKCOLOR;
    public String PLU_FORECOLOR;
    public  int PRODUCTID;
    public int ProductTabId;
    public Double Price;
    public Double Qty;

    /**
     * Formats Price as currency in the device's default locale; a null Price makes format throw
     * IllegalArgumentException.
     */
    public String getProductPrice(){
        NumberFormat format = NumberFormat.getCurrencyInstance();
        return format.format(Price);
    }

    /**
     * Sets Price; it pairs with getProductPrice.
     */
    public void setProductPrice(Double price){
        this.Price=price;
    }
}
