/*
 * Shows the floor-plan screen: a grid of floors taken from Globals.floors, and the places of the
 * chosen floor, loaded from the web service and drawn either as a grid or as buttons placed by
 * coordinates. GetAllFloors runs on every onResume and on each local
 * "wifi-connection-estabilished" broadcast, which is only received between onStart and onStop.
 * getPlacesAsync refills the shared Globals.places list and then binds it in the mode
 * Globals.ShowPlacesInGridMode selects. Tapping a place stores the table in Globals, clears the
 * cart when the table changes, and opens showCategories. For a free place with StoreNrbOfGuests
 * set, it first asks for a guest count and navigates from that dialog's callback. On create it
 * also asks for location permission and makes sure the expected Wi-Fi network is joined.
 */
package evvivo.androidmenu;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import evvivo.androidmenu.Fragments.StoreNumberOfGuestsFragment;
import evvivo.androidmenu.Model.Floor;
import evvivo.androidmenu.Model.Places;
import evvivo.androidmenu.Util.ApiService;
import evvivo.androidmenu.Util.HttpClientService;
import evvivo.androidmenu.Util.Utilities;
import evvivo.androidmenu.adapters.FloorButtonAdapter;
import evvivo.androidmenu.adapters.PlaceButtonAdapter;

/**
 * Implements the guest-count callback, so the dialog opened from a floor-plan button can finish
 * the navigation to showCategories.
 */
public class AndroidMenuActivity extends BaseActivity implements StoreNumberOfGuestsFragment.OnStoreNumberOfGuestsCompleteListener {

    public static final String PREFS_NAME = "PrefsFile";
    /**
     * A new receiver is created in each onStart, and this field holds the one that onStop and
     * onDestroy unregister.
     */
    public BroadcastReceiver receiveWifiConnectionFilter;
    private ApiService apiService;

    private ProgressDialog m_ProgressDialog = null;
    private ProgressDialog m_ProgressDialogFloors = null;
    private Runnable getProducts;
    private Runnable getFloors;

    /**
     * -1 means no floor has been tapped yet. GetAllFloors only loads the first floor's places
     * while the value is still -1, so after a tap, later calls rebind only the floor grid.
     */
    private int selectedFloorId = -1;

    /**
     * When the application is started
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // apiService must exist before getPlacesAsync runs, and onResume, which can trigger that
        // call, always follows onCreate.
        apiService = HttpClientService.getApiService(this);

        // A failure in the Wi-Fi check is only printed, so the screen still opens.
        try {
            ensureWifiConnected();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Goes through BaseActivity's override, which wraps floorplan in the drawer layout with
        // the toolbar, so the button can only be found after this call.
        setContentView(R.layout.floorplan);
        Button b = findViewById(R.id.btnShowServiceButtonRequests);
        // Without an MQTT server URI there are no service requests, so the button is hidden.
        if(Globals.MqttServerUri.isEmpty())
        {
            b.setVisibility(View.GONE);
        }
        else
        {
            b.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent in = new Intent(v.getContext(), ServiceButtonListActivity.class);
                    startActivity(in);
                }
            });
            // The label shows how many requests are stored; BaseActivity's MQTT receiver later
            // rewrites it as messages arrive.
            if(!Globals.MqttClient.isConnected())
            {
                b.setText("Geen verbinding!");
            }
            else
            {
                b.setText("Service verzoeken (" + String.valueOf(Globals.serviceButtonRequests.size()) + ")");
            }

        }

    }

    /**
     * Called after the location prompt from ensureWifiConnected. Only a grant of the first
     * requested permission runs the Wi-Fi check again; a denial leaves Wi-Fi unchecked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches the one passed in ensureWifiConnected.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 1) {
                try {
                    ensureWifiConnected();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops at the first unmet step. Without the permission it requests it and returns, and
     * onRequestPermissionsResult continues later. Without Wi-Fi hardware it returns. Otherwise it
     * reconnects through Globals only when the current SSID is not the expected one.
     */
    private void ensureWifiConnected() throws Exception {
        final Context context = getApplicationContext();

        int permissionCheck = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED)  {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            //We kunnen pas wifi gebruiken wanneer de gebruiker toestaan geeft wat andere activiteit er kan plaatsvinden.
            return;
        }
        Boolean hasWifiCapabilities = getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
        if (!hasWifiCapabilities) {
            return;
        }
        // Uses the application context obtained above to get the WifiManager.
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if (!Globals.IsConnectedToCorrectSsid(wifiManager))
        {
            Globals.EnsureCorrectSsidConnected(wifiManager);
        }
    }

    /**
     * (Re)start
     */
    @Override
    public void onResume()
    {
        // Floors are bound again on every return to this screen, so changes in Globals.floors show
        // up.
        GetAllFloors();

        // Replaces the default title that BaseActivity's setContentView sets.
        setTitle("Bediende : " + Globals.getPeopleName());

        super.onResume();

    }

    /**
     * While the screen is shown a Wi-Fi reconnection reloads the floors; onStop unregisters.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        // A fresh receiver is registered on each start and removed in onStop, so a reconnection
        // only reloads floors while this screen is visible.
        receiveWifiConnectionFilter = CreateWifiConnectionBroadcastReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiveWifiConnectionFilter,
                new IntentFilter("wifi-connection-estabilished"));
    }

    /*
     * This event is fired when the activity has no focus anymore. The
     * device can be locked or another activity has been started.
     */
    @Override
    public void onPause()
    {
        super.onPause();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy()
    {
        // Already unregistered in onStop; unregistering again is harmless.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiveWifiConnectionFilter);
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiveWifiConnectionFilter);
        Log.d("app", "onStop");
        super.onStop();
    }

    private BroadcastReceiver CreateWifiConnectionBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Log.d("WIFI", "Wifi reconnection message received");

                // After a floor has been tapped, this only rebinds the floor grid, because
                // selectedFloorId is no longer -1.
                GetAllFloors();
            }
        };
    }

    public void GetAllFloors()
    {
        Log.d("app", "Getting all floors from webservice");
        // A reference to the shared list, not a copy. The click listener indexes it at tap time,
        // so a position maps to the list's contents at that moment.
        final ArrayList<Floor> floors = Globals.floors;

        final GridView gridview = findViewById(R.id.gridviewFloor);

        // Nothing is bound when the current layout has no floor grid.
        if (gridview == null)
            return;

        gridview.setAdapter(new FloorButtonAdapter(this, floors, floors.size()));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Floor selectedFloor = floors.get(position);
                selectedFloorId = selectedFloor.FloorId;
                // Places are only requested while Globals reports an internet connection;
                // otherwise a long toast warns about the lost Wi-Fi.
                if (Globals.IsConnectedToInternet)
                    getPlacesAsync(selectedFloorId);
                else
                    Toast.makeText(v.getContext(), "De WI-FI verbinding is verbroken. De applicatie werkt mogelijk niet of niet goed", Toast.LENGTH_LONG).show();
            }
        });

        // Example: on first show with floors [id 3, id 7], floor 3's places are requested.
        // firstFloorId is not stored in selectedFloorId, so each resume repeats this until the
        // user taps a floor.
        if (selectedFloorId == -1 && floors.size() > 0)
        {
            int firstFloorId = floors.get(0).FloorId;

            // Methode die bedoeld is om eenmalig de 'places' te laden omdat je nu eenmaar op launch al de ingestelde verdieping wil inladen.

            if (Globals.IsConnectedToInternet)
                getPlacesAsync(firstFloorId);
            else
                Toast.makeText(this, "De WI-FI verbinding is verbroken. De applicatie werkt mogelijk niet of niet goed", Toast.LENGTH_LONG).show();

            // Binds at once with whatever Globals.places already holds while the request is still
            // running; the response callback binds again with the new list.
            if (Globals.ShowPlacesInGridMode)
                BindPlaces();
            else
                BindPlacesFloorPlan();
        }
    }

    public void getPlacesAsync(int floorId) {
        // Retrofit's enqueue runs the request off the main thread and, on Android, delivers these
        // callbacks on the main thread, so the views can be rebuilt directly.
        apiService.getPlaces(floorId).enqueue(new Callback<List<Places>>() {
            @Override
            public void onResponse(Call<List<Places>> call, Response<List<Places>> response) {
                if (response.isSuccessful()) {
                    List<Places> places = response.body();
                    // Refills the shared list in place rather than replacing it, so every holder
                    // of Globals.places sees the new contents.
                    Globals.places.clear();
                    for (Places place : places)
                        Globals.places.add(place);

                    if (Globals.ShowPlacesInGridMode)
                        BindPlaces();
                    else
                        BindPlacesFloorPlan();

                } else {
                    // A non-successful HTTP status only shows its code; the places list and the
                    // views stay as they were.
                    Toast.makeText(AndroidMenuActivity.this, String.format("Er is een probleem met de verbinding: " + response.code(), false), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<List<Places>> call, Throwable t) {
                // A network failure shows the exception message and rebinds nothing.
                Toast.makeText(AndroidMenuActivity.this, String.format("Er is een probleem met de verbinding: %s", t.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void BindPlaces()
    {
        final ArrayList<Places> places = Globals.places;

        final GridView gridview = findViewById(R.id.gridview);
        gridview.setVisibility(View.VISIBLE);
        // The column count and column width come from Globals settings.
        gridview.setNumColumns(Globals.NumPluColumns);
        gridview.setColumnWidth(Globals.ButtonWidth);
        gridview.setAdapter(new PlaceButtonAdapter(this, places, places.size()));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The place name must parse as an integer, or Integer.valueOf throws
                // NumberFormatException. Example: with table 4 selected, tapping place "7" resets
                // the cart and then selects 7; tapping "4" again keeps the cart.
                if(Integer.valueOf(places.get(position).Name).intValue() != Globals.SelectedTableNumber) {
                    Globals.ResetCartForPlaceID();
                }
                Globals.SelectedTableNumber = Integer.valueOf(places.get(position).Name);
                Globals.SelectedTableName = places.get(position).toString();

                Intent selectGroup = new Intent(v.getContext(), showCategories.class);
                selectGroup.putExtra("LoadPendingTicket", true);
                startActivity(selectGroup);
            }

        });
    }

    /**
     * The floor-plan mode draws one button per place, with size and position taken from the
     * place's dp values.
     */
    public void BindPlacesFloorPlan()
    {
        final ArrayList<Places> places = Globals.places;
        RelativeLayout layoutPlacesFloorPlan;
        layoutPlacesFloorPlan = (RelativeLayout) findViewById(R.id.AbsoluteLayout01);
        // Removes the old buttons so that binding again does not stack a second set.
        layoutPlacesFloorPlan.removeAllViews();

        Context context=getApplicationContext();
        for (final Places place : places) {
            final Button button = new Button(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utilities.dpToPx(context, place.Width), Utilities.dpToPx(context, place.Height));
            // Ypos becomes the left margin and Xpos the top margin. Example: Xpos 40 and Ypos 120
            // place the button 40dp from the top and 120dp from the left, both converted to
            // pixels.
            params.leftMargin = Utilities.dpToPx(context, place.Ypos);
            params.topMargin = Utilities.dpToPx(context, place.Xpos);
            button.setWidth(Utilities.dpToPx(context, place.Width));
            button.setHeight(Utilities.dpToPx(context, place.Height));
            button.setText(place.Name);
            button.setTextSize(10);
            button.setTextColor(Color.BLACK);
            // States 0, 1 and 2 each pick a background; any other value keeps the default button
            // look.
            if(place.State == 0)
                button.setBackgroundResource(R.drawable.button_freeplace_background);
            if (place.State == 1)
                button.setBackgroundResource(R.drawable.button_occupiedplace_background);
            if (place.State == 2)
                button.setBackgroundResource(R.drawable.button_billaskedplace_background);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Integer.valueOf(place.Name).intValue() != Globals.SelectedTableNumber) {
                        Globals.ResetCartForPlaceID();
                    }
                    Globals.SelectedTableNumber = Integer.valueOf(place.Name);
                    Globals.SelectedTableName = "Tafel " + place.Name;
                    // Cleared on every tap, so only the guest dialog's callback sets a count for
                    // this table.
                    Globals.NumberOfGuests = 0;

                    // Only a free place (state 0) with StoreNrbOfGuests enabled asks for a guest
                    // count; every other case navigates at once.
                    if(place.State == 0 && Globals.StoreNrbOfGuests) {
                        StoreNumberOfGuestsFragment dialog = new StoreNumberOfGuestsFragment();
                        dialog.show(getSupportFragmentManager(), "storeNbrOfGuests");
                    }
                    else
                    {
                        NavigateToCategories(v.getContext());
                    }
                }

            });
            layoutPlacesFloorPlan.addView(button, params);
        }
    }

    /**
     * Passes the selected table name, with a prefix, along with LoadPendingTicket to
     * showCategories.
     */
    private void NavigateToCategories(Context ctx)
    {
        Intent selectGroup = new Intent(ctx, showCategories.class);
        selectGroup.putExtra("PLACENAME", "Gekozen tafel:" + Globals.SelectedTableName);
        selectGroup.putExtra("LoadPendingTicket", true);
        startActivity(selectGroup);
    }

    @Override
    public void onStoreNumberOfGuestsComplete(int nbrOfGuests) {
        // Uses the table name the button tap already stored in Globals, then records the entered
        // guest count in Globals.
        NavigateToCategories(this);
        Globals.NumberOfGuests = nbrOfGuests;
    }

    // Ignore the back key.
    @Override
    public void onBackPressed() {
    }




}
