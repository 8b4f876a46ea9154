/*
 * Builds one button per product tab, labelled with its Name and carrying its ProductTabId as view
 * id, all with the same category background. The row count comes from the caller and must not
 * exceed the list's size, as each position is read from it.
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
import evvivo.androidmenu.Model.ProductTab;
import evvivo.androidmenu.R;

public class ProductTabButtonAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ProductTab> listOfObjects;
    private int totalCount = 0;

    // constructor
    public ProductTabButtonAdapter(Context context, ArrayList<ProductTab> items, int Count){
        this.context = context;
        this.totalCount = Count;
        this.listOfObjects = items;
    }

    @Override
    public int getCount() {
        return totalCount;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the tab at it.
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
            button.setLayoutParams(new AbsListView.LayoutParams(Globals.ButtonWidth, Globals.ButtonHeight));
            button.setPadding(8, 10, 8, 8);

            button.setTextSize(Globals.ButtonFontSize);
            button.setFocusable(false);
            button.setClickable(false);
            // The background is the same for every tab, so it is set once when the button is made
            // and kept when recycled.
            button.setBackgroundResource(R.drawable.category_button);

        } else {
            button = (Button)convertView;
        }
        button.setText(listOfObjects.get(position).Name);
        button.setTextColor(Color.BLACK);
        button.setId(listOfObjects.get(position).ProductTabId);


        return button;
    }

}
