/*
 * Lets the user compose a message for the kitchen from a guest count, free text and any of the
 * fixed options in Globals.separatedOptions, then sends it. onCreate builds one checkbox row per
 * fixed option, and each checkbox keeps staticMessageOptions in step with its checked state. On
 * send, the filled-in parts become key/value pairs and are wrapped with Globals.PeopleId and
 * Globals.SelectedTableNumber into one request. The request is posted through the Retrofit
 * ApiService while a progress dialog shows. The callback dismisses the dialog, shows a toast and
 * closes the screen only on success.
 */
package evvivo.androidmenu;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import evvivo.androidmenu.Model.ComposedMessageDto;
import evvivo.androidmenu.Model.ComposedMessageRequest;
import evvivo.androidmenu.Model.ComposedMessageRequestBody;
import evvivo.androidmenu.Model.ComposedMessageRequestHeader;
import evvivo.androidmenu.Util.ApiService;
import evvivo.androidmenu.Util.HttpClientService;
import evvivo.androidmenu.Util.Utilities;
import evvivo.androidmenu.controls.NumberPicker;
import evvivo.androidmenu.controls.RadioButtonWithTableLayout;
import evvivo.androidmenu.controls.SegmentedControlButtonCheckbox;

public class ShowComposeKitchenMessage extends BaseActivity {

    private ApiService apiService;
    private ProgressDialog m_ProgressDialog = null;
    private List<String> staticMessageOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_kitchen_message);
        // Has to be set before any send, because SendComposedKitchenMessage uses it without a
        // check.
        apiService = HttpClientService.getApiService(this);

        Button btnSendComposedKitchenMessage = (Button)findViewById(R.id.btnSendComposedMessage);
        btnSendComposedKitchenMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SendComposedKitchenMessage();
                } catch (JSONException e) {
                    // A JSONException is only printed to the log; the user gets no feedback.
                    e.printStackTrace();
                }
            }
        });

        Button btnCancelSendComposedKitchenMessage = (Button)findViewById(R.id.btnCancelComposeMessage);
        btnCancelSendComposedKitchenMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowComposeKitchenMessage.this.finish();
            }
        });

        // Created before the checkboxes are built, so their listeners always have a list to write
        // to.
        staticMessageOptions = new ArrayList<>();
        AddStaticMessageOptions();
    }

    public void AddStaticMessageOptions()
    {
        // Read once here. Each listener looks up its text by index in this list, so the list must
        // not change while the screen is open.
        ArrayList<String> separatedOptions = Globals.separatedOptions;
        LinearLayout llStaticMessagesContainer = (LinearLayout)findViewById(R.id.llStaticMessagesContainer);
        RadioButtonWithTableLayout optionsTable = new RadioButtonWithTableLayout(this);
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        optionsTable.setLayoutParams(params);
        optionsTable.setStretchAllColumns(true);

        // The heading is added only when there is at least one option; the table is added either
        // way and is empty if there are none.
        if(separatedOptions.size()>0){
            TextView tw = new TextView(this);
            tw.setText("Vaste berichten");
            llStaticMessagesContainer.addView(tw);
        }
        for (int i = 0; i < separatedOptions.size(); i++)
        {
            final TableRow oRA = new TableRow(this);
            SegmentedControlButtonCheckbox aCb = new SegmentedControlButtonCheckbox(this);
            aCb.setText(separatedOptions.get(i));
            aCb.setMaxHeight(60);
            aCb.setPadding(10, 25, 10, 25);
            // Copied into a final local so the anonymous listener captures the index of its own
            // row.
            final int pos = i;
            aCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked)
                    {
                        staticMessageOptions.add(separatedOptions.get(pos));
                    }else
                    {
                        // remove drops the first equal string, so if the same text appears twice
                        // among the options, unticking either one removes one entry.
                        staticMessageOptions.remove(separatedOptions.get(pos));
                    }
                }
            });
            oRA.addView(aCb);
            optionsTable.addView(oRA);
        }
        llStaticMessagesContainer.addView(optionsTable);
    }

    /**
     * Parts are added in a fixed order: guests, free text, then the ticked options in the order
     * they were ticked. With 4 guests, empty text and one ticked option, the result is two pairs:
     * ("guests","4") and ("staticmessageoptions", that option's text). With nothing filled in, the
     * request still goes out with an empty message list.
     */
    public void SendComposedKitchenMessage() throws JSONException {
        List<String> messagesToDisplay = new ArrayList<>();
        List<ComposedMessageDto> composedMessages = new ArrayList<>();
        NumberPicker npGuests = (NumberPicker)findViewById(R.id.nbpNumberOfGuests);
        int guests = npGuests.getValue();
        // A guest count of zero counts as not given, so no guests pair is sent.
        if(guests > 0){
            messagesToDisplay.add("Gasten: " + String.valueOf(guests));
            composedMessages.add(new ComposedMessageDto("guests", String.valueOf(guests)));
        }

        String freeText = ((EditText)findViewById(R.id.txtFreeText)).getText().toString();
        // matches("") is true only for the empty string, so text made only of spaces is still
        // sent.
        if(!freeText.matches("")){
            messagesToDisplay.add(freeText);
            composedMessages.add(new ComposedMessageDto("freetext", freeText));
        }

        for (String message :staticMessageOptions) {
            messagesToDisplay.add(message);
            composedMessages.add(new ComposedMessageDto("staticmessageoptions",message));
        }

        ComposedMessageRequestHeader body = new ComposedMessageRequestHeader();
        body.PeopleId = Globals.PeopleId;
        body.PlaceId = Globals.SelectedTableNumber;
        body.Messages = new ArrayList<>();
        for (ComposedMessageDto composedMessage :composedMessages) {
            ComposedMessageRequestBody messageBody = new ComposedMessageRequestBody();
            messageBody.MessageKey = composedMessage.MessageKey;
            messageBody.MessageValue = composedMessage.MessageValue;
            body.Messages.add(messageBody);
        }
        ComposedMessageRequest requestMessage = new ComposedMessageRequest();
        requestMessage.composedMessage = body;

        m_ProgressDialog = ProgressDialog.show(ShowComposeKitchenMessage.this, "Even geduld a.u.b.", "Bericht wordt verstuurd ...", true);
        // enqueue runs the call in the background, and Retrofit on Android delivers the callbacks
        // on the main thread, so the toasts and the dialog dismissal are allowed there.
        Call<Void> calls = apiService.sendComposedKitchenMessage(requestMessage);
        calls.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Any HTTP status outside 200–299 counts as failure. The screen then stays open
                // with its inputs, so the user can send again.
                if(response.isSuccessful())
                {
                    Toast toast = Toast.makeText(getApplicationContext(), "Bericht is verstuurd", Toast.LENGTH_LONG);
                    toast.show();
                    Utilities.DismissDialog(ShowComposeKitchenMessage.this, m_ProgressDialog);
                    ShowComposeKitchenMessage.this.finish();
                }else
                {
                    Utilities.DismissDialog(ShowComposeKitchenMessage.this, m_ProgressDialog);
                    Toast.makeText(getApplicationContext(), "Fout tijdens het versturen van het bericht", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Utilities.DismissDialog(ShowComposeKitchenMessage.this, m_ProgressDialog);
                Toast.makeText(getApplicationContext(), "Fout tijdens het versturen van het bericht", Toast.LENGTH_LONG).show();
            }
        });
    }
}
