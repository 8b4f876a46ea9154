/*
 * Cart line for one product at one place, with its chosen extras in OaE. getItemTag and getPrice
 * fold the extras into the label and the unit price, and getOaEAsJSON serialises them.
 */
package evvivo.androidmenu.Model;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ShoppingCartItem {
    String UniqueID;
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
    ArrayList<OptionsAndExtras> OaEToApplyOnFirstHit = new ArrayList<OptionsAndExtras>();

    /**
     * Gives the product name, then one line per extra prefixed "++" and ending in a newline; with
     * no extras it gives the bare name. Example: Cola with extra Ice gives "Cola\n++Ice\n".
     */
    public String getItemTag(){
        String extrasasstring="";
        for (int j=0;j<OaE.size();j++){
            extrasasstring += "++" + OaE.get(j).Description + "\n";
        }
        if(OaE.size()==0)
            return ProductName;
        else
            return ProductName + "\n" + extrasasstring;
    }

    public int getPlaceID(){
        return PlaceID;
    }

    public int getProductID(){
        return ProductID;
    }

    /**
     * Adds each extra's Priceinfluence to Price. Example: base 2.50 with extras 0.50 and 0.25
     * gives 0.75 extra and 3.25 in total. A null Price or a null Priceinfluence throws
     * NullPointerException on unboxing.
     */
    public Double getPrice(){
        Double PlusPrice=0.0;
        for (int j=0;j<OaE.size();j++){
            PlusPrice += OaE.get(j).Priceinfluence;
        }
        return Price + PlusPrice;
    }

    public Double getQty(){
        return Qty;
    }

    public String getPlaceName(){
        return PlaceName;
    }

    public String getProductName(){
        return ProductName;
    }

    public String getCategoryName(){
        return CategoryName;
    }

    /**
     * Returns the list itself, so a caller's edits change this item's label and price.
     */
    public ArrayList<OptionsAndExtras> getOaE(){
         return OaE;
    }

    /**
     * Gson writes the extras to a JSON string and JSONArray parses it back; on JSONException the
     * stack trace is printed and null is returned.
     */
    public JSONArray getOaEAsJSON(){
        String json = new Gson().toJson(this.OaE);
        try {
            JSONArray extras = new JSONArray(json);
            return extras;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void setPlaceID(int PlaceID){
        this.PlaceID=PlaceID;
    }

    public void setProductID(int ProductID){
        this.ProductID=ProductID;
    }

    public void setPrice(Double Price){
        this.Price=Price;
    }

    public void setQty(Double Qty){
        this.Qty=Qty;
    }

    public void setPlaceName(String PlaceName){
        this.PlaceName=PlaceName;
    }

    public void setProductName(String ProductName){
        this.ProductName=ProductName;
    }

    public void setCategoryName(String CategoryName){
        this.CategoryName=CategoryName;
    }

    /**
     * Stores the caller's list and not a copy; a null list makes getItemTag and getPrice throw.
     */
    public void setOaE(ArrayList<OptionsAndExtras> OaE){
        this.OaE=OaE;
    }
}
