/*
 * Shows the dishes layout and provides FromJSONtoArrayList, which fetches the selected place's
 * bill from the GetBill endpoint under Globals.WCFBaseUrl and turns it into ShoppingCartItem
 * objects.
 */
package evvivo.androidmenu;

import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLConnection;
import java.util.ArrayList;

import evvivo.androidmenu.Model.ShoppingCartItem;
import evvivo.androidmenu.adapters.OrderPaymentAdapter;

public class ShowPaymentScreen extends BaseActivity {

    private OrderPaymentAdapter m_adapter;
    private ArrayList<ShoppingCartItem> m_orders = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dishes);
    }

    /**
     * Expects the whole JSON array on one response line and parses each element with Gson. On any
     * exception a toast shows it and the items parsed so far are returned, possibly none.
     */
    public ArrayList<ShoppingCartItem> FromJSONtoArrayList() {
        URL urlProducts;
        String response = "";
        ArrayList<ShoppingCartItem> listOrders = new ArrayList<ShoppingCartItem>();
        try {

            // The selected place's name, URL-encoded, since it holds a space ("Tafel 3").
            urlProducts = new URL(Globals.WCFBaseUrl+"GetBill?placeName=" + URLEncoder.encode(Globals.SelectedTableName, "UTF-8"));
            URLConnection urlConnection = urlProducts.openConnection();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            // Only the first line is read, so the parse depends on the array arriving on a single
            // line.
            response = bufferedReader.readLine();
            Gson gsonRetrieve = new Gson();
            for (JsonElement jsonElement : new JsonParser().parse(response).getAsJsonArray()) {
                ShoppingCartItem e = gsonRetrieve.fromJson(jsonElement, ShoppingCartItem.class);
                listOrders.add(e);
            }
            bufferedReader.close();
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }

        return listOrders;
    }
}
