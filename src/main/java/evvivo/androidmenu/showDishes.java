/*
 * Lists the products in Globals.products with plus and minus buttons, keeping each product's Qty
 * and pushing it to the global cart. onCreate starts a background thread that runs GetProducts and
 * shows a progress dialog; GetProducts posts returnRes to the UI thread, which copies the products
 * into the adapter and dismisses the dialog. A product with attribute mappings opens ShowOptions
 * on plus, or ShowCartItemsWithAttributes on minus, instead of changing the cart here. The order
 * button follows Globals.CartHasOrders after each change.
 */
package evvivo.androidmenu;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import evvivo.androidmenu.Model.OptionsAndExtras;
import evvivo.androidmenu.Model.ProductAttrViewModel;
import evvivo.androidmenu.Util.Utilities;
import evvivo.androidmenu.listeners.CustomOnClickListener;
import evvivo.androidmenu.listeners.OnCustomClickListener;

/**
 * Its inner OrderAdapter sends row taps back through OnCustomClick.
 */
public class showDishes extends ListActivity implements OnCustomClickListener {

    private OrderAdapter m_adapter;
    /**
     * Runs GetProducts on the worker thread started in onCreate.
     */
    private Runnable viewOrders;
    private ProgressDialog m_ProgressDialog = null;
    /**
     * Starts as the adapter's own backing list and is later reassigned to Globals.products by
     * GetProducts; the adapter keeps the list it was built with.
     */
    private ArrayList<ProductAttrViewModel> m_orders = null;
    private Button btnorder;


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dishes);


        // Only a warning; the screen still loads.
        if (!Globals.IsConnectedToInternet)
            Toast.makeText(this, "De WI-FI verbinding is verbroken. De applicatie werkt mogelijk niet of niet goed", Toast.LENGTH_LONG).show();

        m_orders = new ArrayList<ProductAttrViewModel>();
        // The adapter holds this list, so rows appear only through add(), not by reassigning
        // m_orders.
        m_adapter = new OrderAdapter(this, R.layout.product_row, m_orders, this);
        setListAdapter(m_adapter);

        final Button btnBack = (Button) findViewById(R.id.btnback);
        btnBack.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {
                // Perform action on click

                Intent i = new Intent(v.getContext(), showCategories.class);
                startActivity(i);
                // finish() keeps screens from piling up, since the back key does nothing here.
                finish();
            }
        });

        this.btnorder = (Button) findViewById(R.id.btnsendorder);
        this.btnorder.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {
                // Perform action on click

                Intent i = new Intent(v.getContext(), ShowOrderOverview.class);
                startActivity(i);
                finish();
            }
        });
        SetOrderButtonState();

        viewOrders = new Runnable() {
            @Override
            public void run() {
                GetProducts();
            }
        };
        // Loading runs off the UI thread; results return through runOnUiThread in GetProducts.
        Thread thread = new Thread(null, viewOrders, "GetProducts");
        thread.start();
        // Shown after the thread starts, yet always before returnRes can run: returnRes is posted
        // to the UI thread, which is busy with onCreate until it returns, so the dialog exists
        // when it is dismissed.
        m_ProgressDialog = ProgressDialog.show(showDishes.this, "Please wait...", "Retrieving data ...", true);
    }

    public void GetProducts() {
        // Refreshes Globals.products before it is read.
        Globals.fillProductsSubSet();
        m_orders = Globals.products;
        runOnUiThread(returnRes);
    }
    private Runnable returnRes = new Runnable() {

        @Override
        public void run() {
            // A null or empty list adds no rows, but the dialog is dismissed either way.
            if(m_orders != null && m_orders.size() > 0){
                m_adapter.notifyDataSetChanged();
                // Each product is appended through the overridden add(), which also refreshes the
                // list.
                for(int i=0;i<m_orders.size();i++)
                    m_adapter.add(m_orders.get(i));
            }
            Utilities.DismissDialog(showDishes.this, m_ProgressDialog);
            m_adapter.notifyDataSetChanged();
        }
    };


    /**
     * Row adapter over the products; it keeps its own reference to items, and add, getCount and
     * getItem use that list directly.
     */
    private class OrderAdapter extends ArrayAdapter<ProductAttrViewModel> {

        /**
         * Receives each row's "inc" and "dec" clicks.
         */
        private OnCustomClickListener callback;
        private ArrayList<ProductAttrViewModel> items;


        public OrderAdapter(Context context, int textViewResourceId, ArrayList<ProductAttrViewModel> items, OnCustomClickListener callback) {
            super(context, textViewResourceId, items);

            this.items = items;
            this.callback = callback;
        }

        @Override
        public void add(ProductAttrViewModel o) {
            this.items.add(o);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ProductAttrViewModel getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position.
            return position;
        }

        /**
         * Raises the product's Qty first, then either opens ShowOptions for a product with
         * attribute mappings, adding nothing here, or calls Globals.addToCart with the new running
         * total and no options; Qty 2 becomes 3 and addToCart receives 3, not 1.
         */
        public void incQty(int position) {
            items.get(position).Product.Qty++;

            if(items.get(position).ProductAttrMappings.size() > 0)
            {
                Globals.SelectedProductID = items.get(position).Product.PRODUCTID;
                final Intent s = new Intent(getContext(), ShowOptions.class);
                startActivity(s);
            }
            else
            {
                Globals.addToCart(items.get(position).Product.PRODUCTID, items.get(position).Product.PRODUCTNAME, items.get(position).Product.Qty, items.get(position).Product.Price, new ArrayList<OptionsAndExtras>());
            }

            SetOrderButtonState();

        }

        /**
         * For a product with mappings, opens ShowCartItemsWithAttributes and leaves Qty alone;
         * otherwise lowers Qty, never below 0, and passes the new total to addToCart. Qty 1 gives
         * 0 and Qty 0 stays 0, and addToCart is still called in both cases.
         */
        public void decQty(int position) {
            if (items.get(position).ProductAttrMappings.size() >= 1) {
                Globals.SelectedProductID = items.get(position).Product.PRODUCTID;
                final Intent s = new Intent(getContext(), ShowCartItemsWithAttributes.class);
                startActivity(s);
            } else {
                if (items.get(position).Product.Qty > 0) { items.get(position).Product.Qty--; }
                Globals.SelectedProductID = items.get(position).Product.PRODUCTID;
                Globals.addToCart(items.get(position).Product.PRODUCTID, items.get(position).Product.PRODUCTNAME, items.get(position).Product.Qty, items.get(position).Product.Price, new ArrayList<OptionsAndExtras>());
            }

            SetOrderButtonState();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses a recycled row when the ListView offers one, and inflates product_row only
            // when none is given.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.product_row, null);
                v.invalidate();
            }
            ProductAttrViewModel o = items.get(position);
            if (o != null) {
                TextView FirstCol = (TextView) v.findViewById(R.id.FirstCol);
                TextView SecondCol = (TextView) v.findViewById(R.id.SecondCol);
                TextView ThirdCol = (TextView) v.findViewById(R.id.ThirdCol);
                TextView FourthCol = (TextView) v.findViewById(R.id.FourthCol);
                Button btnAdd = (Button)v.findViewById(R.id.btnAdd);
                Button btnDelete = (Button)v.findViewById(R.id.btnDelete);
                // Listeners are set on every bind because a recycled row may now show another
                // position.
                btnAdd.setOnClickListener(new CustomOnClickListener(callback,position,"inc"));
                btnDelete.setOnClickListener(new CustomOnClickListener(callback,position,"dec"));

                if (SecondCol != null) {
                    SecondCol.setText(o.Product.PRODUCTNAME + "\n");
                }
                if (FourthCol != null) {
                    FourthCol.setText("");
                }
                if (FirstCol != null) {
                    FirstCol.setText(o.Product.Qty.toString());
                }
                // "++" marks a product with attribute mappings and opens ShowOptions for it; other
                // rows clear both text and listener, so a recycled row does not keep an earlier
                // product's handler.
                if (o.ProductAttrMappings.size() > 0 && ThirdCol != null)
                {
                    ThirdCol.setText("++");
                    ThirdCol.setOnClickListener(new Button.OnClickListener() {

                        public void onClick(View v) {
                            // Perform action on click

                            Globals.SelectedProductID = o.Product.PRODUCTID;
                            final Intent s = new Intent(v.getContext(), ShowOptions.class);
                            startActivity(s);

                        }
                    });
                }
                else
                {
                    ThirdCol.setText("");
                    ThirdCol.setOnClickListener(null);
                }
            }
            return v;
        }

    }

    /**
     * The button goes gray and is disabled while the cart is empty.
     */
    private void SetOrderButtonState() {
        if (Globals.CartHasOrders()){
            this.btnorder.setEnabled(true);
            this.btnorder.setTextColor(Color.WHITE);
        }else{
            this.btnorder.setEnabled(false);
            this.btnorder.setTextColor(Color.GRAY);
        }
    }

    @Override
    public void OnCustomClick(View v, int position, String sender) {
        // Only "inc" and "dec" are handled; the refresh afterwards redraws the quantities.
        if (sender=="inc"){
            m_adapter.incQty(position);
        }
        if (sender=="dec"){
            m_adapter.decQty(position);
        }
        m_adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // disable the back button
    }

}
