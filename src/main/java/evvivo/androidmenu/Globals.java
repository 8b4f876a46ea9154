/*
 * Keeps app-wide state in static fields: configuration copied in by Settings, the loaded catalog
 * lists, the current table and category selection, and the shopping cart. The cart helpers read
 * and change cartItems, and most of them match rows only against SelectedTableNumber, so the
 * selection must be set before they are called. fillProductsSubSet builds products from
 * productsBase for SelectedCategoryNumber, and ResetCartForPlaceID zeroes the quantities on those
 * same product objects. When created as the application object, onCreate records the instance for
 * getInstance and starts listening for connectivity changes. The Wi-Fi helpers compare the current
 * network with Ssid and switch to a saved network of that name.
 */
package evvivo.androidmenu;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.paho.android.service.MqttAndroidClient;

import evvivo.androidmenu.Model.Floor;
import evvivo.androidmenu.Model.OptionsAndExtras;
import evvivo.androidmenu.Model.PeopleDto;
import evvivo.androidmenu.Model.Places;
import evvivo.androidmenu.Model.ProductAttrViewModel;
import evvivo.androidmenu.Model.ProductTab;
import evvivo.androidmenu.Model.ShoppingCartItem;
import evvivo.androidmenu.Util.ConnectivityReceiver;

public class Globals extends  Application {
    private static Globals singleton;

    public static String WCFBaseUrl = "";
    public static String StoreId = "1";
    public static String Ssid = "";
    public static String WifiPassword = "";
    /**
     * Holds rows for every table at once; each row carries its own PlaceID, and the lookups below
     * filter on SelectedTableNumber.
     */
    public static ArrayList<ShoppingCartItem> cartItems = new ArrayList<ShoppingCartItem>();
    public static ArrayList<ProductTab> productTabs = new ArrayList<ProductTab>();
    public static ArrayList<Floor> floors = new ArrayList<Floor>();
    public static ArrayList<Places> places = new ArrayList<Places>();
    /**
     * productsBase is the full catalog, and products is the subset for SelectedCategoryNumber that
     * fillProductsSubSet rebuilds.
     */
    public static ArrayList<ProductAttrViewModel> productsBase = new ArrayList<ProductAttrViewModel>();
    public static ArrayList<ProductAttrViewModel> products = new ArrayList<ProductAttrViewModel>();
    public static ArrayList<String> separatedOptions = new ArrayList<String>();
    public static  String PeopleId = "1";
    public static int SelectedTableNumber = 0;
    public static String SelectedTableName = "";
    public static int SelectedCategoryNumber = 0;
    public static String SelectedCategoryName = "";
    /**
     * Random per order, and replaced by ResetCartForPlaceID when the cart is cleared.
     */
    public static String UniqueOrderGuid = UUID.randomUUID().toString();
    public static boolean AllowCheckout;
    /**
     * Stays -1 until addToCart first adds a row, and is left unchanged when addToCart deletes
     * instead.
     */
    public static int LastUpdatedRowIndex = -1;
    public static ArrayList<PeopleDto> people = new ArrayList<PeopleDto>();
    public static int NumberOfGuests = 0;

    public static ArrayList<String> serviceButtonRequests = new ArrayList<String>();

    public static int SelectedProductID = 0;

    public static boolean isRunning = false;

    public static Vibrator vibrator;

    public static MqttAndroidClient MqttClient;

    public static int TerminalId = 1;

    public static String MqttServerUri = "";

    public static int NumPluColumns = 3;

    public static boolean ShowPlacesInGridMode;
    public static boolean ShowTableNextCourseButton = true;
    public static boolean ShowReceiptBeforePrinting;
    public static boolean LoadPendingTicket;

    public static boolean StoreNrbOfGuests;

    public static int ButtonHeight = 55;
    public static int ButtonWidth = 159;
    public static int ButtonFontSize = 10;

    public static boolean IsConnectedToInternet = true;

    public static int DpiMultiplier = 1;

    /**
     * Appends a new row when qty is positive and never merges it into an existing row, so the same
     * product can appear several times. For example, with two rows in the cart, adding qty 1
     * returns 2. A qty of 0 or less removes every row of this product at the selected table and
     * returns the previous LastUpdatedRowIndex.
     */
    public static int addToCart(int id, String title, double qty, double unitprice, ArrayList<OptionsAndExtras> oaes){
        ShoppingCartItem item = new ShoppingCartItem();

        String desc = "";

        // oaes must not be null on this path, because size() is called on it.
        if(qty > 0) {
            for(int i = 0; i < oaes.size(); i++) {
                desc += "++" + oaes.get(i).Description + "\n";
            }

            item.setProductID(id);
            item.setQty(qty);
            item.setCategoryName(Globals.SelectedCategoryName);
            // Stamps the row with the current table and category, so they must be selected before
            // adding.
            item.setPlaceID(Globals.SelectedTableNumber);
            item.setPlaceName(Globals.SelectedTableName);
            item.setProductName(title);
            item.setPrice(unitprice);

            Globals.cartItems.add(item);
            // indexOf returns the first row that equals item, using ShoppingCartItem's equals.
            int i = Globals.cartItems.indexOf(item);
            Globals.LastUpdatedRowIndex = i;

            // The row keeps the caller's list object itself, so later changes to that list show up
            // in the cart row.
            Globals.cartItems.get(i).OaE = oaes;
        }
        else
        {
            DeleteFromCart(id);
        }
        return Globals.LastUpdatedRowIndex;
    }

    /**
     * Removes every row of the product at the selected table, whatever its options are.
     */
    public static void DeleteFromCart(int id)
    {
        for(int i = 0; i < Globals.cartItems.size(); i++) {
            if (Globals.cartItems.get(i).getProductID() == id && Globals.cartItems.get(i).getPlaceID() == Globals.SelectedTableNumber) {
                Globals.cartItems.remove(i);
                // remove shifts the later rows left, so i steps back to recheck the same index.
                // For rows [A,A,B], removing index 0 gives [A,B], and index 0 is checked again;
                // without the step back the second A would be skipped.
                i--;
            }
        }
    }

    public static void DeleteFromCartByPosition(int position)
    {
        // position must lie between 0 and size-1, or remove throws IndexOutOfBoundsException.
        Globals.cartItems.remove(position);
    }

    /**
     * Returns the quantity of the first row for this product at the selected table, ignoring
     * options, or 0.0 if there is none.
     */
    public static Double GetCurrentQty(int id) {

        for(int i = 0; i < Globals.cartItems.size(); i++) {
            if (Globals.cartItems.get(i).getProductID() == id && Globals.cartItems.get(i).getPlaceID() == Globals.SelectedTableNumber) {
                return Globals.cartItems.get(i).getQty();
            }
        }
        return 0.0;
    }

    /**
     * Builds the expected item tag and compares it null-safely with each row's tag. With no
     * options the tag is the name alone. Otherwise it is the name, a newline, then
     * "++description\n" per option, so name "Cola" with option "Ice" gives "Cola\n++Ice\n".
     */
    public static Double GetCurrentQty(int id, String name, ArrayList<OptionsAndExtras> oaes) {

        for(int i = 0; i < Globals.cartItems.size(); i++) {
            String desc = "";
            for(int c = 0; c < oaes.size(); c++){
                desc += "++" + oaes.get(c).Description + "\n";
            }

            int optionCount = oaes.size();
            if(optionCount > 0){
                desc = name + "\n" + desc;
            }
            else
            {
                desc = name;
            }

            if (Globals.cartItems.get(i).getProductID() == id && Globals.cartItems.get(i).getPlaceID() == Globals.SelectedTableNumber && TextUtils.equals(Globals.cartItems.get(i).getItemTag(), desc)) {
                return Globals.cartItems.get(i).getQty();
            }
        }
        return 0.0;
    }

    /**
     * True when some row of this product at the selected table holds the same options, compared
     * by value. desc is not used.
     */
    public static boolean ReadOnlyItemAlreadyInCart(int productId, String desc, ArrayList<OptionsAndExtras> oaes) {
        for(int i = 0; i < Globals.cartItems.size(); i++) {
            if (Globals.cartItems.get(i).getProductID() == productId && Globals.cartItems.get(i).getPlaceID() == Globals.SelectedTableNumber) {
                // ArrayList.equals compares the lists element by element with each element's
                // equals; it needs OaE to be non-null on the row.
                if(Globals.cartItems.get(i).OaE.equals(oaes)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks rows of all tables, not only the selected one, and reads the Qty field directly.
     */
    public static boolean CartHasOrders(){
        for(int i = 0; i < Globals.cartItems.size(); i++) {
            if(Globals.cartItems.get(i).Qty > 0)
                return true;
        }
        return false;
    }

    /**
     * Clears rows for every table, not only the selected one. It also zeroes the shared product
     * quantities, starts a new order GUID and resets the guest count.
     */
    public static void ResetCartForPlaceID(){
        cartItems.clear();
        for(int i = 0; i < productsBase.size(); i++){
            productsBase.get(i).Product.Qty = 0.0;
        }
        UniqueOrderGuid = UUID.randomUUID().toString();
        NumberOfGuests = 0;
    }


    /**
     * Returns the id of the first tab whose name matches exactly, or 0 when none does;
     * TextUtils.equals also lets null match null.
     */
    public static int getProductTabIdByName(String name){
        for(int i = 0; i < productTabs.size(); i++){
            if(TextUtils.equals(productTabs.get(i).Name, name))
            {
                return productTabs.get(i).ProductTabId;
            }
        }
        return 0;
    }

    public static String getPeopleName(){
        for(int i = 0; i < people.size(); i++){
            // Parses PeopleId on each pass, so a non-numeric PeopleId throws NumberFormatException
            // once people is non-empty.
            if(people.get(i).PeopleId == Integer.parseInt(Globals.PeopleId))
                return people.get(i).PeopleName;
        }
        return "Er is geen bediende gekozen";
    }

    public static String getPlaceIDByName(String name){
        for(int i = 0; i < places.size(); i++){
            // Compares trimmed, lower-cased screen names but returns the place's name, or "0" when
            // nothing matches; a null name throws here.
            if(TextUtils.equals(places.get(i).getScreenName().trim().toLowerCase(), name.trim().toLowerCase()))
                return places.get(i).getName();
        }
        return "0";
    }

    /**
     * Ignores case, so a configured Ssid "Cafe" matches a reported "\"CAFE\"".
     */
    public static boolean IsConnectedToCorrectSsid(WifiManager manager){
        WifiInfo info;
        info = manager.getConnectionInfo();
        // the reported SSID is wrapped in double quotes
        return info.getSSID().toUpperCase().equals("\"" + Globals.Ssid.toUpperCase() + "\"");
    }

    /**
     * Does nothing when already on Ssid. Otherwise it picks the saved network with the same quoted
     * SSID, ignoring case, then disconnects, enables it (the true argument disables the others)
     * and reconnects. It throws when there are no saved networks, and returns quietly when none of
     * them match.
     */
    public static void EnsureCorrectSsidConnected(WifiManager manager) throws Exception
    {
        WifiConfiguration conf = new WifiConfiguration();
        conf.SSID = String.format("\"%s\"", Globals.Ssid);
        conf.preSharedKey = String.format("\"%s\"", Globals.WifiPassword);
        conf.hiddenSSID = true;

        if(!IsConnectedToCorrectSsid(manager)){
            Log.d("WIFI", "Reconnecting to specified wifi network");
            List<WifiConfiguration> configuredNetworks = manager.getConfiguredNetworks();
            if(configuredNetworks == null || configuredNetworks.isEmpty())
            {
                throw new  Exception("Wifi netwerk niet gevonden: " + Globals.Ssid);
            }
            else if (configuredNetworks != null && !configuredNetworks.isEmpty()) {
                for (WifiConfiguration config : configuredNetworks) {
                    try {
                        if (config.SSID != null && config.SSID.toUpperCase().equals("\"" + Globals.Ssid.toUpperCase() + "\"")) {
                            manager.disconnect();
                            manager.enableNetwork(config.networkId, true);
                            manager.reconnect();
                            break;
                        }
                    }
                    catch(Exception ex){
                        throw new  Exception("Kan niet verbinden met wifi netwerk: " + Globals.Ssid);
                    }
                }
            }
        }
    }




    /**
     * Returns null until onCreate has run.
     */
    public static Globals getInstance(){
        return singleton;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the receiver is registered, so getInstance already works when connectivity
        // callbacks arrive.
        singleton = this;
        // Android 7+ delivers CONNECTIVITY_ACTION only to receivers registered from code.
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Keeps productsBase order and shares its objects, so a Qty changed through products is also
     * seen in productsBase.
     */
    public static void fillProductsSubSet(){
        products.clear();
        for(int i = 0; i < productsBase.size(); i++){
            if(productsBase.get(i).Product.ProductTabId == SelectedCategoryNumber){
                products.add(productsBase.get(i));
            }
        }
    }




}
