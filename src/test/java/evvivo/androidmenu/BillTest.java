/*
 * Runs the kitchen-message, next-course, bill and payment screens end to end. Each test saves
 * settings, sends order lines to the server as another terminal would, launches the app and opens
 * table 2. It then checks what the server records and prints. tableWithTicket builds the shared
 * ticket, and openBill waits until its three lines have loaded. payDialog and ok drive the payment
 * dialog, and euro builds the expected currency text.
 */
package evvivo.androidmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import evvivo.androidmenu.controls.NumberPicker;
import evvivo.androidmenu.controls.currencyEdit.CurrencyEditText;

@RunWith(RobolectricTestRunner.class)
public class BillTest extends AppTestSupport {

    /** Table 2 with 2 cola and a steak with mushrooms: 2 x 2.50 + 21.00 = 26.00. */
    showCategories tableWithTicket(int... settings) throws Exception {
        // The optional check box ids are ticked on the settings screen before it is saved.
        enterSettings("DEBUG", settings);
        order(2, COLA);
        order(2, COLA);
        // The option appears on the bill as a "++" line under the product name.
        order(2, "{\"ProductID\":\"301\",\"ProductName\":\"Biefstuk\",\"Price\":\"21.0\",\"Qty\":1,"
                + "\"OaE\":[{\"ValID\":121,\"Description\":\"Champignons\",\"Priceinfluence\":1.5}]}");
        return openTable(startApp(), "2");
    }

    /**
     * Joins everything printed so far, so an endsWith check looks at the latest print.
     */
    String printed() {
        return String.join("", service.printed);
    }

    @Test
    public void kitchenMessageSendsGuestsTextAndPresets() throws Exception {
        showCategories categories = tableWithTicket();
        categories.findViewById(R.id.btnComposeKitchenMessage).performClick();
        ShowComposeKitchenMessage message = next(categories, ShowComposeKitchenMessage.class);
        ((EditText) message.findViewById(R.id.txtFreeText)).setText("Geen ui");
        TableLayout presets = OrderTest.find(message.findViewById(R.id.llStaticMessagesContainer), TableLayout.class);
        OrderTest.click(presets, "Kinderportie");
        // With failWith at 500 the send fails: the error toast shows and the screen stays open,
        // keeping its input for the retry.
        service.failWith = 500;
        message.findViewById(R.id.btnSendComposedMessage).performClick();
        waitUntil(() -> ShadowToast.showedToast("Fout tijdens het versturen van het bericht"));
        assertFalse(message.isFinishing());

        // a guest count of 0 is left out
        service.failWith = 0;
        message.findViewById(R.id.btnSendComposedMessage).performClick();
        waitUntil(message::isFinishing);
        // No guest line is printed because the picker is still at 0; the free text comes first,
        // then the chosen presets.
        assertTrue(printed().endsWith("KITCHEN message table 2\nfreetext: Geen ui\nstaticmessageoptions: Kinderportie\n"));

        categories.findViewById(R.id.btnComposeKitchenMessage).performClick();
        ShowComposeKitchenMessage second = next(categories, ShowComposeKitchenMessage.class);
        ((NumberPicker) second.findViewById(R.id.nbpNumberOfGuests)).setValue(5);
        second.findViewById(R.id.btnSendComposedMessage).performClick();
        waitUntil(second::isFinishing);
        assertTrue(printed().endsWith("KITCHEN message table 2\nguests: 5\n"));

        categories.findViewById(R.id.btnComposeKitchenMessage).performClick();
        ShowComposeKitchenMessage cancelled = next(categories, ShowComposeKitchenMessage.class);
        cancelled.findViewById(R.id.btnCancelComposeMessage).performClick();
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void nextCourseIsSentOrBlankedBySetting() throws Exception {
        showCategories categories = tableWithTicket();
        categories.findViewById(R.id.btnSendSetStepTableToNextCourse).performClick();
        // Waits until the server has put the table's ticket on course 1.
        waitUntil(() -> service.ticket(2).course == 1);
        waitUntil(() -> ShadowToast.showedToast("Het bericht is verstuurd."));

        // The flag is set directly in Globals and checked on a freshly opened categories screen;
        // tapping the place name goes back to the floor plan.
        Globals.ShowTableNextCourseButton = false;
        categories.findViewById(R.id.placeName).performClick();
        showCategories again = openTable(next(categories, AndroidMenuActivity.class), "2");
        Button nextCourse = again.findViewById(R.id.btnSendSetStepTableToNextCourse);
        // The button is blanked and disabled rather than hidden.
        assertEquals("", nextCourse.getText().toString());
        assertFalse(nextCourse.isEnabled());
    }

    @Test
    public void billPrintsStraightAwayWhenNotShownFirst() throws Exception {
        showCategories categories = tableWithTicket();
        // Without the receipt-preview box, the bill button asks for the bill at once and no bill
        // screen opens.
        categories.findViewById(R.id.btnGetBill).performClick();
        waitUntil(() -> service.ticket(2).billAsked);
        assertTrue(printed().contains("POS PRINTER bill table 2"));
        assertTrue(printed().contains("Totaal 26.00"));
    }

    @Test
    public void billScreenShowsLinesAndTotalPrintsAndCancels() throws Exception {
        // Checkout is not ticked, so the cash button below is GONE.
        showCategories categories = tableWithTicket(R.id.cbShowReceiptBeforePrinting);
        ShowCurrentBill bill = openBill(categories);
        ListView lines = bill.findViewById(R.id.lvCurrentBill);
        // Three lines: cola, cola, steak, so index 2 is the steak with its option.
        assertEquals(3, lines.getAdapter().getCount());
        View steak = lines.getAdapter().getView(2, null, lines);
        assertEquals("Biefstuk\n++Champignons\n", ((TextView) steak.findViewById(R.id.lineProductName)).getText().toString());
        assertEquals("1.0", ((TextView) steak.findViewById(R.id.lineQty)).getText().toString());
        assertEquals(View.GONE, bill.findViewById(R.id.btnTakeCashPayment).getVisibility());

        // Cancel returns to the categories screen and asks for no bill.
        bill.findViewById(R.id.btnCancelSendPrintReceipt).performClick();
        next(bill, showCategories.class);
        assertFalse(service.ticket(2).billAsked);

        ShowCurrentBill again = openBill(categories);
        // Printing asks for the bill and goes back to the floor plan.
        again.findViewById(R.id.btnSendPrintReceipt).performClick();
        next(again, AndroidMenuActivity.class);
        waitUntil(() -> service.ticket(2).billAsked);
    }

    @Test
    public void aPartialThenAFinalPaymentClosesTheTicket() throws Exception {
        showCategories categories = tableWithTicket(R.id.cbShowReceiptBeforePrinting, R.id.cbAllowCheckout);
        ShowCurrentBill bill = openBill(categories);

        CurrencyEditText amount = payDialog(bill, R.id.btnTakeCashPayment);
        // The dialog opens with the whole open amount: 26.00 gives 2600 cents.
        assertEquals(2600, amount.getRawValue());
        // The digits are read as cents, so "1000" is 10.00.
        amount.setText("1000");
        assertEquals(1000, amount.getRawValue());
        ok();
        // 26.00 - 10.00 leaves 16.00 open, and the cash button shows the 10.00 taken so far.
        assertEquals("TOTAAL OPENSTAAND: " + euro(16), ((TextView) bill.findViewById(R.id.tvGrandTotal)).getText().toString());
        assertEquals("Contant\n" + euro(10), ((Button) bill.findViewById(R.id.btnTakeCashPayment)).getText().toString());

        amount = payDialog(bill, R.id.btnTakePinPayment);
        assertEquals(1600, amount.getRawValue());
        // 20.00 against 16.00 open gives 4.00 change; at 15.00, below the open amount, the change
        // text is blank.
        amount.setText("2000");
        TextView change = ShadowDialog.getLatestDialog().findViewById(R.id.change);
        assertEquals("Terug te geven: " + euro(4), change.getText().toString());
        amount.setText("1500");
        assertEquals("", change.getText().toString());
        amount.setText("2000");
        ok();
        waitUntil(bill::isFinishing);
        // The server gets 10.00 + 20.00 = 30.00 against 26.00, and with the ticket closed the
        // lookup for table 2 gives null.
        assertTrue(printed().contains("payment table 2: 30.00 of 26.00, change 4.00"));
        assertEquals(null, service.ticket(2));
    }

    @Test
    public void aRefusedPaymentKeepsTheBillIsNotSentAgainAndCentsRoundHalfUp() throws Exception {
        showCategories categories = tableWithTicket(R.id.cbShowReceiptBeforePrinting, R.id.cbAllowCheckout);
        ShowCurrentBill bill = openBill(categories);
        service.failWith = 500;
        // Calls the bill's completion callback directly, skipping the dialog.
        bill.onComplete(2600, 2);
        waitUntil(() -> ShadowToast.showedToast("Fout tijdens het verwerken van de betaling"));
        assertFalse(bill.isFinishing());

        // paid again on the same screen: only the new payment goes out
        service.failWith = 0;
        // 2600.5 cents rounds half up to 26.01, and the printed total holds only that, so the
        // refused 26.00 was not added in.
        bill.onComplete(2600.5, 1);
        waitUntil(bill::isFinishing);
        assertTrue(printed().contains("payment table 2: 26.01 of 26.00"));
    }

    @Test
    public void thePaymentDialogShowsTheOpenAmountInEuro() throws Exception {
        enterSettings("DEBUG", R.id.cbShowReceiptBeforePrinting, R.id.cbAllowCheckout);
        order(2, COLA);
        order(2, COLA);
        // 2 x 2.50 + 3.95 leaves 8.95 open, which the field shows and reads back as 895 cents.
        order(2, "{\"ProductID\":\"102\",\"ProductName\":\"Bier\",\"Price\":\"3.95\",\"Qty\":1,\"OaE\":[]}");
        ShowCurrentBill bill = openBill(openTable(startApp(), "2"));
        CurrencyEditText amount = payDialog(bill, R.id.btnTakeCashPayment);
        assertEquals(euro(8.95), amount.getText().toString());
        assertEquals(895, amount.getRawValue());
    }

    /**
     * Locale lower-cases the language and upper-cases the country, so this is nl_NL; building the
     * text with NumberFormat keeps its separators and spacing the same as the field's.
     */
    static String euro(double amount) {
        return java.text.NumberFormat.getCurrencyInstance(new java.util.Locale("NL", "nl")).format(amount);
    }

    ShowCurrentBill openBill(showCategories categories) {
        categories.findViewById(R.id.btnGetBill).performClick();
        ShowCurrentBill bill = next(categories, ShowCurrentBill.class);
        ListView lines = bill.findViewById(R.id.lvCurrentBill);
        // The lines load after the screen opens, so the test waits for all three.
        waitUntil(() -> lines.getAdapter().getCount() == 3);
        return bill;
    }

    CurrencyEditText payDialog(ShowCurrentBill bill, int button) {
        bill.findViewById(button).performClick();
        // Runs the posted work so the dialog is showing before its field is looked up.
        idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.totalopen);
    }

    void ok() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
