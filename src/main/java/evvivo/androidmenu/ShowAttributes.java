/*
 * Lists the attribute values of the product whose ID equals Globals.SelectedProductID, one
 * checkbox row each with its name and price adjustment. onCreate builds an empty adapter, starts a
 * worker thread and shows a progress dialog. The thread runs GetProducts, which finds the matching
 * entries in Globals.products and fetches the values for each of their attribute mappings through
 * FromJSONtoArrayList, one HTTP request per mapping. GetProducts then posts returnRes to the UI
 * thread, which copies the fetched values into the adapter and dismisses the dialog.
 */
package evvivo.androidmenu;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import evvivo.androidmenu.Model.ProductAttrVal;
import evvivo.androidmenu.Model.ProductAttrViewModel;
import evvivo.androidmenu.Util.Utilities;

public class ShowAttributes extends ListActivity {

    /**
     * Holds the list first created in onCreate; assigning m_orders later does not change which
     * list the adapter shows.
     */
    private OrderAdapter m_adapter;
    private Runnable viewOrders;
    private ProgressDialog m_ProgressDialog = null;
    /**
     * GetProducts reassigns this on the worker thread, so from then on it is a different list from
     * the adapter's; returnRes bridges the two by copying.
     */
    private ArrayList<ProductAttrVal> m_orders = null;
    /**
     * Runs on the UI thread after GetProducts. Each value goes through m_adapter.add, which
     * appends to the adapter's own list and refreshes, so 3 fetched values give 3 rows. The dialog
     * is dismissed whether or not anything was fetched.
     */
    private Runnable returnRes = new Runnable() {

        @Override
        public void run() {
            if (m_orders != null && m_orders.size() > 0) {
                m_adapter.notifyDataSetChanged();
                for (int i = 0; i < m_orders.size(); i++)
                    m_adapter.add(m_orders.get(i));
            }
            Utilities.DismissDialog(ShowAttributes.this, m_ProgressDialog);
            m_adapter.notifyDataSetChanged();
        }
    };

    int productscount = 0;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.attributes);

        m_orders = new ArrayList<ProductAttrVal>();
        this.m_adapter = new OrderAdapter(this, R.layout.attribute_row_cb, m_orders, this);
        setListAdapter(this.m_adapter);

        Button btnback = (Button) findViewById(R.id.btnback);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), showDishes.class);
                startActivity(intent);
            }
        });

        viewOrders = new Runnable() {
            @Override
            public void run() {
                GetProducts();
            }
        };
        // The network calls in GetProducts have to run off the main thread, because Android
        // rejects network I/O on the UI thread.
        Thread thread = new Thread(null, viewOrders, "GetProducts");
        thread.start();
        // Assigned before returnRes can run: returnRes is posted to the main thread, which is
        // still busy in onCreate, so the posted task waits until onCreate returns.
        m_ProgressDialog = ProgressDialog.show(ShowAttributes.this, "Please wait...", "Retrieving data ...", true);
    }

    /**
     * Matches on product ID, so if Globals.products holds the same ID twice, the values of both
     * entries are appended. When no entry matches, the list stays empty and returnRes only
     * dismisses the dialog.
     */
    public void GetProducts() {
        m_orders = new ArrayList<ProductAttrVal>();
        for (int i = 0; i < Globals.products.size(); i++) {
            if (Globals.products.get(i).Product.PRODUCTID == Globals.SelectedProductID) {
                ProductAttrViewModel selectedProductModel = Globals.products.get(i);
                for(int x = 0; x< selectedProductModel.ProductAttrMappings.size(); x++) {
                    m_orders.addAll(FromJSONtoArrayList(selectedProductModel.ProductAttrMappings.get(x).PRODUCTATTRMAPID));
                }
            }
        }
        // The adapter and the dialog may only be touched from the UI thread, so the result is
        // handed back through runOnUiThread.
        runOnUiThread(returnRes);
    }

    /**
     * Get the attributes of the product from the mobile JSON webservice.
     *
     * @return returns an ArrayList object of AttributeValues.
     */
    public ArrayList<ProductAttrVal> FromJSONtoArrayList(int productAttributeId) {
        URL url;
        URLConnection connection;
        BufferedReader in;
        ArrayList<ProductAttrVal> array = new ArrayList<ProductAttrVal>();
        try {

            // One GET request per mapping ID; for ID 7 the URL is Globals.WCFBaseUrl followed by
            // GetAttributes?ProductAttributeMapID=7.
            url = new URL(Globals.WCFBaseUrl + "GetAttributes?ProductAttributeMapID=" + productAttributeId);

            // Prepare for connection
            connection = url.openConnection();
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            // Reading data starts here
            String section = in.readLine();
            // Only the first line of the response is read, so the whole JSON array has to arrive
            // on a single line.
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            // The line must be a JSON array. Anything else, or a failure in gson mid-loop, jumps
            // to the catch, which shows the error text in a toast and returns the values collected
            // before the failure.
            JsonArray array1 = parser.parse(section).getAsJsonArray();
            for (JsonElement obj : array1) {
                ProductAttrVal attributeValue = gson.fromJson(obj, ProductAttrVal.class);
                array.add(attributeValue);
            }
            in.close();
        } catch (final Exception e) {
            // Called from a worker thread; the toast has to be shown on the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ShowAttributes.this, e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        return array;
    }

    /**
     * Keeps its own reference to the list and overrides add, getCount and getItem so that reads
     * and writes go straight to it.
     */
    private class OrderAdapter extends ArrayAdapter<ProductAttrVal> {

        private ArrayList<ProductAttrVal> items;

        public OrderAdapter(Context context, int textViewResourceId, ArrayList<ProductAttrVal> items, ShowAttributes showAttributes) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public void add(ProductAttrVal object) {
            items.add(object);
            notifyDataSetChanged();
        }

        public int getCount() {
            return items.size();
        }

        public ProductAttrVal getItem(int i) {
            return items.get(i);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when the list recycles a row and inflates attribute_row_cb only when
         * none is given. Each column view is null-checked, so a layout that lacks one still
         * renders. The checkbox only shows ISDEFAULTSELECTED; it has no listener, so ticking it
         * changes no data.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.attribute_row_cb, null);
            }
            ProductAttrVal o = items.get(position);
            if (o != null) {
                CheckBox cb = (CheckBox) v.findViewById(R.id.FirstCol);
                TextView tt2 = (TextView) v.findViewById(R.id.SecondCol);
                TextView tt3 = (TextView) v.findViewById(R.id.ThirdCol);
                TextView tt4 = (TextView) v.findViewById(R.id.FourthCol);
                if (cb != null) {
                    cb.setChecked(o.ISDEFAULTSELECTED);
                }
                if (tt2 != null) {
                    tt2.setText(o.NAME + "\n");
                }
                if (tt3 != null) {
                    tt3.setText("");
                }
                if (tt4 != null) {
                    tt4.setText(o.getPriceAdjustment());
                }
            }
            return v;
        }
    }

}
