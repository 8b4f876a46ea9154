/*
 * Robolectric tests walk the ordering route through the app's screens. A table is opened from the
 * floor plan, the cart is filled from the category grid and the options screen, cart lines are
 * changed, and the order goes out through the overview screen. Each test sets up settings, starts
 * the app, and moves from screen to screen by clicking views and taking the next started activity.
 * The options screen's result is handed back with receiveResult, because Robolectric does not
 * deliver activity results by itself. Assertions read the static cart and selection fields in
 * Globals and the tickets the service received, so the order of steps inside a test matters.
 */
package evvivo.androidmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OrderTest extends AppTestSupport {

    @Test
    public void aFreeTableAsksTheGuestCountAndTheOrderCarriesIt() {
        // The store-guests checkbox is switched on here, and the guest-count dialog read below
        // depends on that setting when a free table is tapped.
        enterSettings("DEBUG", R.id.cbStoreNbrOfGuests);
        AndroidMenuActivity floorPlan = startApp();
        tapTable(floorPlan, "3");
        // Lets the tap's posted work run, so the guest dialog exists before the latest dialog is
        // read.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = find(dialog.getWindow().getDecorView(), NumberPicker.class);
        // The picker's index and its shown value differ: index 3 shows "6", and 6, not 3, is what
        // reaches Globals and the ticket.
        picker.setValue(3);
        assertEquals("6", find(picker, EditText.class).getText().toString());
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        showCategories categories = next(floorPlan, showCategories.class);
        assertEquals(3, Globals.SelectedTableNumber);
        assertEquals(6, Globals.NumberOfGuests);

        addProduct(categories, "Dranken", "Bier");
        sendOrder(categories);
        // The guest count travels with the order: the service's ticket for table 3 holds the 6
        // picked above.
        assertEquals(6, service.ticket(3).guests);
    }

    @Test
    public void categoriesShowSortedTabsAndOptionsMakeOneLine() {
        enterSettings("DEBUG");
        showCategories categories = openTable(startApp(), "1");
        GridView grid = categories.findViewById(R.id.gvGroupButtons);
        // The tabs come in the order the app sorts them, which is not alphabetical.
        assertEquals("Hoofdgerechten", text(grid, 0));
        assertEquals("Voorgerechten", text(grid, 1));
        assertEquals("Dranken", text(grid, 2));

        // Tapping a tab swaps the grid's content to that tab's products, so the positions below
        // index products, not tabs.
        tapGrid(grid, "Dranken");
        Button cola = (Button) grid.getAdapter().getView(0, null, grid);
        // Each product button's background is a ColorDrawable whose colour is set per product, and
        // the first two products get different colours.
        assertEquals(0xFFFF0000, ((android.graphics.drawable.ColorDrawable) cola.getBackground()).getColor());
        assertEquals(0xFFFFD700, ((android.graphics.drawable.ColorDrawable) grid.getAdapter().getView(1, null, grid).getBackground()).getColor());
        assertEquals("Koffie zwart", text(grid, 2));
        tapGrid(grid, "Cola");
        // A product with no options goes into the cart at once as one line.
        assertEquals(1, Globals.cartItems.size());

        // options: one choice per group; extras: several
        ShowOptions options = openOptions(categories, "Biefstuk");
        // There is one TableLayout per group on the options screen, in screen order: group 0 holds
        // the single choices and group 1 the extras.
        List<TableLayout> groups = tables(options);
        click(groups.get(0), "Rood");
        click(groups.get(0), "Medium");
        // Medium replaced Rood in group 0.
        assertFalse(((RadioButton) button(groups.get(0), "Rood")).isChecked());
        click(groups.get(1), "Champignons");
        click(groups.get(1), "Pepersaus");
        options.findViewById(R.id.btnOaEOk).performClick();
        // The options screen must have finished itself, and its result is then handed to the
        // category screen by hand.
        returnResult(categories, options);

        assertEquals(2, Globals.cartItems.size());
        // The line tag is the product name followed by each kept choice on its own line with a
        // "++" prefix, and every line ends in a newline; Rood is absent because Medium replaced
        // it.
        assertEquals("Biefstuk\n++Medium\n++Champignons\n++Pepersaus\n", Globals.cartItems.get(1).getItemTag());
        // 23.0 is above the 19.5 that the other tests use as the Biefstuk price, so the line price
        // includes what the chosen options and extras add.
        assertEquals(23.0, Globals.cartItems.get(1).getPrice(), 0.001);
        // The cart list on the category screen shows one row per cart line.
        assertEquals(2, ((ListView) categories.findViewById(R.id.lvCartItems)).getAdapter().getCount());

        ShowOptions cancelled = openOptions(categories, "Biefstuk");
        click(tables(cancelled).get(0), "Rood");
        // Cancel also finishes the screen with a result, but that result adds no line.
        cancelled.findViewById(R.id.btnOaECancel).performClick();
        returnResult(categories, cancelled);
        assertEquals(2, Globals.cartItems.size());

        // an options screen that closes without a result
        ShowOptions closed = openOptions(categories, "Biefstuk");
        // A RESULT_CANCELED result with a null data intent must leave the cart untouched and not
        // fail.
        shadowOf(categories).receiveResult(closed.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals(2, Globals.cartItems.size());
    }

    @Test
    public void cartLinesCountUpAndDownAndTakeFreeText() {
        enterSettings("DEBUG");
        showCategories categories = openTable(startApp(), "1");
        Button order = categories.findViewById(R.id.btnSendOrderFromCategoriesScreen);
        // The send button stays disabled while the cart is empty.
        assertFalse(order.isEnabled());
        addProduct(categories, "Voorgerechten", "Tomatensoep");
        assertTrue(order.isEnabled());

        ListView lines = categories.findViewById(R.id.lvCartItems);
        // getView builds a fresh row bound to position 0 on each call, so each click acts on the
        // cart line in Globals rather than on a row already on screen.
        lines.getAdapter().getView(0, null, lines).findViewById(R.id.btnAdd).performClick();
        assertEquals(2.0, Globals.cartItems.get(0).Qty, 0);
        // The fourth column opens a free-text dialog for this line.
        lines.getAdapter().getView(0, null, lines).findViewById(R.id.FourthCol).performClick();
        AlertDialog freeText = ShadowAlertDialog.getLatestAlertDialog();
        find(freeText.getWindow().getDecorView(), EditText.class).setText("zonder room");
        freeText.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The row is taken from the ListView itself, not rebuilt, so this checks that the list on
        // screen was refreshed after the dialog closed.
        TextView shown = lines.getChildAt(0).findViewById(R.id.SecondCol);
        assertEquals("Tomatensoep\n++zonder room\n", shown.getText().toString());
        assertEquals("zonder room", Globals.cartItems.get(0).OaE.get(0).Description);
        // The free text is stored as an options entry with no price influence.
        assertEquals(0.0, Globals.cartItems.get(0).OaE.get(0).Priceinfluence, 0);

        // It takes two deletes because the quantity was 2: the first takes it to 1, the second
        // removes the line, and the send button is then disabled again.
        lines.getAdapter().getView(0, null, lines).findViewById(R.id.btnDelete).performClick();
        lines.getAdapter().getView(0, null, lines).findViewById(R.id.btnDelete).performClick();
        assertTrue(Globals.cartItems.isEmpty());
        assertFalse(order.isEnabled());
    }

    @Test
    public void sendingAnOrderResetsTheCartAndOccupiesTheTable() {
        enterSettings("DEBUG");
        showCategories categories = openTable(startApp(), "2");
        addProduct(categories, "Dranken", "Cola");
        addProduct(categories, "Dranken", "Cola");
        AndroidMenuActivity floorPlan = sendOrder(categories);

        List<JsonObject> lines = service.ticketLines(2);
        // Adding Cola twice reaches the service as two lines for table 2.
        assertEquals(2, lines.size());
        assertEquals("Cola", lines.get(0).get("ProductName").getAsString());
        assertTrue(Globals.cartItems.isEmpty());
        ViewGroup places = floorPlan.findViewById(R.id.AbsoluteLayout01);
        // The floor plan reloads its places in the background, so the check waits until the second
        // place button carries the occupied background.
        waitUntil(() -> places.getChildCount() == 4 && background(places.getChildAt(1)) == R.drawable.button_occupiedplace_background);
    }

    @Test
    public void aFailedSendKeepsTheCartAndNoNetworkIsSaid() throws Exception {
        enterSettings("DEBUG");
        showCategories categories = openTable(startApp(), "2");
        addProduct(categories, "Dranken", "Bier");
        ShowOrderOverview overview = overview(categories);
        // the server takes the order but its answer is lost: the order is not sent again
        service.dropAfter = "SendOrder";
        overview.findViewById(R.id.btnsendorder).performClick();
        // The lost reply ends in an appcompat AlertDialog, and the wait ends once one is the
        // latest dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        Dialog lost = ShadowDialog.getLatestDialog();
        // Waits out the send and its dialog before the ticket's lines are counted.
        settle();
        assertEquals(1, service.ticketLines(2).size());

        service.dropAfter = null;
        service.failWith = 500;
        overview.findViewById(R.id.btnsendorder).performClick();
        // Comparing with the earlier dialog makes the wait end on the new error dialog, not on the
        // one already shown.
        waitUntil(() -> ShadowDialog.getLatestDialog() != lost);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Versturen mislukt, probeer opnieuw", message.getText().toString());
        assertEquals(1, Globals.cartItems.size());
        // A failed send keeps the cart and leaves the overview open.
        assertFalse(overview.isFinishing());

        ConnectivityManager cm = (ConnectivityManager) overview.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the send is refused at the click itself, so the message below is
        // read without any wait.
        shadowOf(cm).setActiveNetworkInfo(null);
        overview.findViewById(R.id.btnsendorder).performClick();
        assertEquals("Er is geen WI-FI verbinding.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void thePendingTicketIsShownButNotSentAgain() throws Exception {
        // With the load-pending-ticket setting, opening table 4 loads the line ordered beforehand
        // into the cart, marked as not deletable and with a read-only quantity of 1.
        enterSettings("DEBUG", R.id.cbLoadPendingTicket);
        order(4, COLA);
        showCategories categories = openTable(startApp(), "4");
        // The pending ticket loads in the background, so the test waits for its line.
        waitUntil(() -> Globals.cartItems.size() == 1);
        assertFalse(Globals.cartItems.get(0).AllowDelete);
        assertEquals(1.0, Globals.cartItems.get(0).ReadOnlyQty, 0);
        addProduct(categories, "Dranken", "Bier");
        // The cart now holds three lines: the loaded Cola, then Bier, then a new Cola kept apart
        // from the loaded one.
        addProduct(categories, "Dranken", "Cola");

        // the overview lists the new lines only; taking one to zero removes that line itself
        ShowOrderOverview overview = overview(categories);
        ListView list = overview.getListView();
        // The 2 rows are Bier and the new Cola.
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is Bier. Once its line goes, the cart holds the loaded Cola first and the new Cola
        // second, and the loaded one is still not deletable.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnDelete).performClick();
        assertEquals(2, Globals.cartItems.size());
        assertEquals("Cola", Globals.cartItems.get(0).ProductName);
        assertEquals("Cola", Globals.cartItems.get(1).ProductName);
        assertFalse(Globals.cartItems.get(0).AllowDelete);

        overview.findViewById(R.id.btnsendorder).performClick();
        // The ticket had 1 line before the send and has 2 after it, so only the new Cola was sent.
        waitUntil(() -> service.ticketLines(4).size() == 2);
        assertEquals(2, service.ticketLines(4).size());
    }

    @Test
    public void anOpenTicketLoadedAgainListsEachLineOnce() throws Exception {
        enterSettings("DEBUG", R.id.cbLoadPendingTicket);
        // Two orders put two Biefstuk lines on the same ticket that differ only in their options:
        // one has Rood and the other has none.
        order(4, "{\"ProductID\":\"301\",\"ProductName\":\"Biefstuk\",\"Price\":\"19.5\",\"Qty\":1,"
                + "\"OaE\":[{\"ValID\":111,\"Description\":\"Rood\",\"Priceinfluence\":0.0}]}");
        order(4, "{\"ProductID\":\"301\",\"ProductName\":\"Biefstuk\",\"Price\":\"19.5\",\"Qty\":1,\"OaE\":[]}");
        showCategories categories = openTable(startApp(), "4");
        ListView lines = categories.findViewById(R.id.lvCartItems);
        // The two lines stay apart in the cart list rather than being merged.
        waitUntil(() -> lines.getAdapter().getCount() == 2);

        // The place name leads back to the floor plan, and table 4 is opened again from there.
        categories.findViewById(R.id.placeName).performClick();
        showCategories again = openTable(next(categories, AndroidMenuActivity.class), "4");
        // Lets the second load finish, so a count of 2 shows the lines were not added again, not
        // merely that they had not arrived yet.
        settle();
        assertEquals(2, ((ListView) again.findViewById(R.id.lvCartItems)).getAdapter().getCount());
    }

    // --- helpers

    void addProduct(showCategories categories, String tab, String product) {
        GridView grid = categories.findViewById(R.id.gvGroupButtons);
        // Each add starts with this button so that the grid is back on the tab buttons before a
        // tab is tapped by its name; then the product is tapped by its name.
        categories.findViewById(R.id.btnShowPluButtons).performClick();
        tapGrid(grid, tab);
        tapGrid(grid, product);
    }

    ShowOptions openOptions(showCategories categories, String product) {
        // In these tests the products with options are in the Hoofdgerechten tab, and adding one
        // starts the options screen instead of adding a line.
        addProduct(categories, "Hoofdgerechten", product);
        return next(categories, ShowOptions.class);
    }

    void returnResult(showCategories categories, ShowOptions options) {
        // Fails unless the options screen finished itself. Its result code and data are then
        // passed to the category screen, which started it.
        assertTrue(options.isFinishing());
        Intent started = options.getIntent();
        shadowOf(categories).receiveResult(started, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
    }

    ShowOrderOverview overview(showCategories categories) {
        categories.findViewById(R.id.btnSendOrderFromCategoriesScreen).performClick();
        ShowOrderOverview overview = next(categories, ShowOrderOverview.class);
        // Lets the overview's posted work run before the caller clicks on it.
        idle();
        return overview;
    }

    AndroidMenuActivity sendOrder(showCategories categories) {
        ShowOrderOverview overview = overview(categories);
        overview.findViewById(R.id.btnsendorder).performClick();
        // Sending runs in the background, and the overview finishing marks its end; the floor plan
        // it started is then returned.
        waitUntil(() -> overview.isFinishing());
        return next(overview, AndroidMenuActivity.class);
    }

    static List<TableLayout> tables(Activity options) {
        LinearLayout layout = options.findViewById(R.id.layout);
        List<TableLayout> result = new java.util.ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Only TableLayout children count and other children of the layout are skipped, so
            // list indexes match the option groups.
            if (layout.getChildAt(i) instanceof TableLayout) result.add((TableLayout) layout.getChildAt(i));
        }
        return result;
    }

    static View button(TableLayout table, String text) {
        for (int r = 0; r < table.getChildCount(); r++) {
            TableRow row = (TableRow) table.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                // Every row child is cast to Button, so any other view in a row fails with
                // ClassCastException; the first button whose text equals the given text is
                // returned.
                if (((Button) row.getChildAt(i)).getText().toString().equals(text)) return row.getChildAt(i);
            }
        }
        // When nothing matches, the test ends with an AssertionError naming the missing text.
        throw new AssertionError("no " + text);
    }

    static void click(TableLayout table, String text) {
        button(table, text).performClick();
    }

    static String text(GridView grid, int position) {
        // Builds a fresh view for the position rather than reading a row that is on screen.
        return ((Button) grid.getAdapter().getView(position, null, grid)).getText().toString();
    }

    static <T extends View> T find(View root, Class<T> type) {
        // Searches depth-first with the root first, returns the first match in child order, and
        // returns null when the tree has none.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
