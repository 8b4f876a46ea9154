/*
 * Startup screen that prepares the app's shared state in Globals before the main menu opens.
 * onCreate stops at an exit-only alert when no network is active, and sends the user to Settings
 * when Wi-Fi credentials or the service URL are missing. Otherwise it reaches InitApplication
 * directly (SSID "DEBUG") or through ensureWifiConnected, which may wait for a permission result
 * or a local Wi-Fi broadcast first. InitApplication runs LoadData on a worker thread that fills
 * the product, tab, floor, option and people lists from the web service. It then signals the
 * main-thread handler, which opens AndroidMenuActivity and, when a broker URI is set, starts an
 * MQTT client whose incoming messages are relayed as "mqtt-msg-received" local broadcasts.
 */
package evvivo.androidmenu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import evvivo.androidmenu.Model.Floor;
import evvivo.androidmenu.Model.PeopleDto;
import evvivo.androidmenu.Model.ProductAttrViewModel;
import evvivo.androidmenu.Model.ProductTab;

// This class is mainly used to set global variables based on the settings.
public class SplashWindow extends AppCompatActivity  {
    /**
     * Name of the SharedPreferences file, opened in private mode in onCreate; every setting copied
     * into Globals is read from it.
     */
    public static final String PREFS_NAME = "PrefsFile";

    //to show the progressbar
    protected ProgressBar mProgressBar;
    /**
     * Message code the loader thread sends once every download has been attempted; the handler
     * ignores any other what value.
     */
    private static final int STEP_ONE_COMPLETE = 0;
    /**
     * Read by the Wi-Fi receiver, which calls InitApplication only while this is false.
     */
    private Boolean isInitialized = false;
    /**
     * Work for the "LoadData" thread, created by InitApplication.
     */
    private Runnable loadData;




    /**
     * Built with the no-argument constructor while the activity is created, so it is bound to the
     * main thread's Looper; messages from the loader thread are handled here, where navigation and
     * MQTT setup may touch the UI side.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            // Only STEP_ONE_COMPLETE triggers the hand-off to the menu.
            if(msg.what == STEP_ONE_COMPLETE)
            {
                // The menu is opened before MQTT starts; MqttInit builds the client on the
                // application context and stores it in Globals, so it does not depend on this
                // activity, which has just been finished.
                InitialisationComplete();
                // An empty broker URI in the settings means MQTT is not used at all.
                if(!Globals.MqttServerUri.isEmpty())
                {
                    MqttInit();
                }
            }
        }
    };

    /**
     * Runs the start-up decision chain: offline alert, Settings, or loading, with loading reached
     * directly or after the Wi-Fi checks.
     */
    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Globals.isRunning = true;

        Globals.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Counts a network that is only connecting as online; with none at all nothing can be
        // loaded, so the alert's only button ends the process.
        Boolean onLine = checkOnlineState();
        if(!onLine) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();

            dialog.setTitle("Controleer WI-FI verbinding");
            dialog.setMessage("Er is geen WI-FI verbinding.");
            dialog.setButton("OK", new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // System.exit ends the whole process, not just this activity.
                    System.exit(0);
                }
            });

            dialog.show();
        }
        else {
            // Numeric settings are stored as strings and parsed here; a stored value that is not a
            // whole number throws NumberFormatException and ends onCreate. Absent keys fall back
            // to the defaults, e.g. 3 PLU columns and 159 by 55 buttons.
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            Globals.WCFBaseUrl = settings.getString("WCFUrl", "");
            // Guarantees a trailing slash so service names can be appended directly, e.g. "svc"
            // becomes "svc/" and then "svc/GetAllFloors"; an empty address stays empty.
            if (!Globals.WCFBaseUrl.isEmpty() && !Globals.WCFBaseUrl.endsWith("/")) Globals.WCFBaseUrl += "/";
            Globals.StoreId = settings.getString("StoreId", "");
            Globals.PeopleId = settings.getString("PeopleId", "");
            Globals.ButtonFontSize = Integer.parseInt(settings.getString("ButtonFontSize", "10"));
            Globals.NumPluColumns = Integer.parseInt(settings.getString("NumPluColumns", "3"));
            Globals.ButtonHeight = Integer.parseInt(settings.getString("ButtonHeight", "55"));
            Globals.ButtonWidth = Integer.parseInt(settings.getString("ButtonWidth", "159"));
            Globals.TerminalId = Integer.parseInt(settings.getString("TerminalId", "1"));
            Globals.DpiMultiplier = Integer.parseInt(settings.getString("DpiMultiplier", "1"));
            Globals.ShowPlacesInGridMode = settings.getBoolean("FloorsGridMode", false);
            Globals.ShowTableNextCourseButton = settings.getBoolean("ShowTableNextCourseButton", true);
            Globals.ShowReceiptBeforePrinting = settings.getBoolean("ShowReceiptBeforePrinting", false);
            Globals.LoadPendingTicket = settings.getBoolean("LoadPendingTicket", false);
            Globals.AllowCheckout = settings.getBoolean("AllowCheckout", false);
            Globals.StoreNrbOfGuests = settings.getBoolean("StoreNrbOfGuests", false);

            // Left empty by default, in which case the handler never calls MqttInit.
            Globals.MqttServerUri = settings.getString("MqttServerUri", "");

            Globals.Ssid = settings.getString("Ssid", "");
            Globals.WifiPassword = settings.getString("WifiPassword", "");

            // Missing Wi-Fi credentials send the user to Settings, which also finishes this
            // activity; the start goes no further.
            if(Globals.WifiPassword.isEmpty() || Globals.Ssid.isEmpty())
            {
                ShowSettings();
                return;
            }


            // The SSID value "DEBUG" skips the permission and Wi-Fi steps and loads over whatever
            // network is active.
            if(Globals.Ssid.equals("DEBUG"))
            {
                InitApplication();
            }
            else {

                // Ssid is already known to be non-empty here, so in practice only a missing
                // service URL leads back to Settings.
                if (Globals.WCFBaseUrl.isEmpty() || Globals.Ssid.isEmpty()) {

                    ShowSettings();
                } else {
                    ensureWifiConnected();
                }



            }
        }
    }

    /**
     * Request code 1 matches the callbackid used in ensureWifiConnected, which is called again
     * once the permission is granted; a denial or empty result starts nothing further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 1) {
            ensureWifiConnected();
        }
    }



    /**
     * Held in a field so the receiver's own onReceive and onDestroy can unregister the same
     * instance.
     */
    public BroadcastReceiver receiveWifiConnectionFilter;


    private void ShowSettings() {


        Intent settings = new Intent(this, Settings.class);
        startActivity(settings);
        this.finish();
    }

    /**
     * Continues only when fine location is granted, then tries to switch Wi-Fi on. It loads at
     * once if the device has no Wi-Fi or the SSID is already right; otherwise it waits for the
     * Wi-Fi broadcast.
     */
    private void ensureWifiConnected() {
        // Android requires location permission before it reports the SSID of the current network,
        // which the SSID check below depends on.
        boolean locationPermissionGranted = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if(!locationPermissionGranted) {
            int callbackid = 1;
            // The request is asynchronous; the flow resumes in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, callbackid);
        }
        else
        {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                // On recent Android versions ordinary apps cannot toggle Wi-Fi, and this call then
                // has no effect.
                wifiManager.setWifiEnabled(true);
            }
            Boolean hasWifi = getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
            // Devices without Wi-Fi hardware skip the SSID check and load straight away.
            if (hasWifi) {

                if (!Globals.IsConnectedToCorrectSsid(wifiManager)) {
                    try {
                        // The receiver is registered before EnsureCorrectSsidConnected runs, so a
                        // "wifi-connection-estabilished" broadcast sent while or just after
                        // connecting is not missed.
                        receiveWifiConnectionFilter = CreateWifiConnectionBroadcastReceiver();
                        LocalBroadcastManager.getInstance(this).registerReceiver(receiveWifiConnectionFilter,
                                new IntentFilter("wifi-connection-estabilished"));
                        Globals.EnsureCorrectSsidConnected(wifiManager);
                    } catch (Exception e) {
                        Toast toast = Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG);
                        toast.show();
                        ShowSettings();
                    }
                } else {
                    InitApplication();
                }
            } else {
                InitApplication();
            }
        }
    }



    @Override
    protected void onDestroy() {
        // Releases the Wi-Fi receiver so LocalBroadcastManager keeps no reference to this
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiveWifiConnectionFilter);

        super.onDestroy();
    }

    /**
     * Shows the splash layout, which must be set before the progress bar can be found, then starts
     * the background load. Without a service URL nothing is loaded and the handler is never
     * signalled.
     */
    public void InitApplication(){
        setContentView(R.layout.activity_splash_window);

        // UI Elements
        mProgressBar = (ProgressBar)findViewById(R.id.loadingprogress);

        if(Globals.WCFBaseUrl != ""){


            // LoadData does blocking network I/O, which Android forbids on the main thread. The
            // message is sent after LoadData returns whatever the outcome, because each download
            // catches its own exceptions.
            loadData = new Runnable() {
                public void run() {
                    LoadData();
                    Message msg = Message.obtain();
                    msg.what = STEP_ONE_COMPLETE;
                    handler.sendMessage(msg);
                }
            };
            // The thread name "LoadData" is what appears in thread dumps and the debugger.
            Thread t = new Thread(null, loadData, "LoadData");
            t.start();
        }

    }



    /**
     * Replaces any earlier global client with a new one, starts connecting, then attaches the
     * callback that handles reconnects, lost connections and incoming messages.
     */
    public void MqttInit() {
        Log.d("mqtt", "Initializing MQTT");

        // A new id is generated on each call; the per-client topics below embed it, so list
        // responses are addressed to this client only.
        String clientId = MqttClient.generateClientId();

        final Context ctx = this.getApplicationContext();

        Globals.MqttClient = null;

        Globals.MqttClient = new MqttAndroidClient(ctx, Globals.MqttServerUri, clientId);
        // connectMqtt only starts the asynchronous connect; the message callback is attached right
        // after.
        connectMqtt();
        Globals.MqttClient.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectionLost(Throwable cause) {
                // Pending service requests are dropped when the link is lost; the list is asked
                // for again after an automatic reconnect.
                Globals.serviceButtonRequests.clear();
                Log.d("mqtt", "Connection lost!: " + cause.getMessage());
            }

            @Override
            public void connectComplete(boolean reconnect, String serverURI) {

                // On an automatic reconnect the response topic is subscribed again, because it is
                // unsubscribed after each list arrives, and a fresh list is requested.
                if (reconnect) {
                    System.out.println("Connection Reconnected! To: " + serverURI);
                    String topic = "/servicebutton/table/" + Globals.MqttClient.getClientId() + "/initialListResponse";


                    try {

                        Globals.MqttClient.subscribe(topic, 0);

                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                    try {
                        String mqttChannelPreFix;
                        String people = Globals.getPeopleName();
                        // Uses the "/r/" segment, where connectMqtt's first request uses "/c/".
                        // With people "Bar" and client id "abc" the channel is
                        // "/servicebutton/table/r/Bar/abc/initialListRequest".
                        mqttChannelPreFix = "/servicebutton/table/r/";
                        String channel = mqttChannelPreFix + people + "/" + Globals.MqttClient.getClientId() + "/initialListRequest";
                        String content = "getList";
                        byte[] encodedPayload = content.getBytes("UTF-8");
                        MqttMessage message = new MqttMessage(encodedPayload);
                        message.setRetained(false);
                        message.setQos(0);
                        Globals.MqttClient.publish(channel, message);
                    } catch (MqttException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    System.out.println("Initial Connection! To: " + serverURI);
                }
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {

                // Decoded with the platform default charset, which is UTF-8 on Android.
                String msgPayload = new String(message.getPayload());
                Log.d("msgArrived", "Message Arrived!: " + topic + ": " + msgPayload);
                String responseTopic = "/servicebutton/table/"+Globals.MqttClient.getClientId()+"/initialListResponse";
                // A topic containing this client's response topic carries the full request list;
                // every other topic is forwarded unchanged.
                if(topic.contains(responseTopic))
                {
                    if(!msgPayload.isEmpty()) {

                        // The list arrives semicolon-separated, so "12;7;3" replaces the stored
                        // requests with "12", "7" and "3". An empty payload leaves the previous
                        // list untouched and sends no broadcast.
                        String[] temp = msgPayload.split(";");

                        List<String> tempList = new ArrayList<>(Arrays.asList(temp));
                        Globals.serviceButtonRequests.clear();
                        Globals.serviceButtonRequests.addAll(tempList);
                        Intent intent = new Intent("mqtt-msg-received");
                        intent.putExtra("topic", topic);
                        intent.putExtra("msg", "Lijst met verzoeken ontvangen");
                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);

                    }
                    // Unsubscribes after any response, empty or not, so no further list is taken
                    // until the next request.
                    Globals.MqttClient.unsubscribe(responseTopic);
                }
                else {

                    // Messages on any other subscribed topic, such as the add and remove topics,
                    // go to local listeners with their raw payload.
                    Intent intent = new Intent("mqtt-msg-received");
                    intent.putExtra("topic", topic);
                    intent.putExtra("msg", msgPayload);
                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
                }

            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });

    }

    /**
     * Connects with automatic reconnect and a persistent session. On the first success it
     * subscribes to the per-client response topic and to the shared add and remove topics, then
     * publishes one list request.
     */
    public void connectMqtt() {

        try {
            MqttConnectOptions options = new MqttConnectOptions();
            // Automatic reconnects later arrive in connectComplete with reconnect set to true,
            // which repeats the list request there.
            options.setAutomaticReconnect(true);
            options.setCleanSession(false);

            // The returned token's action callback reports only this first connect attempt.
            IMqttToken token = Globals.MqttClient.connect(options);
            token.setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.d("mqtt", "onSuccess, MQTT connected (back again)");

                    try {
                        // All three subscriptions use QoS 0, so each message is delivered at most
                        // once and can be lost.
                        String topic1 = "/servicebutton/table/"+Globals.MqttClient.getClientId()+"/initialListResponse";
                        Globals.MqttClient.subscribe(topic1, 0).setActionCallback(new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken token) {
                                Log.d("init list msgReceived", token.toString());
                            }

                            @Override
                            public void onFailure(IMqttToken token, Throwable exception) {


                            }
                        });
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }


                    try {
                        String topic = "/servicebutton/table/add";
                        Globals.MqttClient.subscribe(topic, 0).setActionCallback(new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken token) {
                                Log.d("add msgReceived", token.toString());
                            }

                            @Override
                            public void onFailure(IMqttToken token, Throwable exception) {


                            }
                        });
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }

                    try {
                        String topic = "/servicebutton/table/remove";
                        Globals.MqttClient.subscribe(topic, 0).setActionCallback(new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken token) {
                                Log.d("remove msgReceived", token.toString());
                            }

                            @Override
                            public void onFailure(IMqttToken token, Throwable exception) {


                            }
                        });
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                    String mqttChannelPreFix;
                    String people = Globals.getPeopleName();
                    mqttChannelPreFix = "/servicebutton/table/c/";
                    // With people "Bar" and client id "abc" this gives
                    // "/servicebutton/table/c/Bar/abc/initialListRequest". The "getList" message
                    // is not retained and uses QoS 0, so it is lost if nothing is listening at
                    // that moment.
                    String channel = mqttChannelPreFix + people + "/" + Globals.MqttClient.getClientId() + "/initialListRequest";

                    String content = "getList";
                    try {
                        byte[] encodedPayload = content.getBytes("UTF-8");
                        MqttMessage message = new MqttMessage(encodedPayload);
                        message.setRetained(false);
                        message.setQos(0);
                        Globals.MqttClient.publish(channel, message);
                    } catch (MqttException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.d("mqtt", "onFailure");
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the receiver for the Wi-Fi-ready broadcast; it is used once and then unregisters
     * itself.
     */
    private BroadcastReceiver CreateWifiConnectionBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("WIFI", "Wifi reconnection message received");
                // Unregisters first, so a repeated broadcast cannot start a second load.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(receiveWifiConnectionFilter);
                if(!isInitialized) InitApplication();
            }
        };
    }

    /**
     * Returns true when an active network exists and is connected or still connecting, and false
     * when there is no active network.
     */
    public boolean checkOnlineState() {
        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
    /**
     * Finishes the splash so Back from the menu does not return to it, then opens
     * AndroidMenuActivity.
     */
    public void InitialisationComplete(){
        //Start the main activity
        finish();
        Intent i = new Intent(SplashWindow.this,AndroidMenuActivity.class);
        startActivity(i);
        this.finish();

    }

    /**
     * Runs on the loader thread. Looper.prepare gives that thread a Looper, which the Toast calls
     * in loadMenuCardItems' catch blocks need; each load runs on a fresh thread, so it is prepared
     * only once per thread.
     */
    public void LoadData() {
        // Loads the WCF data.

        Looper.prepare();
        // Get the menu items
        if(Globals.IsConnectedToInternet) {
            loadMenuCardItems();
        }

    }
    /**
     * Runs five GET requests in turn, each in its own try, so one failing endpoint does not stop
     * the rest. A list is cleared only after its JSON parses, so a failed connection keeps its old
     * contents, while a bad element part-way leaves it partly filled.
     */
    public void loadMenuCardItems(){

        // Get the products
        try
        {
            // With base URL "svc/" and PeopleId "7" this requests "svc/GetAllProducts?peopleID=7".
            URL url = new URL(Globals.WCFBaseUrl +"GetAllProducts?peopleID=" + Globals.PeopleId);
            URLConnection yc = url.openConnection();
            BufferedReader in = new BufferedReader(new InputStreamReader(yc.getInputStream()));

            // Use GSon to convert the string to the array of ProductAttrViewModel class instances.
            String inputLine = in.readLine();
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            JsonArray jarray =  parser.parse(inputLine).getAsJsonArray();
            Globals.productsBase.clear();

            for (JsonElement obj : jarray) {
                ProductAttrViewModel res = gson.fromJson(obj, ProductAttrViewModel.class);
                // Get the already ordered number of this product.
                res.Product.Qty = Globals.GetCurrentQty(res.Product.PRODUCTID);
                // Multiplying by 1.0 yields a double whatever numeric type the price field has,
                // e.g. 12 becomes 12.0.
                res.Product.Price = res.Product.PRODUCTPRICE_EX_VAT * 1.0;
                Globals.productsBase.add(res);
            }
            // Progress values run out of 100 and mark each finished download.
            mProgressBar.setProgress(33);
            in.close();
        }
        catch(Exception ex)
        {
            // Shows the exception text and continues with the next download; the Looper from
            // LoadData lets the worker thread create the Toast.
            Toast toast = Toast.makeText(SplashWindow.this,ex.toString(),Toast.LENGTH_LONG);
            toast.show();
        }

        // Get the product tabs
        try
        {
            URL url = new URL(Globals.WCFBaseUrl + "GetProductTabs?peopleId=" + Globals.PeopleId);
            URLConnection yc = url.openConnection();
            BufferedReader in = new BufferedReader(new InputStreamReader(yc.getInputStream()));

            // Use GSon to convert the string to the array of ProductTab class instances.
            String inputLine = in.readLine();
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            JsonArray jarray =  parser.parse(inputLine).getAsJsonArray();
            Globals.productTabs.clear();

            for (JsonElement obj : jarray) {
                ProductTab res = gson.fromJson(obj, ProductTab.class);
                Globals.productTabs.add(res);
            }
            mProgressBar.setProgress(66);
            in.close();
        }
        catch(Exception ex)
        {
            Toast toast = Toast.makeText(SplashWindow.this,ex.toString(),Toast.LENGTH_LONG);
            toast.show();
        }

        // Get the floors
        try
        {
            // Floors are requested for all people, with no filter parameter.
            URL url =  new URL(Globals.WCFBaseUrl +"GetAllFloors");
            URLConnection yc = url.openConnection();
            BufferedReader in = new BufferedReader(new InputStreamReader(yc.getInputStream()));

            // Use GSon to convert the string to the array of Floor class instances.
            String inputLine = in.readLine();
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            JsonArray jarray =  parser.parse(inputLine).getAsJsonArray();
            Globals.floors.clear();

            for (JsonElement obj : jarray) {
                Floor res = gson.fromJson(obj, Floor.class);
                Globals.floors.add(res);
            }
            mProgressBar.setProgress(80);
            in.close();
        }
        catch(Exception ex)
        {
            Toast toast = Toast.makeText(SplashWindow.this,ex.toString(),Toast.LENGTH_LONG);
            toast.show();
        }

        // Get the separate messages options.
        try
        {
            URL url = new URL(Globals.WCFBaseUrl + "GetKitchenMessageOptions");
            URLConnection yc = url.openConnection();
            BufferedReader in = new BufferedReader(new InputStreamReader(yc.getInputStream()));

            // Read the JSON array of option strings.
            String inputLine = in.readLine();
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            JsonArray jarray =  parser.parse(inputLine).getAsJsonArray();
            Globals.separatedOptions.clear();

            for (JsonElement obj : jarray) {
                // Each element must be a JSON primitive; an object or array makes getAsString
                // throw into the catch, leaving the options partly filled.
                String res = obj.getAsString();
                Globals.separatedOptions.add(res);
            }
            mProgressBar.setProgress(90);
            in.close();
        }
        catch(Exception ex)
        {
            Toast toast = Toast.makeText(SplashWindow.this,ex.toString(),Toast.LENGTH_LONG);
            toast.show();
        }

        // Get the personel table.


        try
        {
            // People are requested without a filter; Globals.getPeopleName, used for the MQTT
            // channels, is not called here.
            URL url = new URL(Globals.WCFBaseUrl + "GetPeople");
            URLConnection yc = url.openConnection();
            BufferedReader in = new BufferedReader(new InputStreamReader(yc.getInputStream()));

            // Use GSon to convert the string to the array of PeopleDto class instances.
            String inputLine = in.readLine();
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            JsonArray jarray =  parser.parse(inputLine).getAsJsonArray();
            Globals.people.clear();

            for (JsonElement obj : jarray) {
                PeopleDto res = gson.fromJson(obj, PeopleDto.class);
                Globals.people.add(res);
            }
            mProgressBar.setProgress(80);
            in.close();
        }
        catch(Exception ex)
        {
            Toast toast = Toast.makeText(SplashWindow.this,ex.toString(),Toast.LENGTH_LONG);
            toast.show();
        }


        // Reaches 100 even if every download failed; the handler then moves on to the menu
        // regardless.
        mProgressBar.setProgress(100);
    }
}
