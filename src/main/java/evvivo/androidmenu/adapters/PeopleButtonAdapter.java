/*
 * Builds one button per person, labelled with PeopleName and carrying PeopleId as view id, with
 * the active background on the person whose id matches the one given at construction. The row
 * count comes from the caller and each position is read from the list, so that count must not
 * exceed the list's size.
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
import evvivo.androidmenu.Model.PeopleDto;
import evvivo.androidmenu.R;

public class PeopleButtonAdapter extends BaseAdapter {
    private Context context;
    private final ArrayList<PeopleDto> listOfObjects;
    private int totalCount = 0;
    /**
     * Compared with PeopleId, not with a position.
     */
    private int activeItem;

    // constructor
    public PeopleButtonAdapter(Context context, ArrayList<PeopleDto> list, int Count, int active){
        this.context = context;
        this.totalCount = Count;
        this.listOfObjects = list;
        this.activeItem = active;
    }

    @Override
    public int getCount() {
        return totalCount;
    }

    @Override
    public Object getItem(int i) {
        // No item or id is exposed: getItem gives null and getItemId gives 0 for every row.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Button button;
        PeopleDto dto = listOfObjects.get(position);

        if (convertView == null){
            button = new Button(context);
            // Fixed 160 by 100 pixel size; with the font size and text color it is set only on new
            // buttons, which keep it when recycled.
            button.setLayoutParams(new AbsListView.LayoutParams(160, 100));
            button.setPadding(8, 10, 8, 8);
            button.setTextSize(Globals.ButtonFontSize);
            button.setFocusable(false);
            button.setClickable(false);
            button.setTextColor(Color.BLACK);
        } else {
            button = (Button) convertView;
        }

        // set on every bind so a recycled button shows the state of its new person
        if(dto.PeopleId == this.activeItem)
        {
            button.setBackgroundResource(R.drawable.people_button_active);
        }
        else
        {
            button.setBackgroundResource(R.drawable.people_button);
        }

        button.setText(dto.PeopleName);
        button.setId(dto.PeopleId);

        return button;
    }
}
