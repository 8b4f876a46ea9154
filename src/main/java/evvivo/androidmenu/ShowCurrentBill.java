/*
 * Shows the bill for the table in Globals.SelectedTableNumber and takes cash or PIN payment for
 * it. onCreate wires the buttons, and BindCartItems builds an empty list. GetCurrentBill then
 * fills that list from the server and sets _grandTotal. Each payment button opens
 * TakePaymentFragment with the open amount, and the fragment reports back through onComplete.
 * onComplete either records a partial payment and lowers the open amount or, once a payment covers
 * it, sends every recorded payment to the server in Process. The print button asks the server to
 * print the bill and leaves the screen.
 */
package evvivo.androidmenu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import evvivo.androidmenu.Fragments.TakePaymentFragment;
import evvivo.androidmenu.Model.CartDto;
import evvivo.androidmenu.Model.OptionsAndExtras;
import evvivo.androidmenu.Model.PaymentDto;
import evvivo.androidmenu.Model.ProcessPaymentRequest;
import evvivo.androidmenu.Model.ProcessPaymentRequestHeader;
import evvivo.androidmenu.Model.ProcessPaymentRequestLines;
import evvivo.androidmenu.Model.ReceiptDto;
import evvivo.androidmenu.Model.ShoppingCartItem;
import evvivo.androidmenu.Util.ApiService;
import evvivo.androidmenu.Util.HttpClientService;
import evvivo.androidmenu.Util.Utilities;
import evvivo.androidmenu.adapters.CurrentBillAdapter;

public class ShowCurrentBill extends AppCompatActivity implements TakePaymentFragment.OnCompleteListener {

    /**
     * One dialog field serves both the bill load and payment processing; each show replaces the
     * reference that the callbacks later dismiss.
     */
    private ProgressDialog m_ProgressDialog = null;
    private ArrayList<ShoppingCartItem> m_orders = null;
    private CurrentBillAdapter m_adapter;

    /**
     * Sum in cents of the partial payments that did not cover the open amount, cash and PIN
     * together; it feeds the button captions.
     */
    private double _customerTotalGiven;
    /**
     * Amount still open, in cents; it starts as the bill total and drops by each partial payment,
     * while a covering payment leaves it unchanged.
     */
    private double _grandTotal;
    private Button btnTakeCashPayment;
    private Button btnTakePinPayment;
    private TextView placeName;
    /**
     * Payments in the order they were taken, as euros with two decimals; Process sends the whole
     * list, so partial payments wait here until the covering one is sent.
     */
    private ArrayList<PaymentDto> payments;

    private ApiService apiService;


    /**
     * The order of setup matters: apiService must exist and BindCartItems must have created
     * m_adapter before GetCurrentBill, because its callback adds rows through that adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        apiService = HttpClientService.getApiService(this);

        setContentView(R.layout.current_bill);

        placeName = (TextView) findViewById(R.id.placeName);
        placeName.setText(Globals.SelectedTableName);

        payments = new ArrayList<>();

        ((Button) findViewById(R.id.placeName)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent j = new Intent(v.getContext(), AndroidMenuActivity.class);
                startActivity(j);
                finish();
            }

        });

        ((Button) findViewById(R.id.btnCancelSendPrintReceipt)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent j = new Intent(v.getContext(), showCategories.class);
                startActivity(j);
                finish();
            }
        });

        ((Button) findViewById(R.id.btnSendPrintReceipt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrintBillOnPosPrinter();

                Intent j = new Intent(v.getContext(), AndroidMenuActivity.class);
                startActivity(j);
                finish();
            }
        });

        btnTakeCashPayment = (Button) findViewById(R.id.btnTakeCashPayment);
        btnTakePinPayment = (Button) findViewById(R.id.btnTakePinPayment);

        // When checkout is not allowed, the payment buttons are removed from the layout and get no
        // listeners, so the screen can only show and print the bill.
        if (!Globals.AllowCheckout) {
            btnTakeCashPayment.setVisibility(View.GONE);
            btnTakePinPayment.setVisibility(View.GONE);
        } else {
            btnTakeCashPayment.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The number passed here, 1 for cash and 2 for PIN, travels through the dialog
                    // back into onComplete and into each PaymentDto.
                    TakePayment(1);
                }
            });

            btnTakePinPayment.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    TakePayment(2);
                }
            });
        }

        _grandTotal = 0;
        _customerTotalGiven = 0;

        BindCartItems();

        GetCurrentBill();
    }

    /**
     * Loads the bill asynchronously behind a blocking progress dialog; on an unsuccessful response
     * or a failed call only a toast appears, the list stays empty and _grandTotal stays 0.
     */
    private void GetCurrentBill() {

        m_ProgressDialog = ProgressDialog.show(ShowCurrentBill.this, "Even geduld a.u.b.", "De gegevens worden opgehaald ...", true);

        apiService.getBill(Globals.SelectedTableNumber).enqueue(new Callback<ReceiptDto>() {
            @Override
            public void onResponse(Call<ReceiptDto> call, Response<ReceiptDto> response) {
                if (response.isSuccessful()) {
                    Utilities.DismissDialog(ShowCurrentBill.this, m_ProgressDialog);
                    ReceiptDto d = response.body();
                    // Each receipt line becomes a ShoppingCartItem holding only its options and
                    // extras, quantity and product name, and is added through the adapter into
                    // m_orders.
                    for (CartDto c : d.ReceiptBody) {

                        ShoppingCartItem orderItem = new ShoppingCartItem();
                        orderItem.OaE = new ArrayList<>();
                        for (OptionsAndExtras oae : c.OaE) {
                            orderItem.OaE.add(oae);
                        }

                        orderItem.Qty = c.ReadOnlyQty;
                        orderItem.ProductName = c.ProductName;

                        m_adapter.add(orderItem);
                    }
                    m_adapter.notifyDataSetChanged();

                    // The Dutch locale formats the total as euros with a decimal comma.
                    NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(new Locale("NL", "nl"));
                    TextView tv  = (TextView)findViewById(R.id.tvGrandTotal);
                    tv.setText("TOTAAL: " + currencyFormatter.format(d.ReceiptTotalAmount));

                    // Converts the euro amount to whole cents; 23.75 becomes 2375.0, the unit that
                    // TakePaymentFragment and onComplete work in.
                    _grandTotal = Math.round(d.ReceiptTotalAmount * 100);

                    Utilities.DismissDialog(ShowCurrentBill.this, m_ProgressDialog);

                    // A zero total leaves nothing to pay; INVISIBLE hides the payment buttons but
                    // keeps their space in the layout.
                    if (_grandTotal == 0) {
                        btnTakeCashPayment.setVisibility(View.INVISIBLE);
                        btnTakePinPayment.setVisibility(View.INVISIBLE);
                    }

                } else {
                    Utilities.DismissDialog(ShowCurrentBill.this, m_ProgressDialog);

                    Toast toast = Toast.makeText(getApplicationContext(), "Geen rekening gevonden voor gekozen tafel", Toast.LENGTH_LONG);
                    toast.show();
                }
            }

            @Override
            public void onFailure(Call<ReceiptDto> call, Throwable t) {
                Utilities.DismissDialog(ShowCurrentBill.this, m_ProgressDialog);

                Toast toast = Toast.makeText(getApplicationContext(), "Geen rekening gevonden voor gekozen tafel", Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    private void BindCartItems() {
        ListView lvShoppingCart = (ListView) findViewById(R.id.lvCurrentBill);

        m_orders = new ArrayList<>();

        this.m_adapter = new CurrentBillAdapter(this, R.layout.current_bill_line, m_orders);
        lvShoppingCart.setEmptyView(findViewById(android.R.id.empty));
        lvShoppingCart.setAdapter(this.m_adapter);
    }

    /**
     * Only asks the server to print; the click handler finishes the activity right after
     * enqueueing, so the result toast arrives after finish() has already run.
     */
    public void PrintBillOnPosPrinter() {
        apiService.printBillOnPOSPrinter(Globals.SelectedTableNumber, Globals.PeopleId).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    Toast toast = Toast.makeText(getApplicationContext(), "De rekening is geprint.", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    Toast.makeText(ShowCurrentBill.this, String.format("Er is een probleem met de verbinding: " + response.code(), false), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Toast toast = Toast.makeText(getApplicationContext(), "Printen mislukt!", Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    /**
     * Hands the dialog the open amount in cents, not the original total, so after a partial
     * payment the dialog starts from what remains.
     */
    private void TakePayment(int paymentNumber) {
        Bundle bundle = new Bundle();
        bundle.putDouble("grandTotal", _grandTotal);
        bundle.putInt("paymentNumber", paymentNumber);
        DialogFragment takePaymentFragment = new TakePaymentFragment();
        takePaymentFragment.setArguments(bundle);
        takePaymentFragment.show(getSupportFragmentManager(), "takePayment");
    }

    /**
     * Example with 2375 cents open: a cash payment of 1000 is recorded as 10.00 and leaves 1375
     * open. A later PIN payment of 1500 covers that, shows an open amount of minus 1.25 euros as
     * change and calls Process with both payments.
     */
    @Override
    public void onComplete(double customerGivenAmount, int paymentNumber) {

        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(new Locale("NL", "nl"));
        TextView tv  = (TextView)findViewById(R.id.tvGrandTotal);
        tv.setText("TOTAAL OPENSTAAND: " + currencyFormatter.format((_grandTotal - customerGivenAmount) / 100));

        // Dividing by 100 turns cents back into euros, and scale 2 rounds half up, so 1000 becomes
        // 10.00 in the PaymentDto.
        BigDecimal custAmt = BigDecimal.valueOf(customerGivenAmount / 100).setScale(2, BigDecimal.ROUND_HALF_UP);
        PaymentDto dto = new PaymentDto(paymentNumber, custAmt);
        payments.add(dto);

        // The covering payment is already in payments before Process reads the list, so it is sent
        // together with every earlier partial payment.
        if (customerGivenAmount >= _grandTotal) {
            try {
                // A JSONException from Process is only printed, and the activity stays open.
                Process(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            _grandTotal -= customerGivenAmount;
            _customerTotalGiven += customerGivenAmount;
            if(paymentNumber == 1){
                Button cashBtn  = (Button)findViewById(R.id.btnTakeCashPayment);
                // The caption shows _customerTotalGiven, which sums the partial payments of both
                // types.
                cashBtn.setText("Contant\n" + currencyFormatter.format(_customerTotalGiven / 100));
            }
            if(paymentNumber == 2){
                Button pinBtn  = (Button)findViewById(R.id.btnTakePinPayment);
                pinBtn.setText("PIN\n" + currencyFormatter.format(_customerTotalGiven / 100));
            }
        }
    }

    /**
     * Builds one request from the table, user and terminal globals plus one line per recorded
     * payment in order, then posts it behind a progress dialog; shouldFinishAfter decides whether
     * a successful reply closes the activity.
     */
    private void Process(final boolean shouldFinishAfter) throws JSONException {

        ProcessPaymentRequestHeader header = new ProcessPaymentRequestHeader();
        header.TableNumber = Globals.SelectedTableNumber;
        header.PeopleId = Globals.PeopleId;
        header.TerminalId = Globals.TerminalId;

        header.Payments = new ArrayList<>();
        for (PaymentDto pay : payments) {
            ProcessPaymentRequestLines line = new ProcessPaymentRequestLines();
            line.CustomerGivenAmount = pay.CustomerGivenAmount;
            line.PaymentNumber = pay.PaymentNumber;
            header.Payments.add(line);
        }


        ProcessPaymentRequest request = new ProcessPaymentRequest();
        request.processPaymentDto = header;

        m_ProgressDialog = ProgressDialog.show(ShowCurrentBill.this, "Even geduld a.u.b.", "Betaling wordt verwerkt ...", true);

        apiService.processPayment(request).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Betaling is verwerkt", Toast.LENGTH_LONG);
                    toast.show();
                    Utilities.DismissDialog(ShowCurrentBill.this, m_ProgressDialog);

                    // On failure the activity stays open and the covering payment that failed
                    // leaves the list, so the next one takes its place beside the partial ones.
                    if (shouldFinishAfter) {
                        finish();
                    }
                } else {
                    Utilities.DismissDialog(ShowCurrentBill.this, m_ProgressDialog);
                    payments.remove(payments.size() - 1);

                    Toast toast = Toast.makeText(getApplicationContext(), "Fout tijdens het verwerken van de betaling", Toast.LENGTH_LONG);
                    toast.show();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Utilities.DismissDialog(ShowCurrentBill.this, m_ProgressDialog);
                payments.remove(payments.size() - 1);

                Toast toast = Toast.makeText(getApplicationContext(), "Fout tijdens het verwerken van de betaling", Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }
}
