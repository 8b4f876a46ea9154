/*
 * Shows the cart lines for the selected product that have at least one option and a positive
 * quantity. Each row lists the option descriptions, price and quantity, with plus and minus
 * buttons. The adapter builds its rows in its constructor by filtering Globals.cartItems. onCreate
 * still starts a worker thread and a progress dialog, and the thread only posts returnRes back to
 * dismiss it. Row buttons report through CustomOnClickListener to OnCustomClick, which calls
 * incQty or decQty; these change the shared cart in Globals, and incQty moves on to ShowOptions.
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
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;

import evvivo.androidmenu.Model.ShoppingCartItem;
import evvivo.androidmenu.Util.Utilities;
import evvivo.androidmenu.listeners.CustomOnClickListener;
import evvivo.androidmenu.listeners.OnCustomClickListener;

public class ShowCartItemsWithAttributes extends ListActivity implements OnCustomClickListener
{
    private OrderAdapter m_adapter;
    private Runnable viewOrders;
    private ProgressDialog m_ProgressDialog = null;
    private ArrayList<ShoppingCartItem> m_orders = null;
    /**
     * m_orders stays empty here, since the adapter reads Globals.cartItems itself, so in practice
     * this dismisses the dialog and refreshes.
     */
    private Runnable returnRes = new Runnable() {

        @Override
        public void run() {
            if (m_orders != null && m_orders.size()>0) {
                m_adapter.notifyDataSetChanged();
                for(int i=0;i<m_orders.size();i++)
                    m_adapter.add(m_orders.get(i));
            }
            Utilities.DismissDialog(ShowCartItemsWithAttributes.this, m_ProgressDialog);
            m_adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dishes);

        m_orders = new ArrayList<ShoppingCartItem>();
        this.m_adapter = new OrderAdapter(this,R.layout.product_row, m_orders, this);
        setListAdapter(this.m_adapter);

        Button btnback = (Button)findViewById(R.id.btnback);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), showDishes.class);
                startActivity(intent);
                // finish removes this screen from the back stack, so Back from showDishes does not
                // return here.
                finish();
            }
        });

        Button btnsend = (Button)findViewById(R.id.btnsendorder);
        // Hidden at start; incQty makes it visible once the cart has entries.
        btnsend.setVisibility(View.INVISIBLE);

        viewOrders = new Runnable(){
            @Override
            public void run() {
                GetProducts();
            }
        };
        Thread thread =  new Thread(null, viewOrders, "GetProducts");
        thread.start();
        m_ProgressDialog = ProgressDialog.show(ShowCartItemsWithAttributes.this,"Please wait...", "Retrieving data ...", true);
    }

    public void GetProducts()
    {
        // Posts returnRes at once. The dialog created at the end of onCreate is still assigned
        // before returnRes runs, because the posted task waits until onCreate returns on the main
        // thread.
        runOnUiThread(returnRes);
    }

    @Override
    public void OnCustomClick(View v, int position, String tag) {
        if(tag=="inc"){
            m_adapter.incQty(position);
            position++;
        }
        if(tag=="dec"){
            m_adapter.decQty(position);
        }
        m_adapter.notifyDataSetChanged();
    }

    private class OrderAdapter extends ArrayAdapter<ShoppingCartItem> {

        /**
         * Filled by the constructor from Globals.cartItems. The list passed in goes only to the
         * base ArrayAdapter; add, getCount and getItem all use this one.
         */
        private ArrayList<ShoppingCartItem> items = new ArrayList<ShoppingCartItem>();
        private OnCustomClickListener callback;

        public OrderAdapter(Context context, int textViewResourceId, ArrayList<ShoppingCartItem> items,OnCustomClickListener callback) {
            super(context, textViewResourceId, items);
            for(int i=0;i<Globals.cartItems.size();i++){
                // A line qualifies only if it matches Globals.SelectedProductID, has options in
                // OaE and has Qty above zero. The cart's own objects are held, so Qty changes made
                // here show in the cart.
                if(Globals.cartItems.get(i).ProductID==Globals.SelectedProductID && Globals.cartItems.get(i).OaE.size()>0 && Globals.cartItems.get(i).Qty>0){
                    this.items.add(Globals.cartItems.get(i));
                }
            }
            this.callback = callback;
        }

        @Override
        public void add(ShoppingCartItem object) {
            items.add(object);
            notifyDataSetChanged();
        }

        public int getCount() {
            return items.size();
        }

        public ShoppingCartItem getItem(int i) {
            return items.get(i);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Raises the line's quantity and passes the new total to Globals.addToCart. Every row kept
         * by the constructor has options, so for those rows the branch that opens ShowOptions and
         * finishes this activity is taken; quantity 2 becomes 3 and the user goes on to pick
         * options.
         */
        public void incQty(int pos){
            items.get(pos).Qty+=1;
            Globals.addToCart(items.get(pos).ProductID,items.get(pos).ProductName,items.get(pos).Qty,items.get(pos).Price,items.get(pos).OaE);
            if(items.get(pos).OaE.size()>0) {
                Globals.SelectedProductID = items.get(pos).ProductID;
                Intent intent = new Intent(this.getContext(), ShowOptions.class);
                startActivity(intent);
                finish();
            }
            if(Globals.cartItems.size()>0)
            {
                // findViewById here resolves on the enclosing activity's layout, not on a row.
                Button btnsend = (Button)findViewById(R.id.btnsendorder);
                btnsend.setVisibility(View.VISIBLE);
            }
        }
        /**
         * Quantity never goes below zero. At zero the line is removed from this list and, through
         * the removed object, from Globals.cartItems, which moves later rows up by one. The
         * selected product's Qty in Globals.products drops by one on each call.
         */
        public void decQty(int pos){
            if(items.get(pos).Qty>0) {
                items.get(pos).Qty-=1;
            }
            if(items.get(pos).Qty==0){
                Globals.cartItems.remove(items.remove(pos));
            }
            for(int i1=0;i1<Globals.products.size();i1++){
                if(Globals.products.get(i1).Product.PRODUCTID==Globals.SelectedProductID){
                    Globals.products.get(i1).Product.Qty-=1;
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Rows are recycled, so the click listeners are replaced on every bind to carry the
         * current position. Options are listed one per line under the product name, each prefixed
         * with "++". The price uses the device locale's currency format.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.product_row, null);
            }
            ShoppingCartItem o = items.get(position);
            if (o != null) {
                TextView tt1 = (TextView) v.findViewById(R.id.FirstCol);
                TextView tt2 = (TextView) v.findViewById(R.id.SecondCol);
                TextView tt3 = (TextView) v.findViewById(R.id.ThirdCol);
                TextView tt4 = (TextView) v.findViewById(R.id.FourthCol);

                Button btnAdd = (Button)v.findViewById(R.id.btnAdd);
                Button btnDel = (Button)v.findViewById(R.id.btnDelete);
                btnAdd.setOnClickListener(new CustomOnClickListener(this.callback, position, "inc"));
                btnDel.setOnClickListener(new CustomOnClickListener(this.callback, position, "dec"));

                if (tt2 != null) {
                    String optstring = "";
                    for(int l=0;l<o.OaE.size();l++)
                    {
                        optstring +="++"+o.OaE.get(l).Description+"\n";
                    }
                    tt2.setText(o.getProductName()+"\n"+optstring);
                }
                if(tt4 != null){
                    tt4.setText(NumberFormat.getCurrencyInstance().format(o.getPrice()));
                }
                if(tt1 != null){
                    tt1.setText(o.getQty().toString());
                }
                if (tt3 != null) {
                    tt3.setText("");
                }

            }
            return v;
        }
    }
}
