package evvivo.androidmenu.Model;

/**
 * An option or extra on a product; Priceinfluence is added to the base price in
 * ShoppingCartItem.getPrice.
 */
public class OptionsAndExtras {
    public String Description;

    public OptionsAndExtras(int ValID, String Description, Double Priceinfluence){
        this.Description = Description;
        this.Priceinfluence = Priceinfluence;
        this.ValID = ValID;
    }

    public Double Priceinfluence;
    public int ValID;

}
