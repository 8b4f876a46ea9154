/*
 * Robolectric tests cover what depends on the device and the main menu. They check settings that
 * outlive a restart, choosing the waiter, and the menu's settings and quit items. They also check
 * how the splash screen handles location permission, the configured Wi-Fi network and missing
 * settings. Before each test the device is given Wi-Fi hardware, and connectedTo sets the network
 * it is joined to. The connectivity broadcast is sent by hand to stand for the network going down
 * or coming back.
 */
package evvivo.androidmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiAndMenuTest extends AppTestSupport {

    Application app;
    WifiManager wifi;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Declares Wi-Fi hardware, so code that checks for the feature finds it.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, true);
    }

    void connectedTo(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The shadow takes the SSID as given, while the saved configuration further down puts it
        // in quotes, the form WifiConfiguration.SSID uses.
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    @Test
    public void settingsLastAcrossARestart() {
        enterSettings("DEBUG");
        Settings first = Robolectric.buildActivity(Settings.class).setup().get();
        ((EditText) first.findViewById(R.id.tbTerminalId)).setText("7");
        ((EditText) first.findViewById(R.id.tbButtonWidth)).setText("200");
        ((CheckBox) first.findViewById(R.id.cbStoreNbrOfGuests)).setChecked(true);
        ((CheckBox) first.findViewById(R.id.cbAllowCheckout)).setChecked(true);
        first.findViewById(R.id.btnSaveSettings).performClick();

        // a new process starts with the code's defaults
        Globals.TerminalId = 1;
        // These values differ from the saved ones, so the asserts after startApp prove the start
        // read them back from the preferences.
        Globals.ButtonWidth = 159;
        Globals.StoreNrbOfGuests = false;
        Globals.AllowCheckout = false;
        startApp();
        assertEquals(7, Globals.TerminalId);
        assertEquals(200, Globals.ButtonWidth);
        assertTrue(Globals.StoreNrbOfGuests);
        assertTrue(Globals.AllowCheckout);

        Settings again = Robolectric.buildActivity(Settings.class).setup().get();
        assertEquals("7", ((EditText) again.findViewById(R.id.tbTerminalId)).getText().toString());
        // The server address field shows what enterSettings stored, which is the test service's
        // base URL.
        assertEquals(service.baseUrl(), ((EditText) again.findViewById(R.id.tbWcfURL)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.cbStoreNbrOfGuests)).isChecked());
    }

    @Test
    public void waiterChoiceIsMarkedSavedAndShown() {
        enterSettings("DEBUG");
        startApp();
        // A second floor plan is built through a controller so that it can be paused and resumed
        // later.
        ActivityController<AndroidMenuActivity> controller = Robolectric.buildActivity(AndroidMenuActivity.class).setup();
        AndroidMenuActivity floorPlan = controller.get();
        select(floorPlan, "Bediende");
        ShowPeople people = next(floorPlan, ShowPeople.class);
        GridView grid = people.findViewById(R.id.gvPeople);
        // The current waiter at position 0 carries the active drawable, and the others carry the
        // plain one.
        assertEquals(R.drawable.people_button_active, background(grid.getAdapter().getView(0, null, grid)));
        assertEquals(R.drawable.people_button, background(grid.getAdapter().getView(1, null, grid)));

        // Choosing position 1 closes the screen, sets PeopleId to "2" and saves it under the
        // splash screen's preferences.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
        assertTrue(people.isFinishing());
        assertEquals("2", Globals.PeopleId);
        assertEquals("2", app.getSharedPreferences(SplashWindow.PREFS_NAME, 0).getString("PeopleId", null));
        // The title is only read again on resume, so the activity is paused and resumed before the
        // check.
        controller.pause().resume();
        assertEquals("Bediende : Anna de Vries", floorPlan.getTitle().toString());
    }

    @Test
    public void menuAsksBeforeSettingsAndQuitCloses() {
        enterSettings("DEBUG");
        AndroidMenuActivity floorPlan = startApp();
        select(floorPlan, "Settings");
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Saying no to the confirmation starts nothing.
        assertNull(shadowOf(floorPlan).getNextStartedActivity());

        select(floorPlan, "Settings");
        ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Saying yes opens Settings.
        next(floorPlan, Settings.class);

        select(floorPlan, "Quit");
        // Quit finishes the floor plan.
        assertTrue(floorPlan.isFinishing());
    }

    /**
     * Fills a RoboMenu through onCreateOptionsMenu, then passes the first item whose title matches
     * exactly to onOptionsItemSelected. If no item matches, the test fails with an AssertionError.
     */
    static void select(BaseActivity activity, String title) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().toString().equals(title)) {
                activity.onOptionsItemSelected(item);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void locationIsAskedAndTheStartGoesOnOnceGranted() {
        enterSettings("Restaurant");
        // Location is denied, so the splash has to ask for it, and that request is checked first.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        connectedTo("Restaurant");
        SplashWindow splash = Robolectric.buildActivity(SplashWindow.class).setup().get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);

        // After a refusal the splash asks again, which Robolectric records as a started
        // permission-request activity, and nothing else is started.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).peekNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Once the permission is granted, the start goes on in the background and reaches the
        // floor plan.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        next(splash, AndroidMenuActivity.class);
    }

    @Test
    public void onAnotherNetworkTheSavedOneIsEnabledAndTheLoadWaitsForIt() {
        enterSettings("Restaurant");
        connectedTo("Gasten");
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"Restaurant\"";
        // addNetwork returns the id that the splash is expected to enable.
        int id = wifi.addNetwork(saved);

        SplashWindow splash = Robolectric.buildActivity(SplashWindow.class).setup().get();
        idle();
        // On another network the splash enables the saved one and starts nothing while it waits.
        assertEquals(id, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // The connectivity broadcast lets the waiting load go on.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        next(splash, AndroidMenuActivity.class);
    }

    @Test
    public void withoutSavedNetworksTheErrorShowsAndSettingsOpen() {
        enterSettings("Restaurant");
        connectedTo("Gasten");
        SplashWindow splash = Robolectric.buildActivity(SplashWindow.class).setup().get();
        // When no configuration for the network is saved, the splash shows the error toast and
        // opens Settings.
        assertTrue(ShadowToast.showedToast("Wifi netwerk niet gevonden: Restaurant"));
        next(splash, Settings.class);
    }

    @Test
    public void anEmptyServerAddressOpensSettings() {
        enterSettings("Restaurant");
        // An empty server address sends the start to Settings.
        changeSetting(R.id.tbWcfURL, "");
        connectedTo("Restaurant");
        next(Robolectric.buildActivity(SplashWindow.class).setup().get(), Settings.class);
    }

    @Test
    public void withoutAWifiPasswordOnlySettingsOpen() throws InterruptedException {
        enterSettings("Restaurant");
        changeSetting(R.id.tbWifiPassword, "");
        connectedTo("Restaurant");
        SplashWindow splash = Robolectric.buildActivity(SplashWindow.class).setup().get();
        // Lets background work run, so the null after next shows that Settings was the only
        // activity started.
        settle();
        next(splash, Settings.class);
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void withoutAnyNetworkTheStartSaysSo() {
        enterSettings("DEBUG");
        // With no active network at all, the splash shows an alert before it does anything else.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashWindow.class).setup();
        assertEquals("Controleer WI-FI verbinding", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void floorPlanWarnsWhenWifiIsLostAndReloadsOnReconnection() {
        enterSettings("DEBUG");
        AndroidMenuActivity floorPlan = startApp();
        GridView floors = floorPlan.findViewById(R.id.gridviewFloor);
        ListAdapter before = floors.getAdapter();

        // The broadcast with EXTRA_NO_CONNECTIVITY marks the app as offline, and tapping a floor
        // while offline shows the lost-Wi-Fi toast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        idle();
        assertFalse(Globals.IsConnectedToInternet);
        floors.performItemClick(floors.getAdapter().getView(1, null, floors), 1, 1);
        assertTrue(ShadowToast.showedToast("De WI-FI verbinding is verbroken. De applicatie werkt mogelijk niet of niet goed"));

        // A broadcast without the extra counts as being back online. The floor grid then gets a
        // new adapter, which shows the lists were loaded again.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(Globals.IsConnectedToInternet);
        assertNotSame(before, floors.getAdapter());
    }
}
