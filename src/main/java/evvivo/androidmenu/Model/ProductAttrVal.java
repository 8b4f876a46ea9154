/*
 * One selectable attribute value with price and weight adjustments, a display order and a default
 * flag.
 */
package evvivo.androidmenu.Model;

import java.text.NumberFormat;

public class ProductAttrVal {
    public String NAME;
    public String PRODUCTVARIANTIMAGE;
    public int PRODUCTATTRVALID;
    public Double PRICEADJUSTMENT;
    public Double WEIGHTADJUSTMENT;
    public int DISPLAYORDER;
    public int PRODUCTATTRMAPID;
    public Boolean ISDEFAULTSELECTED;

    /**
     * Formats PRICEADJUSTMENT as currency in the default locale; a null adjustment throws instead
     * of printing.
     */
    public String getPriceAdjustment(){
        NumberFormat format = NumberFormat.getCurrencyInstance();
        return format.format(PRICEADJUSTMENT);
    }
}
