/*
 * Shows the open service-button requests, one row per string, each with a remove button. A click
 * publishes that row's text on the remove topic through the shared Globals.MqttClient. The adapter
 * only reads the list it is given and never edits it, so a row goes away only when the list's
 * owner changes the list.
 */
package evvivo.androidmenu.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import evvivo.androidmenu.Globals;
import evvivo.androidmenu.R;

/**
 * One row per service-button request, with a button that clears the request for every terminal
 * by publishing its text on the remove topic.
 */
public class ServiceButtonListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Kept by reference, so getCount and getView always read the owner's current contents.
     */
    private final List<String> items;

    public ServiceButtonListAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows before it are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        CompleteListViewHolder holder;
        // With no recycled row, inflate one without attaching it to the parent, and keep its
        // holder in the tag so a recycled row reuses it.
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.servicebutton_list_row, parent, false);
            holder = new CompleteListViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (CompleteListViewHolder) v.getTag();
        }
        // The final local lets the listener capture this row's text; a recycled view gets a new
        // listener on each bind, which replaces the previous row's listener.
        final String request = items.get(position);
        holder.mTVItem.setText(request);
        holder.mButtonItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The payload is the row text in UTF-8, exactly as the request arrived; if
                    // publishing fails, the error is only logged and the row stays.
                    Globals.MqttClient.publish("/servicebutton/table/remove", new MqttMessage(request.getBytes("UTF-8")));
                } catch (MqttException | java.io.UnsupportedEncodingException e) {
                    Log.e("mqtt", "Removing the request failed", e);
                }
            }
        });
        return v;
    }
}
