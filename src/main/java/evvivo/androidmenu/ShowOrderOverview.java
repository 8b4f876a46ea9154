/*
 * Lists the cart lines for the selected place, lets the user change quantities, and sends the
 * order to the server. onCreate binds an OrderAdapter to m_orders, wires the navigation buttons
 * and starts a thread whose only job is to post returnRes back to the UI thread, which fills the
 * adapter and dismisses the loading dialog. The send button checks connectivity, shows a progress
 * dialog and calls SendOrder, which builds the request from Globals and Globals.cartItems and
 * posts it asynchronously. On success the place's cart is reset and control returns to
 * AndroidMenuActivity; on any failure OnSendOrderFailure dismisses the dialog and asks the user to
 * retry. m_ProgressDialog is shared by the loading and sending paths.
 */
package evvivo.androidmenu;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import evvivo.androidmenu.Model.OrderHeaderRequestDto;
import evvivo.androidmenu.Model.OrderRequestDto;
import evvivo.androidmenu.Model.OrderlineRequestDto;
import evvivo.androidmenu.Model.ShoppingCartItem;
import evvivo.androidmenu.Util.ApiService;
import evvivo.androidmenu.Util.HttpClientService;
import evvivo.androidmenu.Util.Utilities;
import evvivo.androidmenu.adapters.OrderAdapter;
import evvivo.androidmenu.listeners.OnCustomClickListener;

/**
 * Implements OnCustomClickListener so the adapter's per-row buttons report back to OnCustomClick.
 */
public class ShowOrderOverview extends ListActivity implements OnCustomClickListener {
    private OrderAdapter m_adapter;

    private Runnable viewOrders;
    private ArrayList<ShoppingCartItem> m_orders = null;
    private Button btnorder;
    /**
     * Refers to whichever progress dialog is currently shown; showing the send dialog overwrites
     * the loading dialog's reference.
     */
    private ProgressDialog m_ProgressDialog = null;

    private ApiService apiService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dishes);
        apiService = HttpClientService.getApiService(this);
        m_orders = new ArrayList<ShoppingCartItem>();
        // The adapter gets the same list instance as m_orders, and this activity as its click
        // listener.
        this.m_adapter = new OrderAdapter(this, R.layout.product_row, m_orders,true,this);
        setListAdapter(this.m_adapter);

        Button backbtn = (Button) findViewById(R.id.btnback);
        backbtn.setText("Terug");
        backbtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // finish() after startActivity keeps this screen off the back stack, and the same
                // holds for the place button below.
                Intent intent = new Intent(v.getContext(), showCategories.class);
                startActivity(intent);
                finish();
            }
        });

        Button btnBackToPlaces = (Button) findViewById(R.id.btnBackToPlacesFromOrderOverview);
        // The button is labelled with the selected table name from Globals.
        btnBackToPlaces.setText(Globals.SelectedTableName);
        btnBackToPlaces.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(v.getContext(), AndroidMenuActivity.class);
                startActivity(intent);
                finish();
            }
        });


        Button btnComposeKitchenMessage = (Button) findViewById(R.id.btnComposeKitchenMessage);
        btnComposeKitchenMessage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // No finish() here, so leaving the kitchen message screen returns to this
                // overview.
                Intent intent = new Intent(v.getContext(), ShowComposeKitchenMessage.class);
                startActivity(intent);
            }
        });


        btnorder = (Button) findViewById(R.id.btnsendorder);
        btnorder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // Only sends when a network is active; otherwise an alert is shown whose OK button
                // does nothing but close it.
                if (checkOnlineState() == true)
                {
                    // The dialog is shown before the asynchronous call, and it is dismissed in
                    // onResponse on success or in OnSendOrderFailure.
                    m_ProgressDialog = ProgressDialog.show(ShowOrderOverview.this,"Even geduld a.u.b.", "Versturen bestelling ...", true);
                    SendOrder();
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ShowOrderOverview.this);
                    builder.setTitle("Controleer WI-FI verbinding")
                            .setMessage("Er is geen WI-FI verbinding.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .show();
                }
            }
        });

        viewOrders = new Runnable(){
            @Override
            public void run() {
                GetProducts();
            }
        };

        Thread thread =  new Thread(null, viewOrders, "GetProducts");
        thread.start();
        // Because GetProducts posts returnRes from a background thread, returnRes runs only after
        // onCreate returns, so this dialog is already assigned when returnRes dismisses it.
        m_ProgressDialog = ProgressDialog.show(ShowOrderOverview.this,"Please wait...", "Retrieving data ...", true);
    }

    public boolean checkOnlineState()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Any active network counts, whether connected or still connecting; a null NetworkInfo
        // means there is none.
        if (activeNetwork != null  && activeNetwork.isConnectedOrConnecting() ) {
            return true;
        }
        else
            return false;
    }

    /**
     * Runs on the UI thread: it copies any items in m_orders into the adapter, dismisses the
     * loading dialog and refreshes the list.
     */
    private Runnable returnRes = new Runnable() {

        @Override
        public void run() {
            if(m_orders != null && m_orders.size() > 0){
                m_adapter.notifyDataSetChanged();
                for(int i=0;i<m_orders.size();i++)
                    m_adapter.add(m_orders.get(i));
            }
            Utilities.DismissDialog(ShowOrderOverview.this, m_ProgressDialog);
            m_adapter.notifyDataSetChanged();
        }
    };

    /**
     * Runs on the "GetProducts" background thread and only hands returnRes to the UI thread.
     */
    public void GetProducts() {
        runOnUiThread(returnRes);
    }

    public void SendOrder()
    {
        OrderRequestDto orderRequestDto = new OrderRequestDto();
        orderRequestDto.UniqueOrderGuid = Globals.UniqueOrderGuid;
        orderRequestDto.PeopleId = Globals.PeopleId;
        orderRequestDto.PlaceID=Globals.SelectedTableNumber;
        orderRequestDto.PlaceName=Globals.SelectedTableName;
        orderRequestDto.TerminalId = Globals.TerminalId;
        orderRequestDto.UpdateNumberOfGuests = Globals.NumberOfGuests;
        orderRequestDto.Orderlines = new ArrayList<>();

        // Only cart items with Qty above zero become order lines; with quantities 2 and 0, one
        // line is sent.
        for (int i=0; i<Globals.cartItems.size(); i++)
        {
            OrderlineRequestDto orderlineRequestDto = null;
            if (Globals.cartItems.get(i).Qty > 0.0)
            {
                orderlineRequestDto = new OrderlineRequestDto();
                // IDs and price are sent as strings, while the quantity is sent as an int.
                orderlineRequestDto.PlaceID = String.valueOf(Globals.cartItems.get(i).getPlaceID());
                orderlineRequestDto.PlaceName = Globals.cartItems.get(i).getPlaceName();
                orderlineRequestDto.ProductID = String.valueOf(Globals.cartItems.get(i).getProductID());
                orderlineRequestDto.ProductName = Globals.cartItems.get(i).getProductName();
                orderlineRequestDto.CategoryName = Globals.cartItems.get(i).getCategoryName();
                orderlineRequestDto.Price = String.valueOf(Globals.cartItems.get(i).getPrice());
                // intValue drops any fractional part, so a quantity of 2.7 is sent as 2.
                orderlineRequestDto.Qty = Globals.cartItems.get(i).getQty().intValue();
                orderlineRequestDto.OaE = Globals.cartItems.get(i).getOaE();
                orderRequestDto.Orderlines.add(orderlineRequestDto);
            }
        }
        OrderHeaderRequestDto orderHeader = new OrderHeaderRequestDto();
        orderHeader.order = orderRequestDto;

        // enqueue returns at once; Retrofit on Android delivers the callbacks on the main thread.
        Call<Void> call = apiService.sendOrder(orderHeader);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Any 2xx status counts as success, and only then are the place's cart cleared and
                // this screen closed.
                if (response.isSuccessful()) {
                    Utilities.DismissDialog(ShowOrderOverview.this, m_ProgressDialog);
                    Globals.ResetCartForPlaceID();
                    Intent intent = new Intent(getApplicationContext(), AndroidMenuActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // A non-2xx reply is handled the same way as a transport failure.
                    OnSendOrderFailure();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                OnSendOrderFailure();
            }
        });
    }

    /**
     * Leaves the cart untouched, so the user can press send again.
     */
    private void OnSendOrderFailure()
    {
        Utilities.DismissDialog(ShowOrderOverview.this, m_ProgressDialog);
        // Posting through runOnUiThread lets the alert be shown whichever thread calls this.
        runOnUiThread(new Runnable() {
            public void run() {
                new androidx.appcompat.app.AlertDialog.Builder(ShowOrderOverview.this)
                        .setMessage("Versturen mislukt, probeer opnieuw")
                        .setCancelable(false)
                        .setPositiveButton("OK", null)
                        .show();
            }
        });
    }
    /**
     * Only "inc" and "dec" change a quantity; for any other value the list is just redrawn and the
     * button state rechecked.
     */
    @Override
    public void OnCustomClick(View v, int position, String buttonclicked) {
        if (buttonclicked == "inc") {
            m_adapter.incQty(position);
            position++;
        }
        if (buttonclicked == "dec") {
            m_adapter.decQty(position);
        }
        m_adapter.notifyDataSetChanged();
        // Rechecked after every change so the send button tracks whether the cart still has
        // orders.
        SetOrderButtonState();
    }
    /**
     * The empty body makes the Back key do nothing, so this screen is left only through its
     * buttons.
     */
    @Override
    public void onBackPressed()
    {

    }
    /**
     * Enabled with white text only while Globals.CartHasOrders() is true; otherwise it is disabled
     * and greyed.
     */
    private void SetOrderButtonState()
    {
        if(Globals.CartHasOrders() )
        {
            btnorder.setEnabled(true);
            btnorder.setTextColor(Color.WHITE);
        }
        else
        {
            btnorder.setEnabled(false);
            btnorder.setTextColor(Color.GRAY);
        }
    }
}
