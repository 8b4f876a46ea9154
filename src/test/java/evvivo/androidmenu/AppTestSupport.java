package evvivo.androidmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.TicketService;

/**
 * Runs the app as its host does against the TicketService stand-in: the settings a user enters,
 * then SplashWindow, the manifest's launcher.
 */
public abstract class AppTestSupport {

    protected TicketService service;

    static {
        // The device's VM: Retrofit then hands its callbacks to the main thread, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Before
    public void startService() throws Exception {
        // A new service for each test, so no orders or printed lines from earlier tests remain.
        service = new TicketService(0, "stubs/ticketservice.json");
        // the user allowed location once, as the app asks at its first start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // the process-wide state a new process would start with
        Globals.cartItems.clear();
        Globals.places.clear();
        Globals.serviceButtonRequests.clear();
        Globals.SelectedTableNumber = 0;
        Globals.SelectedTableName = "";
        Globals.NumberOfGuests = 0;
        Globals.MqttServerUri = "";
        Globals.MqttClient = null;
        Globals.IsConnectedToInternet = true;
        // LocalBroadcastManager keeps its receivers in a static instance: without a new one, the
        // screens of earlier tests would still get this test's broadcasts, e.g. reload the floors
        // while this test's start fills them
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // The field is static, so the object argument is null; the next getInstance then makes a
        // new manager.
        instance.set(null, null);
    }

    @After
    public void stopService() throws InterruptedException {
        // A call still on its way would fail against a stopped server, and its retries would post
        // toasts into the next test.
        settle();
        service.stop();
    }

    /**
     * Runs the main looper until the app's calls, their retries and their callbacks have ended:
     * three checks in a row see none, as a call just handed to OkHttp's pool may not run yet.
     */
    protected static void settle() throws InterruptedException {
        // Fails after 30 s of calls that never end.
        long end = System.currentTimeMillis() + 30000;
        for (int quiet = 0; quiet < 3; ) {
            assertTrue("the app's calls did not end", System.currentTimeMillis() < end);
            // Any call still running, or any task queued on the main looper, resets the count.
            // Three quiet rounds, about 60 ms, must follow in a row.
            quiet = callsOnTheirWay() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
            idle();
            Thread.sleep(20);
        }
    }

    /**
     * OkHttp names the thread of a call after its URL while the call and its retries run, and
     * posts the callback before it gives the name back; a dispatcher thread that runs has just
     * been handed a call. The screens load their lists on threads of their own.
     */
    private static boolean callsOnTheirWay() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String name = t.getName();
            // These names must match the thread names the screens give their loaders. A renamed
            // thread lets settle end too early.
            if (name.startsWith("OkHttp http") || name.equals("LoadData") || name.equals("GetProducts")
                    || (name.equals("OkHttp Dispatcher") && t.getState() == Thread.State.RUNNABLE)) return true;
        }
        return false;
    }

    /** Fills in the settings screen as a user does; checkBoxes are ids to tick. */
    protected void enterSettings(String ssid, int... checkBoxes) {
        // setup() runs create, start and resume, as the host does before a user types.
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        ((EditText) settings.findViewById(R.id.tbWcfURL)).setText(service.baseUrl());
        ((EditText) settings.findViewById(R.id.tbSsid)).setText(ssid);
        ((EditText) settings.findViewById(R.id.tbWifiPassword)).setText("geheim");
        for (int id : checkBoxes) {
            ((CheckBox) settings.findViewById(id)).setChecked(true);
        }
        // The boxes are ticked before the save, so they are stored with it.
        settings.findViewById(R.id.btnSaveSettings).performClick();
    }

    /** Opens the settings screen again, changes one text field and saves. */
    protected void changeSetting(int field, String text) {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        ((EditText) settings.findViewById(field)).setText(text);
        settings.findViewById(R.id.btnSaveSettings).performClick();
    }

    /** Launches the app and returns the floor plan it opens once the lists are loaded. */
    protected AndroidMenuActivity startApp() {
        SplashWindow splash = Robolectric.buildActivity(SplashWindow.class).setup().get();
        // The splash starts the floor plan only once its loading is done; waitUntil allows 15 s
        // for that.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return next(splash, AndroidMenuActivity.class);
    }

    /**
     * Two of these make 5.00 on a ticket.
     */
    protected static final String COLA = "{\"ProductID\":\"101\",\"ProductName\":\"Cola\",\"Price\":\"2.5\",\"Qty\":1,\"OaE\":[]}";

    /** Sends an order line for a table straight to the server, as another terminal would. */
    protected void order(int table, String line) throws Exception {
        // Posted past the app, so the app sees the line only when it loads the ticket.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(service.baseUrl() + "SendOrder").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"order\":{\"PlaceID\":" + table + ",\"UpdateNumberOfGuests\":0,\"Orderlines\":[" + line + "]}}")
                .getBytes("UTF-8"));
        // getResponseCode sends the body and waits for the answer; anything but 200 fails the
        // test.
        assertEquals(200, c.getResponseCode());
    }

    /** The drawable resource a view's background was made from. */
    protected static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Taps a table on the floor plan once its places are shown. */
    protected void tapTable(AndroidMenuActivity floorPlan, String name) {
        ViewGroup places = floorPlan.findViewById(R.id.AbsoluteLayout01);
        waitUntil(() -> places.getChildCount() > 0);
        for (int i = 0; i < places.getChildCount(); i++) {
            // Every child is taken as a Button, so any other view there fails the cast.
            Button b = (Button) places.getChildAt(i);
            if (b.getText().toString().equals(name)) {
                b.performClick();
                return;
            }
        }
        fail("no table " + name);
    }

    /** Opens a table without the guest count and returns its categories screen. */
    protected showCategories openTable(AndroidMenuActivity floorPlan, String name) {
        tapTable(floorPlan, name);
        return next(floorPlan, showCategories.class);
    }

    /** Taps the grid item whose button shows this text. */
    protected static void tapGrid(AbsListView grid, String text) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A fresh view from the adapter, not the one on screen. The id passed to
            // performItemClick equals the position.
            View v = grid.getAdapter().getView(i, null, grid);
            if (((Button) v).getText().toString().equals(text)) {
                grid.performItemClick(v, i, i);
                return;
            }
        }
        fail("no button " + text);
    }

    /** Builds the activity that the given one started last, as the host does. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        // This takes the intent off the queue, so a second call needs a second start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        // Built from the started intent, so its extras reach the new screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the server and the app's threads go on. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked only after the looper has run, never before.
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Fails after 15 s.
        fail("timed out");
    }
}
