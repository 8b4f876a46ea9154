/*
 * Robolectric tests start screens directly with buildActivity and set up their state by writing
 * Globals, instead of walking the floor plan. The dish list is checked against cart changes and
 * the screens it opens. The cart screen for lines with attributes, the attribute list and the
 * payment screen are each started on their own. Rows are read by building adapter views, so each
 * read reflects the shared cart at that moment.
 */
package evvivo.androidmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import evvivo.androidmenu.Model.OptionsAndExtras;

/** Screens of another version: nothing on the main route starts them; each is started directly. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest extends AppTestSupport {

    /**
     * Starts the app so the lists are loaded, then selects table 1 and the given tab.
     * fillProductsSubSet runs after the tab is set: tab 1 then gives the dish list 3 products, and
     * tab 3 gives 2.
     */
    AndroidMenuActivity loadedWithTab(int tab) {
        enterSettings("DEBUG");
        AndroidMenuActivity floorPlan = startApp();
        Globals.SelectedTableNumber = 1;
        Globals.SelectedCategoryNumber = tab;
        Globals.fillProductsSubSet();
        return floorPlan;
    }

    static View row(ListView list, int position) {
        // Builds a fresh view on each call, so a read after a click shows the quantity held in the
        // cart, not state kept by the clicked row.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void dishesListTheTabsProductsAndChangeTheCart() {
        AndroidMenuActivity floorPlan = loadedWithTab(1);
        showDishes dishes = Robolectric.buildActivity(showDishes.class).setup().get();
        // The screen finds a network at start, so it shows no lost-connection toast.
        assertFalse(ShadowToast.showedToast("De WI-FI verbinding is verbroken. De applicatie werkt mogelijk niet of niet goed"));
        ListView list = dishes.getListView();
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // The name column's text ends in a newline, as cart line tags do.
        assertEquals("Cola\n", text(row(list, 0), R.id.SecondCol));

        row(list, 0).findViewById(R.id.btnAdd).performClick();
        assertEquals(1, Globals.cartItems.size());
        // The quantity shows as a double: 1.0 after one add, and 0.0 after the delete below.
        assertEquals("1.0", text(row(list, 0), R.id.FirstCol));
        // The send button is enabled once the cart holds a line.
        assertTrue(dishes.findViewById(R.id.btnsendorder).isEnabled());
        row(list, 0).findViewById(R.id.btnDelete).performClick();
        assertTrue(Globals.cartItems.isEmpty());
        assertEquals("0.0", text(row(list, 0), R.id.FirstCol));

        // another tab is shown when the next table opens: the cola's count starts again too
        row(list, 0).findViewById(R.id.btnAdd).performClick();
        Globals.SelectedCategoryNumber = 3;
        Globals.fillProductsSubSet();
        openTable(floorPlan, "2");
        assertEquals("0.0", text(row(list, 0), R.id.FirstCol));
    }

    @Test
    public void dishesWithOptionsOpenTheOptionsAndTheirCartLines() {
        loadedWithTab(3);
        showDishes dishes = Robolectric.buildActivity(showDishes.class).setup().get();
        ListView list = dishes.getListView();
        waitUntil(() -> list.getAdapter().getCount() == 2);
        View steak = row(list, 0);
        // "++" in the third column marks a product with options. The third column and Add both
        // open ShowOptions, while Delete opens the cart screen for lines with attributes and
        // records product 301 as selected.
        assertEquals("++", text(steak, R.id.ThirdCol));
        steak.findViewById(R.id.ThirdCol).performClick();
        next(dishes, ShowOptions.class);
        steak.findViewById(R.id.btnAdd).performClick();
        next(dishes, ShowOptions.class);
        steak.findViewById(R.id.btnDelete).performClick();
        next(dishes, ShowCartItemsWithAttributes.class);
        assertEquals(301, Globals.SelectedProductID);
    }

    @Test
    public void cartLinesWithAttributesCountDownAndGoBack() {
        loadedWithTab(3);
        ArrayList<OptionsAndExtras> medium = new ArrayList<>();
        medium.add(new OptionsAndExtras(112, "Medium", 0.0));
        // Two lines for product 301: quantity 2 with Medium, and quantity 1 with no options.
        Globals.addToCart(301, "Biefstuk", 2, 19.5, medium);
        Globals.addToCart(301, "Biefstuk", 1, 19.5, new ArrayList<OptionsAndExtras>());
        Globals.SelectedProductID = 301;

        ShowCartItemsWithAttributes screen = Robolectric.buildActivity(ShowCartItemsWithAttributes.class).setup().get();
        ListView list = screen.getListView();
        // Only the line with attributes is listed.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Biefstuk\n++Medium\n", text(row(list, 0), R.id.SecondCol));
        row(list, 0).findViewById(R.id.btnDelete).performClick();
        assertEquals(1.0, Globals.cartItems.get(0).Qty, 0);
        // The first delete took the Medium line from 2 to 1, and this one takes it to 0. That
        // removes it from both the list and the cart, and the plain line stays.
        row(list, 0).findViewById(R.id.btnDelete).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(1, Globals.cartItems.size());

        // Back finishes the screen and starts the dish list.
        screen.findViewById(R.id.btnback).performClick();
        assertTrue(screen.isFinishing());
        next(screen, showDishes.class);
    }

    @Test
    public void attributesAreFetchedForTheSelectedProduct() {
        loadedWithTab(3);
        Globals.SelectedProductID = 301;
        ShowAttributes screen = Robolectric.buildActivity(ShowAttributes.class).setup().get();
        ListView list = screen.getListView();
        // The attributes of product 301 arrive in the background as 6 rows.
        waitUntil(() -> list.getAdapter().getCount() == 6);
        View medium = row(list, 1);
        assertEquals("Medium\n", text(medium, R.id.SecondCol));
        // Each row carries its own checkbox state: Medium is checked, and Champignons in row 3 is
        // not.
        assertTrue(((CheckBox) medium.findViewById(R.id.FirstCol)).isChecked());
        assertFalse(((CheckBox) row(list, 3).findViewById(R.id.FirstCol)).isChecked());
        assertEquals("Champignons\n", text(row(list, 3), R.id.SecondCol));
    }

    @Test
    public void paymentScreenOpens() {
        // Only checks that the payment screen starts, stays open and has its send button.
        ShowPaymentScreen screen = Robolectric.buildActivity(ShowPaymentScreen.class).setup().get();
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.btnsendorder) != null);
    }
}
