/*
 * Builds one styled button per floor, labelled with the floor's Name and carrying its FloorId as
 * view id. The row count comes from the caller rather than from the list, and getView reads the
 * floor at each position, so that count must not exceed the list's size.
 */
package evvivo.androidmenu.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.ArrayList;

import evvivo.androidmenu.Model.Floor;
import evvivo.androidmenu.R;

public class FloorButtonAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Floor> listOfObjects;
    private int totalCount = 0;

    // constructor
    public FloorButtonAdapter(Context context, ArrayList<Floor> list, int Count){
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
        // Returns the position itself, not the Floor at it.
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
            // Styling, the 32-pixel icon above the text and the non-clickable state are set only
            // on new buttons; a recycled button keeps them from its first bind.
            button = new Button(context);
            button.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            button.setPadding(0, 0, 2, 0);

            button.setTextSize(10);
            button.setFocusable(false);
            button.setClickable(false);
            button.setBackgroundResource(R.drawable.floor_button_background);

            Drawable icon = context.getResources().getDrawable(R.drawable.icon_floor);
            icon.setBounds(0, 0, 32, 32);
            button.setCompoundDrawables(null, icon, null, null);

        }
        else
        {
            button = (Button)convertView;
        }
        button.setText(listOfObjects.get(position).Name);
        button.setTextColor(Color.WHITE);
        button.setId(listOfObjects.get(position).FloorId);

        return button;
    }
}
