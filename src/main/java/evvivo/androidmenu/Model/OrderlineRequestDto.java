/*
 * One order line for Jackson. Here the ids and Price are strings and Qty is a whole int, while
 * ShoppingCartItem keeps ints and Doubles, so values are converted when a line is built.
 */
package evvivo.androidmenu.Model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class OrderlineRequestDto {

    @JsonProperty("CategoryName")
    public String CategoryName;
    @JsonProperty("OaE")
    public ArrayList<OptionsAndExtras> OaE;
    @JsonProperty("PlaceID")
    public String PlaceID;
    @JsonProperty("Qty")
    public int Qty;
    @JsonProperty("ProductID")
    public String ProductID;
    @JsonProperty("ProductName")
    public String ProductName;
    @JsonProperty("PlaceName")
    public String PlaceName;
    @JsonProperty("Price")
    public String Price;
}
