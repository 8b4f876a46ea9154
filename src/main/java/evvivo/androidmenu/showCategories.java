/*
 * Ordering screen for the selected table: a ListView holds the cart and a grid shows product tabs,
 * then a chosen tab's products. onCreate binds the cart adapter, may load the table's pending
 * ticket, then fills the grid with sorted tabs. A product with attribute mappings opens
 * ShowOptions for a result handled in onActivityResult; any other is added straight to the cart in
 * Globals, and the ticket is rebound to scroll to its row. Selected table, tabs, products and cart
 * live in Globals, server calls report through toasts, and the order button follows whether the
 * cart has orders.
 */
package evvivo.androidmenu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.builder.CompareToBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import evvivo.androidmenu.Model.CartDto;
import evvivo.androidmenu.Model.OptionsAndExtras;
import evvivo.androidmenu.Model.ProductAttrViewModel;
import evvivo.androidmenu.Model.ProductTab;
import evvivo.androidmenu.Model.ReceiptDto;
import evvivo.androidmenu.Model.ShoppingCartItem;
import evvivo.androidmenu.Util.ApiService;
import evvivo.androidmenu.Util.HttpClientService;
import evvivo.androidmenu.Util.Utilities;
import evvivo.androidmenu.adapters.OrderAdapter;
import evvivo.androidmenu.adapters.ProductTabButtonAdapter;
import evvivo.androidmenu.adapters.ProductsButtonAdapter;
import evvivo.androidmenu.listeners.OnCustomClickListener;

/**
 * Also receives the cart adapter's row-button clicks through OnCustomClickListener, with a sender
 * string naming the tapped action.
 */
public class showCategories extends BaseActivity implements OnCustomClickListener {


    /**
     * Replaced by each BindCartItems call, so callbacks read this field when they run rather than
     * keeping an earlier adapter.
     */
    private OrderAdapter m_adapter;
    /**
     * Set by SetQrCodeEnabled and dismissed in each of its callbacks.
     */
    private ProgressDialog m_ProgressDialog = null;
    /**
     * Backing list handed to the cart adapter; a new empty list is made on every bind.
     */
    private ArrayList<ShoppingCartItem> m_orders = null;
    private GridView gvPluGroupButtons, gvProductButtons;
    private TextView placeName;
    private Button btnShowPluButtons;
    private Button btnorder;
    /**
     * Retrofit service behind every asynchronous server call here.
     */
    private ApiService apiService;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before the runnables at the end of onCreate, because GetPendingTicket uses
        // it.
        apiService = HttpClientService.getApiService(this);
        setContentView(R.layout.categories);

        // Kept for the LoadPendingTicket extra checked further down.
        final Intent j = getIntent();


        placeName = (TextView) findViewById(R.id.placeName);
        // The header shows the table chosen earlier, read from Globals.
        placeName.setText(Globals.SelectedTableName);
        btnorder = (Button) findViewById(R.id.btnSendOrderFromCategoriesScreen);

        gvPluGroupButtons = (GridView) findViewById(R.id.gvGroupButtons);
        // Both grids take their column count from the setting in Globals.
        gvPluGroupButtons.setNumColumns(Globals.NumPluColumns);

        gvProductButtons = (GridView) findViewById(R.id.gvGroupButtons);
        gvProductButtons.setNumColumns(Globals.NumPluColumns);

        btnShowPluButtons = (Button) findViewById(R.id.btnShowPluButtons);
        btnShowPluButtons.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Returns the grid from a product list to the tab list.
                GetProductTabs();
            }
        });

        final Button btnHome = (Button) findViewById(R.id.placeName);
        btnHome.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {
                // Perform action on click

                Intent i = new Intent(v.getContext(), AndroidMenuActivity.class);
                startActivity(i);
                // finish() removes this screen so screens do not pile up; the back key does
                // nothing here, so this button is the way out.
                finish();
            }
        });

        final Button btnComposeKitchenMessage = (Button) findViewById(R.id.btnComposeKitchenMessage);
        btnComposeKitchenMessage.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {
                // Perform action on click

                Intent i = new Intent(v.getContext(), ShowComposeKitchenMessage.class);
                startActivity(i);

            }
        });


        final Button btnGetBill = (Button) findViewById(R.id.btnGetBill);
        btnGetBill.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {
                // Perform action on click

                // check if user wants to print on POS printer
                if (Globals.ShowReceiptBeforePrinting) {
                    // With the preview setting on, the bill is shown in ShowCurrentBill first;
                    // otherwise the print request goes straight to the server.
                    Intent i = new Intent(v.getContext(), ShowCurrentBill.class);
                    startActivity(i);
                } else {
                    PrintBillOnPosPrinter();
                }

            }
        });

        final Button btnSendSetStepTableToNextCourse = findViewById(R.id.btnSendSetStepTableToNextCourse);
        // When the setting hides this feature, the button stays in the layout but is disabled and
        // blanked; a disabled button delivers no clicks, so the listener below fires only when it
        // is enabled.
        if(!Globals.ShowTableNextCourseButton) {
            btnSendSetStepTableToNextCourse.setEnabled(false);
            btnSendSetStepTableToNextCourse.setText("");
        }
        btnSendSetStepTableToNextCourse.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {
                SendSetStepTableToNextCourse();
            }
        });


        // Sets the starting state from the cart as it is when the screen opens.
        SetOrderButtonState();
        btnorder.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {
                // Perform action on click

                Intent i = new Intent(v.getContext(), ShowOrderOverview.class);
                startActivity(i);

            }
        });

        // onCreate runs on the UI thread, where runOnUiThread executes its runnable at once, so
        // these three steps run in order and the adapter exists before GetPendingTicket's callback
        // adds rows to it.
        runOnUiThread(new Runnable() {
            public void run() {
                BindCartItems();
            }
        });

        // if "load pending ticket" is checked and this table "is in use", get the ticket from WCF
        if (j.getBooleanExtra("LoadPendingTicket", false) && Globals.LoadPendingTicket) {
            // Both the extra from the starting intent and the global setting must be true.
            runOnUiThread(new Runnable() {
                public void run() {
                    GetPendingTicket();
                }
            });
        }

        runOnUiThread(new Runnable() {
            public void run() {
                // The grid opens on the tab list.
                GetProductTabs();
            }
        });

    }

    /**
     * Enables the order button only while the cart has orders.
     */
    private void SetOrderButtonState() {
        if (Globals.CartHasOrders()) {
            this.btnorder.setEnabled(true);
            this.btnorder.setTextColor(Color.WHITE);
        } else {
            this.btnorder.setEnabled(false);
            this.btnorder.setTextColor(Color.GRAY);
        }
    }

    /**
     * Fetches the table's open ticket asynchronously and merges its lines into Globals.cartItems
     * and the adapter as read-only lines; a non-2xx status is shown with its code.
     */
    private void GetPendingTicket() {

        Call<List<CartDto>> call = apiService.getPendingTicket(Globals.SelectedTableNumber);
        call.enqueue(new Callback<List<CartDto>>() {
            @Override
            public void onResponse(Call<List<CartDto>> call, Response<List<CartDto>> response) {

                if (response.isSuccessful()) {
                    // request successful (status code 2xx)
                    final List<CartDto> shoppingCartItems = response.body();
                    // A successful but empty body leaves the cart untouched.
                    if (shoppingCartItems == null)
                        return;
                    ShoppingCartItem s;

                    for (CartDto d : shoppingCartItems) {
                        s = new ShoppingCartItem();
                        s.CategoryName = d.CategoryName;
                        // Options go into a new list so the cart line does not share the DTO's
                        // list object; d.OaE must be non-null, or addAll throws.
                        s.OaE = new ArrayList<>();
                        s.OaE.addAll(d.OaE);
                        s.PlaceID = d.PlaceID;
                        s.PlaceName = d.PlaceName;
                        s.Price = d.Price;
                        // Qty 0 marks the line as nothing new to order; ReadOnlyQty keeps what
                        // was already ordered.
                        s.Qty = 0.0;
                        s.ReadOnlyQty = d.ReadOnlyQty;
                        s.ProductID = d.ProductID;
                        s.ProductName = d.ProductName;
                        // Lines loaded from the server cannot be deleted from the cart on this
                        // device.
                        s.AllowDelete = false;

                        // A line is added, to both the global cart and the adapter, only when
                        // Globals.ReadOnlyItemAlreadyInCart does not report it for the same
                        // product id, name and options.
                        if (!Globals.ReadOnlyItemAlreadyInCart(d.ProductID, d.ProductName, d.OaE)) {
                            Globals.cartItems.add(s);
                            m_adapter.add(s);
                        }
                    }
                    // One refresh after the loop instead of one per row.
                    m_adapter.notifyDataSetChanged();

                } else {
                    // request NOT successful
                    Toast.makeText(showCategories.this, String.format("Er is een probleem met de verbinding: " + response.code(), false), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<List<CartDto>> call, Throwable t) {
                // Any transport failure is reported as "no bill found".
                Toast toast = Toast.makeText(getApplicationContext(), "Geen rekening gevonden voor gekozen tafel", Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }


    /**
     * Builds a new adapter over a fresh empty list, with row layout product_row and this activity
     * as click callback, and attaches it to the cart ListView; the android.R.id.empty view is
     * shown while the adapter reports no rows.
     */
    private void BindCartItems() {
        ListView itemListView = (ListView) findViewById(R.id.lvCartItems);
        m_orders = new ArrayList<>();
        m_adapter = new OrderAdapter(this, R.layout.product_row, m_orders, false, this);
        itemListView.setEmptyView(findViewById(android.R.id.empty));
        itemListView.setAdapter(m_adapter);
    }

    /**
     * Dispatches a cart row's button by sender: "inc" and "dec" change the quantity through the
     * adapter, and "addFreeText" opens a multi-line dialog. For any sender the list is refreshed
     * and the order button state is recomputed.
     */
    @Override
    public void OnCustomClick(View v, int position, String sender) {
        if (sender == "inc") {
            m_adapter.incQty(position);
            position++;
        }
        if (sender == "dec") {
            m_adapter.decQty(position);
            position--;
        }
        if (sender == "addFreeText") {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            // Captured for the dialog's listener, which runs later, after Ok is tapped.
            int idx = position;
            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            input.setLines(5);
            input.setSingleLine(false);
            input.setMaxLines(10);
            input.setGravity(Gravity.TOP | Gravity.LEFT);
            alert.setTitle("Vrije tekst").setMessage("").setView(input)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String s = input.getText().toString();
                            // The text is stored as an extra option with id 0 and price 0.00 on
                            // that row's item, so it travels with that cart line.
                            m_adapter.getItem(idx).OaE.add(new OptionsAndExtras(0, s, 0.00));
                            // show() returns at once, so the refresh at the end of the method runs
                            // before any text exists; this second refresh shows the added text.
                            m_adapter.notifyDataSetChanged();
                        }
                    }).setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
        }
        m_adapter.notifyDataSetChanged();
        SetOrderButtonState();
    }

    /**
     * Reads the bill with a blocking HTTP GET and parses only the first line of the response as a
     * JSON ReceiptDto. Any exception, including an empty body where readLine gives null and
     * readValue fails, is shown as a toast and makes the result null, so callers must check for
     * null.
     */
    public ReceiptDto GetBill() {
        ObjectMapper mapper;
        ReceiptDto orderResult = new ReceiptDto();
        try {
            URL url = new URL(Globals.WCFBaseUrl + "GetBill?tableNumber=" + Globals.SelectedTableNumber);

            URLConnection connection = url.openConnection();
            BufferedReader input = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            String line = input.readLine();
            mapper = new ObjectMapper();
            orderResult = mapper.readValue(line, ReceiptDto.class);

            input.close();
        } catch (Exception e) {
            Toast toast = Toast.makeText(this, e.toString(), Toast.LENGTH_LONG);
            toast.show();
            orderResult = null;
        }
        return orderResult;
    }

    /**
     * Shows a modal progress dialog, then asks the server to activate the QR code for the table;
     * every outcome dismisses the dialog through Utilities.DismissDialog and shows a toast.
     */
    public void SetQrCodeEnabled() {
        m_ProgressDialog = ProgressDialog.show(this, "Even geduld a.u.b.", "De QR code wordt geactiveerd ...", true);

        Call<Void> call = apiService.activateqrcode(Globals.SelectedTableNumber);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

                if (response.isSuccessful()) {
                    // request successful (status code 2xx)
                    Toast.makeText(getApplicationContext(), "QR code is geactiveerd", Toast.LENGTH_LONG).show();
                    Utilities.DismissDialog(showCategories.this, m_ProgressDialog);
                } else {
                    // request NOT successful
                    Utilities.DismissDialog(showCategories.this, m_ProgressDialog);
                    Toast.makeText(getApplicationContext(), "Fout tijdens het activeren van de QR code", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Utilities.DismissDialog(showCategories.this, m_ProgressDialog);
                Toast.makeText(getApplicationContext(), "Fout tijdens het activeren van de QR code", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Asks the server to print the table's bill on the POS printer, sending the table number and
     * Globals.PeopleId; the outcome is reported only as a toast.
     */
    public void PrintBillOnPosPrinter() {
        Call<Void> call = apiService.printBillOnPOSPrinter(Globals.SelectedTableNumber, Globals.PeopleId);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

                if (response.isSuccessful()) {
                    // request successful (status code 2xx)
                    Toast.makeText(getApplicationContext(), "De rekening is geprint.", Toast.LENGTH_LONG).show();
                } else {
                    // request NOT successful
                    Toast.makeText(showCategories.this, String.format("Er is een probleem met de verbinding: " + response.code(), false), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Printen mislukt!", Toast.LENGTH_LONG).show();
            }
        });
    }



    /**
     * Sends the step-to-next-course message for the table with Globals.PeopleId; a non-2xx status
     * and a transport failure give the same failure toast.
     */
    public void SendSetStepTableToNextCourse() {
        Call<Void> call = apiService.setStepTableToNextCourse(Globals.SelectedTableNumber, Globals.PeopleId);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

                if (response.isSuccessful()) {
                    // request successful (status code 2xx)
                    Toast.makeText(getApplicationContext(), "Het bericht is verstuurd.", Toast.LENGTH_LONG).show();
                } else {
                    // request NOT successful
                    Toast.makeText(getApplicationContext(), "Bericht versturen is mislukt!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Bericht versturen is mislukt!", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Sorts a copy of Globals.productTabs so the global order stays untouched, shows it as tab
     * buttons, and maps a tapped position back through the same sorted list.
     */
    public void GetProductTabs() {
        final ArrayList<ProductTab> catSorted = new ArrayList<>();
        catSorted.addAll(Globals.productTabs);
        /*Sort ascending*/
        Collections.sort(catSorted, new Comparator<ProductTab>() {
            @Override
            public int compare(ProductTab o1, ProductTab o2) {
                // DisplayOrder first, then Name breaks ties: tabs (2,"Wine"), (1,"Soup"),
                // (1,"Beer") come out as Beer, Soup, Wine.
                return new CompareToBuilder()
                        .append(o1.DisplayOrder, o2.DisplayOrder)
                        .append(o1.Name, o2.Name)
                        .toComparison();
            }
        });
        gvPluGroupButtons.setAdapter(new ProductTabButtonAdapter(this, catSorted, catSorted.size()));


        // add event handler
        gvPluGroupButtons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Position indexes catSorted, the same final list the adapter was built from, so
                // grid position and tab always match.
                Globals.SelectedCategoryName = catSorted.get(position).Name;
                Globals.SelectedCategoryNumber = catSorted.get(position).ProductTabId;

                // Tab name and id are stored in Globals before GetProducts runs.
                GetProducts();

            }
        });


    }

    /**
     * Handles the result of ShowOptions, started with request code 0; requestCode and resultCode
     * are not checked, so any result rebinds the ticket.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // When the result has no "idx" extra, row 0 is selected; a result without data, from an
        // options screen that closed without a choice, scrolls nowhere.
        int rowIdx = data == null ? -1 : data.getIntExtra("idx", 0);
        RebindTicket(rowIdx);

    }

    /**
     * Rebuilds the cart adapter, then scrolls to rowIdx, with -1 meaning no scroll; post defers
     * setSelection until the list has handled the new adapter.
     */
    private void RebindTicket(final int rowIdx) {
        BindCartItems();
        final ListView itemListView = (ListView) findViewById(R.id.lvCartItems);
        itemListView.post(new Runnable() {
            @Override
            public void run() {
                if (rowIdx != -1)
                    itemListView.setSelection(rowIdx);
            }
        });
        SetOrderButtonState();
    }

    /**
     * Empty override: the system back key does nothing on this screen, and leaving goes through
     * the home button.
     */
    @Override
    public void onBackPressed() {
        // disable the back button
    }

    public void GetProducts() {
        // always fill the products list (if a product was removed from the server,
        // we dont want that product to show up in our list!)
        Globals.fillProductsSubSet();

        // Sorting a copy leaves Globals.products in its own order; this final list backs both the
        // adapter and the click positions.
        final ArrayList<ProductAttrViewModel> products = new ArrayList<>();
        products.addAll(Globals.products);
        /*Sort ascending*/
        Collections.sort(products, new Comparator<ProductAttrViewModel>() {
            @Override
            public int compare(ProductAttrViewModel o1, ProductAttrViewModel o2) {
                // Same ordering as the tabs: DisplayOrder first, product name for ties.
                return new CompareToBuilder()
                        .append(o1.DisplayOrder, o2.DisplayOrder)
                        .append(o1.Product.PRODUCTNAME, o2.Product.PRODUCTNAME)
                        .toComparison();
            }
        });
        gvProductButtons.setAdapter(new ProductsButtonAdapter(this, products, products.size()));



        // add event handler
        gvProductButtons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

                // check if product has mappings with attributes
                if(products.get(position).ProductAttrMappings.size() > 0) {

                    // remember the selected product id
                    Globals.SelectedProductID = products.get(position).Product.PRODUCTID;

                    // select the product and show possible options
                    final Intent s = new Intent(v.getContext(), ShowOptions.class);

                    // ShowOptions gets the product's id, name and price including VAT as extras;
                    // the id is also stored in Globals.SelectedProductID.
                    s.putExtra("PRODUCTID", products.get(position).Product.PRODUCTID);
                    s.putExtra("PRODUCTNAME", products.get(position).Product.PRODUCTNAME);
                    s.putExtra("PriceInclVat", products.get(position).Product.Price);
                    // Request code 0; the result comes back through onActivityResult, which
                    // rebinds the ticket at the returned "idx".
                    startActivityForResult(s, 0);
                }
                else {
                    // quickly add the item to the cart
                    int idx = Globals.addToCart(products.get(position).Product.PRODUCTID, products.get(position).Product.PRODUCTNAME, 1, products.get(position).Product.Price, new ArrayList<OptionsAndExtras>());
                    // One unit with no options; addToCart returns the line's row index, which
                    // RebindTicket scrolls to.
                    RebindTicket(idx);
                }
            }
        });
    }
}
