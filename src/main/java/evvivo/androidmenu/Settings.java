/*
 * Edits the app settings stored in the private preferences file PrefsFile. On open, each field is
 * filled from preferences only when its key is present; otherwise the field shows what the layout
 * defines. Save first checks that every numeric field holds a whole number. It then writes all
 * values to preferences, copies them into Globals so they take effect at once, and closes the
 * task. Keys and Globals fields mostly share names, except FloorsGridMode, which feeds
 * ShowPlacesInGridMode.
 */
package evvivo.androidmenu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

public class Settings extends Activity {
    /**
     * The file name used both to load the fields and to save them.
     */
    public static final String PREFS_NAME = "PrefsFile";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);


        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        EditText _wcfUrl = (EditText) findViewById(R.id.tbWcfURL);
        EditText _storeId = (EditText) findViewById(R.id.tbStoreId);
        EditText _peopleId = (EditText) findViewById(R.id.tbPeopleId);
        EditText _terminalId = (EditText) findViewById(R.id.tbTerminalId);
        EditText _buttonHeight = (EditText) findViewById(R.id.tbButtonHeight);
        EditText _buttonWidth = (EditText) findViewById(R.id.tbButtonWidth);
        EditText _buttonFontSize = (EditText) findViewById(R.id.tbButtonFontSize);
        EditText _numPluColumns = (EditText) findViewById(R.id.tbNumPluColumns);



        CheckBox _floorsGridMode = (CheckBox) findViewById(R.id.cbFloorsGridMode);
        CheckBox _showTableNextCourseButton = (CheckBox) findViewById(R.id.cbShowNextCourseButton);
        CheckBox _showReceiptBeforePrinting = (CheckBox) findViewById(R.id.cbShowReceiptBeforePrinting);
        CheckBox _loadPendingTicket = (CheckBox) findViewById(R.id.cbLoadPendingTicket);
        CheckBox _storeNrbOfGuests = (CheckBox) findViewById(R.id.cbStoreNbrOfGuests);
        CheckBox _allowCheckout = (CheckBox) findViewById(R.id.cbAllowCheckout);

        EditText _mqttServerUri = (EditText) findViewById(R.id.tbMqttServerUri);
        EditText _ssid = (EditText) findViewById(R.id.tbSsid);
        EditText _wifiPassword = (EditText) findViewById(R.id.tbWifiPassword);

        EditText _sizeMultiplier = (EditText) findViewById(R.id.tbSizeMultiplier);

        // The defaults passed to getString are never used, because contains has already confirmed
        // the key exists; a missing key leaves the layout's own text.
        if (settings.contains("WCFUrl")) {
            _wcfUrl.setText(settings.getString("WCFUrl", "http://10.0.2.2:51851/TicketService.svc/"));
        }
        if (settings.contains("StoreId")) {
            _storeId.setText(settings.getString("StoreId", "0"));
        }
        if (settings.contains("PeopleId")) {
            _peopleId.setText(settings.getString("PeopleId", "0"));
        }
        if (settings.contains("TerminalId")) {
            _terminalId.setText(settings.getString("TerminalId", "0"));
        }
        if (settings.contains("ButtonHeight")) {
            _buttonHeight.setText(settings.getString("ButtonHeight", "55"));
        }
        if (settings.contains("ButtonWidth")) {
            _buttonWidth.setText(settings.getString("ButtonWidth", "159"));
        }
        if (settings.contains("ButtonFontSize")) {
            _buttonFontSize.setText(settings.getString("ButtonFontSize", "10"));
        }
        if (settings.contains("NumPluColumns")) {
            _numPluColumns.setText(settings.getString("NumPluColumns", "3"));
        }


        // Same rule for the check boxes: an absent key keeps the state set in the layout, not the
        // default given here.
        if (settings.contains("FloorsGridMode")) {
            _floorsGridMode.setChecked(settings.getBoolean("FloorsGridMode", false));
        }
        if (settings.contains("ShowTableNextCourseButton")) {
            _showTableNextCourseButton.setChecked(settings.getBoolean("ShowTableNextCourseButton", true));
        }
        if (settings.contains("ShowReceiptBeforePrinting")) {
            _showReceiptBeforePrinting.setChecked(settings.getBoolean("ShowReceiptBeforePrinting", true));
        }
        if (settings.contains("LoadPendingTicket")) {
            _loadPendingTicket.setChecked(settings.getBoolean("LoadPendingTicket", true));
        }
        if (settings.contains("StoreNrbOfGuests")) {
            _storeNrbOfGuests.setChecked(settings.getBoolean("StoreNrbOfGuests", true));
        }
        if (settings.contains("AllowCheckout")) {
            _allowCheckout.setChecked(settings.getBoolean("AllowCheckout", true));
        }
        if (settings.contains("MqttServerUri")) {
            _mqttServerUri.setText(settings.getString("MqttServerUri", ""));
        }
        if (settings.contains("Ssid")) {
            _ssid.setText(settings.getString("Ssid", ""));
        }
        if (settings.contains("WifiPassword")) {
            _wifiPassword.setText(settings.getString("WifiPassword", ""));
        }
        // DpiMultiplier is stored as text, like the other numeric fields, and is parsed only on
        // save.
        if (settings.contains("DpiMultiplier")) {
            _sizeMultiplier.setText(settings.getString("DpiMultiplier", ""));
        }




        Button button = (Button) findViewById(R.id.btnSaveSettings);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Looks up the views again so that their values are read at click time.
                EditText _wcfUrl = (EditText) findViewById(R.id.tbWcfURL);
                EditText _storeId = (EditText) findViewById(R.id.tbStoreId);
                EditText _peopleId = (EditText) findViewById(R.id.tbPeopleId);
                EditText _terminalId = (EditText) findViewById(R.id.tbTerminalId);
                EditText _buttonHeight = (EditText) findViewById(R.id.tbButtonHeight);
                EditText _buttonWidth = (EditText) findViewById(R.id.tbButtonWidth);
                EditText _buttonFontSize = (EditText) findViewById(R.id.tbButtonFontSize);
                EditText _numPluColumns = (EditText) findViewById(R.id.tbNumPluColumns);
                CheckBox _floorsGridMode = (CheckBox) findViewById(R.id.cbFloorsGridMode);
                CheckBox _showTableNextCourseButton = (CheckBox) findViewById(R.id.cbShowNextCourseButton);
                CheckBox _showReceiptBeforePrinting = (CheckBox) findViewById(R.id.cbShowReceiptBeforePrinting);
                CheckBox _loadPendingTicket = (CheckBox) findViewById(R.id.cbLoadPendingTicket);
                CheckBox _storeNrbOfGuests = (CheckBox) findViewById(R.id.cbStoreNbrOfGuests);
                CheckBox _allowCheckout = (CheckBox) findViewById(R.id.cbAllowCheckout);
                EditText _mqttServerUri = (EditText) findViewById(R.id.tbMqttServerUri);
                EditText _ssid = (EditText) findViewById(R.id.tbSsid);
                EditText _wifiPassword = (EditText) findViewById(R.id.tbWifiPassword);
                EditText _sizeMultiplier = (EditText) findViewById(R.id.tbSizeMultiplier);

                // The numeric fields must hold whole numbers, or parseInt below would throw; then
                // nothing is saved or applied and the screen stays open.
                try {
                    // An empty field or text such as "12a" makes parseInt throw, which shows the
                    // message and returns before anything is written. StoreId and PeopleId are not
                    // checked because they stay text, although Globals.getPeopleName later parses
                    // PeopleId as a number.
                    for (EditText field : new EditText[]{_terminalId, _buttonHeight, _buttonWidth, _buttonFontSize, _numPluColumns, _sizeMultiplier}) {
                        Integer.parseInt(field.getText().toString());
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(Settings.this, "Vul bij de getallen een heel getal in", Toast.LENGTH_LONG).show();
                    return;
                }

                SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                // The editor collects all changes and writes them together at commit.
                SharedPreferences.Editor editor = settings.edit();

                editor.putString("WCFUrl", _wcfUrl.getText().toString());
                editor.putString("StoreId", _storeId.getText().toString());
                editor.putString("PeopleId", _peopleId.getText().toString());
                editor.putString("TerminalId", _terminalId.getText().toString());
                editor.putString("ButtonHeight", _buttonHeight.getText().toString());
                editor.putString("ButtonWidth", _buttonWidth.getText().toString());
                editor.putString("ButtonFontSize", _buttonFontSize.getText().toString());
                editor.putString("NumPluColumns", _numPluColumns.getText().toString());
                editor.putString("DpiMultiplier", _sizeMultiplier.getText().toString());
                editor.putBoolean("FloorsGridMode", _floorsGridMode.isChecked());
                editor.putBoolean("ShowTableNextCourseButton", _showTableNextCourseButton.isChecked());
                editor.putBoolean("ShowReceiptBeforePrinting", _showReceiptBeforePrinting.isChecked());
                editor.putBoolean("LoadPendingTicket", _loadPendingTicket.isChecked());
                editor.putBoolean("StoreNrbOfGuests", _storeNrbOfGuests.isChecked());
                editor.putBoolean("AllowCheckout", _allowCheckout.isChecked());
                editor.putString("MqttServerUri", _mqttServerUri.getText().toString());
                editor.putString("Ssid", _ssid.getText().toString());
                editor.putString("WifiPassword", _wifiPassword.getText().toString());

                // commit writes synchronously, so preferences are on disk before the values are
                // applied and the task is closed.
                editor.commit();

                Globals.WCFBaseUrl = _wcfUrl.getText().toString();

                if (!Globals.WCFBaseUrl.endsWith("/")) {
                    Globals.WCFBaseUrl += "/";
                }
                Globals.StoreId = _storeId.getText().toString();
                Globals.PeopleId = _peopleId.getText().toString();
                // The numeric fields were checked above, so these parse.
                Globals.TerminalId = Integer.parseInt(_terminalId.getText().toString());
                Globals.ButtonHeight = Integer.parseInt(_buttonHeight.getText().toString());
                Globals.ButtonWidth = Integer.parseInt(_buttonWidth.getText().toString());
                Globals.ButtonFontSize = Integer.parseInt(_buttonFontSize.getText().toString());
                Globals.NumPluColumns = Integer.parseInt(_numPluColumns.getText().toString());
                Globals.DpiMultiplier = Integer.parseInt(_sizeMultiplier.getText().toString());

                // The preference key FloorsGridMode maps to the differently named
                // ShowPlacesInGridMode.
                Globals.ShowPlacesInGridMode = _floorsGridMode.isChecked();
                Globals.ShowTableNextCourseButton = _showTableNextCourseButton.isChecked();
                Globals.ShowReceiptBeforePrinting = _showReceiptBeforePrinting.isChecked();
                Globals.LoadPendingTicket = _loadPendingTicket.isChecked();
                Globals.StoreNrbOfGuests = _storeNrbOfGuests.isChecked();
                Globals.AllowCheckout = _allowCheckout.isChecked();
                Globals.MqttServerUri = _mqttServerUri.getText().toString();
                Globals.Ssid = _ssid.getText().toString();
                Globals.WifiPassword = _wifiPassword.getText().toString();

                // Closes this activity and every activity below it in the task. The Globals fields
                // keep their new values for as long as the process lives.
                finishAffinity();

            }
        });

    }
}
