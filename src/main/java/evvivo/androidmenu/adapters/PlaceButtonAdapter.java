/*
 * Builds one button per place, labelled "Tafel " plus the place's Name and carrying its PlaceId as
 * view id. The background follows the place's State: 0 gives the free, 1 the occupied and 2 the
 * bill-asked drawable. The row count comes from the caller and must not exceed the list's size,
 * since each position is read from it.
 */
package evvivo.androidmenu.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.ArrayList;

import evvivo.androidmenu.Globals;
import evvivo.androidmenu.Model.Places;
import evvivo.androidmenu.R;

public class PlaceButtonAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Places> listOfObjects;
    private int totalCount = 0;

    // constructor
    public PlaceButtonAdapter(Context context, ArrayList<Places> list, int Count){
        this.context = context;
        this.totalCount = Count;
        this.listOfObjects = list;
    }

    @Override
    public int getCount() {
        return totalCount;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the place at it.
        return i;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Button button;

        if (convertView == null){
            button = new Button(context);
            // Size and font are set only on new buttons; recycled ones keep them.
            button.setLayoutParams(new AbsListView.LayoutParams(Globals.ButtonWidth, Globals.ButtonHeight));
            button.setPadding(8, 10, 8, 8);
            button.setTextSize(11);
            button.setFocusable(false);
            button.setClickable(false);
        } else {
            button = (Button)convertView;
        }

        // set on every bind so a recycled button shows the state of its new place
        if(listOfObjects.get(position).State == 0)
        {
            //Free
            button.setBackgroundResource(R.drawable.freeplace_button);
        }

        // A State outside 0 to 2 matches no check, so a new button keeps the default background
        // and a recycled one keeps the one from its earlier place.
        if(listOfObjects.get(position).State == 1)
        {
            //Occupied
            button.setBackgroundResource(R.drawable.occupiedplace_button);
        }

        if(listOfObjects.get(position).State == 2)
        {
            //Bill Asked
            button.setBackgroundResource(R.drawable.billaskedplace_button);
        }

        button.setText("Tafel " + listOfObjects.get(position).Name);
        button.setTextColor(Color.BLACK);

        button.setId(listOfObjects.get(position).PlaceId);

        return button;
    }
}
