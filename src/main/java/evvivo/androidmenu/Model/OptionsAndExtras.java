/*
 * A chosen option or extra on a product, with an id, a text and the amount it adds to the price.
 */
package evvivo.androidmenu.Model;

import java.util.Objects;

public class OptionsAndExtras {
    public String Description;

    public OptionsAndExtras(int ValID, String Description, Double Priceinfluence){
        this.Description = Description;
        this.Priceinfluence = Priceinfluence;
        this.ValID = ValID;
    }

    public Double Priceinfluence;
    public int ValID;

    /**
     * Equal only when ValID, Description and Priceinfluence all match; Objects.equals lets the
     * text or the price be null on both sides.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof OptionsAndExtras)) return false;
        OptionsAndExtras other = (OptionsAndExtras) o;
        return ValID == other.ValID && Objects.equals(Description, other.Description) && Objects.equals(Priceinfluence, other.Priceinfluence);
    }

    /**
     * Hashes the same three fields that equals compares, so HashSet and HashMap treat equal extras
     * as one key.
     */
    @Override
    public int hashCode() {
        return Objects.hash(ValID, Description, Priceinfluence);
    }
}
