/*
 * Description and price-influence pair behind getters and setters; it has the same two values as
 * OptionsAndExtras but no id and no equality rule.
 */
package evvivo.androidmenu.Model;

public class ProductAttributeItem {
    private String Description;
    private Double Priceinfluence;

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public Double getPriceinfluence() {
        return Priceinfluence;
    }

    public void setPriceinfluence(Double priceinfluence) {
        Priceinfluence = priceinfluence;
    }
}
