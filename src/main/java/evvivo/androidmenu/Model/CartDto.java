/*
 * Mutable cart line with public fields only; its defaults mean place -1 and price -1.0 until set,
 * zero quantities, deletion allowed and an empty extras list.
 */
package evvivo.androidmenu.Model;

import java.util.ArrayList;

public class CartDto {
    public int PlaceID = -1;
    public String PlaceName = "";
    public int ProductID = 0;
    public String ProductName = "";
    public String CategoryName = "";
    public Double Price = -1.0;
    public Double Qty = 0.0;
    public Double ReadOnlyQty = 0.0;
    public boolean AllowDelete = true;
    public ArrayList<OptionsAndExtras> OaE = new ArrayList<OptionsAndExtras>();
}
