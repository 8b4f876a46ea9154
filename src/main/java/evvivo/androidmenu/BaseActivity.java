/*
 * Serves as the base screen for the app: it wraps each layout in a drawer layout with a toolbar,
 * adds a Quit/Settings/Bediende options menu, keeps Globals.isRunning true while a screen is in
 * front, and handles MQTT service-request broadcasts. The static receiveMqttFilter holds the one
 * receiver currently registered for "mqtt-msg-received". Each screen registers its own receiver on
 * create and takes it back on resume. The receiver adds or removes request names in
 * Globals.serviceButtonRequests, vibrates once in the foreground or repeatedly in the background,
 * and refreshes the request button and list of the screen that created it. DisconnectMqtt clears
 * the requests and disconnects the client.
 */
package evvivo.androidmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;

import evvivo.androidmenu.adapters.ServiceButtonListAdapter;

/**
 * Subclasses call setContentView with their own layout and may override useToolbar to hide the
 * toolbar.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Static so only one receiver is registered across all activities; each onCreate, and each
     * screen coming back to the front, unregisters the previous one before registering its own.
     */
    public static BroadcastReceiver receiveMqttFilter;
    /** This screen's receiver, which it registers again whenever it comes back to the front. */
    private BroadcastReceiver ownMqttFilter;

    /**
     * Read in setContentView; returning false hides the toolbar instead of installing it as the
     * action bar.
     */
    protected boolean useToolbar()
    {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The receiver is only registered when an MQTT server URI is set.
        if(!Globals.MqttServerUri.isEmpty()) {
            // The previously registered receiver is removed first, so broadcasts reach only the
            // newest screen's receiver.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiveMqttFilter);
            receiveMqttFilter = CreateMqttBroadcastReceiver();
            ownMqttFilter = receiveMqttFilter;
            LocalBroadcastManager.getInstance(this).registerReceiver(receiveMqttFilter,
                    new IntentFilter("mqtt-msg-received"));
        }

        super.onCreate(savedInstanceState);
    }



    @Override
    public void setContentView(int layoutResID) {

        // Inflates base_layout without a parent, then the subclass layout into its
        // activity_content frame, so every screen shares the drawer and toolbar, and findViewById
        // finds the subclass views after this call.
        DrawerLayout fullLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.base_layout, null);
        FrameLayout activityContainer = (FrameLayout) fullLayout.findViewById(R.id.activity_content);
        getLayoutInflater().inflate(layoutResID, activityContainer, true);
        super.setContentView(fullLayout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (useToolbar()) {
            setSupportActionBar(toolbar);
            setTitle("EvviVo Mobile");
        } else {
            // The toolbar is still inflated, only hidden, so findViewById keeps returning it.
            toolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Items carry no IDs; onOptionsItemSelected recognises them by these same title strings.
        menu.add("Quit");
        menu.add("Settings");
        menu.add("Bediende");
        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) throws UnsupportedOperationException{

        if (!item.hasSubMenu()) {
            if ("Quit" == item.getTitle()) {
                // MQTT is only disconnected when the app is quit
                if(!Globals.MqttServerUri.isEmpty() && Globals.MqttClient.isConnected())
                {
                    BaseActivity.DisconnectMqtt();
                }

                // On Jelly Bean and later, finishAffinity closes every activity of the task.
                // Earlier versions open the home screen and finish only this one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    finishAffinity();
                else {

                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }

            // Settings opens only through the dialog's "Ja" button; "Nee" has no listener, so it
            // just closes the dialog.
            if ("Settings" == item.getTitle()) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                Intent settings = new Intent(BaseActivity.this, Settings.class);
                                startActivity(settings);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Weet u zeker dat u de applicatie wilt verlaten?")
                        .setCancelable(false)
                        .setPositiveButton("Ja", dialogClickListener)
                        .setNegativeButton("Nee", null).show();
            }

            // Opens the ShowPeople screen.
            if ("Bediende" == item.getTitle()) {
                Intent showPeople = new Intent(this, ShowPeople.class);
                startActivity(showPeople);

            }
        }
        // Returns true for every item, so the selection counts as handled.
        return true;
    }

    /**
     * Static, so it can be called without a screen instance. It clears the stored requests first,
     * so counts drop to zero, releases the client's resources, and only logs whether the
     * asynchronous disconnect succeeded.
     */
    public static void DisconnectMqtt()
    {
        Globals.serviceButtonRequests.clear();
        Globals.MqttClient.unregisterResources();
        try {
            IMqttToken disconToken = Globals.MqttClient.disconnect();
            disconToken.setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.d("mqtt", "Disconnection from broker was successful");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e("mqtt", "ERROR while disconnecting from broker.");
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume(){
        // The MQTT receiver reads this flag to choose a single buzz in the foreground or a
        // repeating pattern in the background.
        Globals.isRunning = true;
        Log.d("app", "onResume");

        // Coming back to the front stops the repeating background alarm.
        if(Globals.vibrator != null)
            Globals.vibrator.cancel();

        // A screen the user returns to, after the one that registered last has closed, takes the
        // receiver back, so the counts reach the window that is shown.
        if(ownMqttFilter != null && receiveMqttFilter != ownMqttFilter) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiveMqttFilter);
            receiveMqttFilter = ownMqttFilter;
            LocalBroadcastManager.getInstance(this).registerReceiver(receiveMqttFilter,
                    new IntentFilter("mqtt-msg-received"));
        }
        
        super.onResume();
    }
    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop()
    {
        Log.d("app", "onStop");
        super.onStop();
    }
    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy()
    {
        Log.d("app", "onDestroy");
        // The receiver is released with the screen it still belongs to, e.g. when the app quits.
        if(receiveMqttFilter != null && receiveMqttFilter == ownMqttFilter) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiveMqttFilter);
            receiveMqttFilter = null;
        }
        super.onDestroy();
    }

/*
     * This event is fired when the activity has no focus anymore. The
     * device can be locked or another activity has been started.
     */
    @Override
    protected void onPause()
    {
        // Set false on every pause. When the app switches screens, the old one pauses before the
        // new one resumes, so the flag is briefly false in between.
        Globals.isRunning = false;
        super.onPause();
    }


    /**
     * The empty body makes every subclass ignore the back key.
     */
    public void onBackPressed() {
    }
    
    
    // Handles broadcasts with the action "mqtt-msg-received".
    private BroadcastReceiver CreateMqttBroadcastReceiver() {

        // Each call builds a new receiver tied to this screen, whose button and list it refreshes.
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The "add" and "remove" checks are independent, so a topic containing both words
                // adds the name and then removes it again.
                if(intent.getStringExtra("topic").contains("add")) {
                    String serviceName = intent.getStringExtra("msg");
                    // Duplicates are skipped, so each service name is stored once.
                    if(!Globals.serviceButtonRequests.contains(serviceName))
                        Globals.serviceButtonRequests.add(serviceName);

                    // In the foreground it buzzes once for 500 ms. In the background the pattern
                    // repeats from index 0 until cancel is called in onResume or after the last
                    // request is removed.
                    if(Globals.isRunning)
                        Globals.vibrator.vibrate(500);
                    else
                        Globals.vibrator.vibrate(new long[] { 0, 500, 1000, 300, 200, 500, 500, 200, 500 }, 0);
                }

                // A topic containing "remove" drops the stored request with exactly the message
                // text. In the background the alarm keeps repeating while requests remain.
                if(intent.getStringExtra("topic").contains("remove")){
                    Iterator<String> It = Globals.serviceButtonRequests.iterator();

                    while(It.hasNext()){
                        if(It.next().equals(intent.getStringExtra("msg")))
                            It.remove();
                    }
                    if(!Globals.isRunning) {
                        if(Globals.serviceButtonRequests.size() > 0)
                            Globals.vibrator.vibrate(new long[] { 0, 500, 1000, 300, 200, 500, 500, 200, 500 }, 0);
                        else
                            Globals.vibrator.cancel();
                    }
                }



                Log.d("mqtt", "Topic: " + intent.getStringExtra("topic") +" BroadcastReceiver: " + intent.getStringExtra("msg"));

                //update count on ServiceButton
                runOnUiThread(new Runnable(){
                    public void run() {
                        //Update request button count
                        Button button = (Button)findViewById(R.id.btnShowServiceButtonRequests);
                        if(button != null)
                        {
                            button.setText("Service verzoeken (" + String.valueOf(Globals.serviceButtonRequests.size()) + ")");
                        }


                        //Update request list view
                        ListView listOfRequests = (ListView)findViewById(R.id.serviceButtonCompleteList);
                        if(listOfRequests != null)
                        {

                            // Copies the requests into a new list and builds a new adapter on each
                            // message, so the list always shows the current set.
                            ArrayList<String> arr = new ArrayList<String>();
                            for (int i = 0; i < Globals.serviceButtonRequests.size(); i++) {
                                arr.add(Globals.serviceButtonRequests.get(i));
                            }
                            ServiceButtonListAdapter customListAdapter = new ServiceButtonListAdapter(BaseActivity.this, arr);
                            listOfRequests.setAdapter(customListAdapter);
                            customListAdapter.notifyDataSetChanged();
                        }

                        // Shown for every message, removals included.
                        Toast.makeText(BaseActivity.this, "  service verzoek ontvangen", Toast.LENGTH_LONG).show();
                    }});
            }
        };
    }

}
