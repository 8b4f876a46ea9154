/*
 * Robolectric tests cover the app's start: lists are loaded from the service into Globals, and the
 * start goes on when one list fails. The floor plan then shows floors and place buttons coloured
 * by table state, either as laid-out buttons or in grid mode. Place buttons appear after a
 * background load, so each check on them waits.
 */
package evvivo.androidmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void startLoadsTheListsAndOpensTheFloorPlan() {
        enterSettings("DEBUG");
        AndroidMenuActivity floorPlan = startApp();

        // These are the sizes of the lists the test service offers; product 4 has price 19.5.
        assertEquals(6, Globals.productsBase.size());
        assertEquals(3, Globals.productTabs.size());
        assertEquals(2, Globals.floors.size());
        assertEquals(3, Globals.separatedOptions.size());
        assertEquals(3, Globals.people.size());
        assertEquals(19.5, Globals.productsBase.get(4).Product.Price, 0.001);
        waitUntil(() -> placeButtons(floorPlan).getChildCount() == 4);
    }

    @Test
    public void aListTheServerFailsToGiveLeavesAToastAndTheStartGoesOn() {
        enterSettings("DEBUG");
        // Globals is static and keeps values between tests, so this list is cleared first, and the
        // 0 below then shows that the failed call filled nothing.
        Globals.separatedOptions.clear();
        service.failWith = 500;
        // failOnly limits the 500 to that one call, so other lists such as people still load.
        service.failOnly = "GetKitchenMessageOptions";
        AndroidMenuActivity floorPlan = startApp();

        assertEquals(0, Globals.separatedOptions.size());
        assertEquals(3, Globals.people.size());
        // The toast shows the IOException's text, which names the status code and the full URL of
        // the call.
        assertTrue(ShadowToast.showedToast("java.io.IOException: Server returned HTTP response code: 500 for URL: "
                + service.baseUrl() + "GetKitchenMessageOptions"));
        waitUntil(() -> placeButtons(floorPlan).getChildCount() == 4);
    }

    @Test
    public void floorPlanShowsFloorsAndPlacesByState() throws Exception {
        enterSettings("DEBUG");
        AndroidMenuActivity floorPlan = startApp();
        // The title shows the selected waiter after a "Bediende : " prefix.
        assertEquals("Bediende : Piet Voorbeeld", floorPlan.getTitle().toString());

        GridView floors = floorPlan.findViewById(R.id.gridviewFloor);
        assertEquals(2, floors.getAdapter().getCount());
        assertEquals("Terras", ((Button) floors.getAdapter().getView(1, null, floors)).getText().toString());

        RelativeLayout places = placeButtons(floorPlan);
        waitUntil(() -> places.getChildCount() == 4);
        assertEquals("1", ((Button) places.getChildAt(0)).getText().toString());
        assertEquals(R.drawable.button_freeplace_background, background(places.getChildAt(0)));

        // table 10 on the terrace has an open ticket, table 11 asked for its bill
        order(10, COLA);
        order(11, COLA);
        // The bill for table 11 is asked for by a plain GET straight to the service, outside the
        // app.
        new java.net.URL(service.baseUrl() + "PrintBillOnPOSPrinter?tableNumber=11&peopleId=1").openStream().close();
        // Selecting the second floor reloads the places, and that floor has 2 of them.
        floors.performItemClick(floors.getAdapter().getView(1, null, floors), 1, 1);
        waitUntil(() -> places.getChildCount() == 2);
        assertEquals("10", ((Button) places.getChildAt(0)).getText().toString());
        // The places come in their own order, table 10 first, and each one takes the drawable of
        // its state.
        assertEquals(R.drawable.button_occupiedplace_background, background(places.getChildAt(0)));
        assertEquals(R.drawable.button_billaskedplace_background, background(places.getChildAt(1)));
    }

    @Test
    public void gridModeShowsThePlacesAsAGrid() {
        enterSettings("DEBUG", R.id.cbFloorsGridMode);
        AndroidMenuActivity floorPlan = startApp();
        GridView grid = floorPlan.findViewById(R.id.gridview);
        // The adapter is null until the places are loaded, so it is checked before its count.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        assertEquals(View.VISIBLE, grid.getVisibility());
        Button first = (Button) grid.getAdapter().getView(0, null, grid);
        // In grid mode the label gets the "Tafel " prefix, and the button gets a different
        // drawable from the one in the laid-out plan.
        assertEquals("Tafel 1", first.getText().toString());
        assertEquals(R.drawable.freeplace_button, background(first));
    }

    static RelativeLayout placeButtons(AndroidMenuActivity floorPlan) {
        return floorPlan.findViewById(R.id.AbsoluteLayout01);
    }
}
