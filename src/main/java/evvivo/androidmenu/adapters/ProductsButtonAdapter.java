/*
 * Builds one button per product, taking text and colors from its Product. The label is PLUTEXT, or
 * PRODUCTNAME when that is empty; background and text colors come from PLU_BACKCOLOR and
 * PLU_FORECOLOR, read either as semicolon-separated red, green and blue numbers or as a string
 * Color.parseColor accepts, with a background drawable and black text as defaults. The row count
 * comes from the caller and must not exceed the list's size.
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
import evvivo.androidmenu.Model.ProductAttrViewModel;
import evvivo.androidmenu.R;
import evvivo.androidmenu.Util.Utilities;

public class ProductsButtonAdapter extends BaseAdapter {
    private Context context;
    private final ArrayList<ProductAttrViewModel> listOfObjects;
    private int totalCount = 0;

    // constructor
    public ProductsButtonAdapter(Context context, ArrayList<ProductAttrViewModel> list, int Count){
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
        // getItem gives null and getItemId gives 0 for every row; the product id is on the
        // button's view id.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
           Button button;
           ProductAttrViewModel prod = listOfObjects.get(position);

            if (convertView == null){
                button = new Button(context);
                button.setLayoutParams(new AbsListView.LayoutParams(Globals.ButtonWidth, Globals.ButtonHeight));
                button.setPadding(8, 10, 8, 8);
                button.setTextSize(Globals.ButtonFontSize);
                button.setFocusable(false);
                button.setClickable(false);
            }
            else
            {
                button = (Button)convertView;
            }

            /*
                Button-Background Color
             */
            if(!Utilities.isEmptyString(prod.Product.PLU_BACKCOLOR)) {
                // Example: "255; 128;0" splits into three parts that are trimmed and parsed,
                // giving Color.rgb(255, 128, 0); each part should be 0 to 255, parts past the
                // third are ignored, fewer than three throw ArrayIndexOutOfBoundsException and
                // non-numbers throw NumberFormatException.
                if(prod.Product.PLU_BACKCOLOR.contains(";")) {
                    String[] colorCode = prod.Product.PLU_BACKCOLOR.split(";");
                    button.setBackgroundColor(
                            Color.rgb(
                                    Integer.parseInt(colorCode[0].trim()),
                                    Integer.parseInt(colorCode[1].trim()),
                                    Integer.parseInt(colorCode[2].trim())
                            )
                    );
                }
                else
                {
                    // Without a semicolon the whole string goes to Color.parseColor, such as
                    // "#FF8000"; a format it can't read throws IllegalArgumentException.
                    button.setBackgroundColor(Color.parseColor(prod.Product.PLU_BACKCOLOR));
                }
            }
            else
            {
                // Setting a drawable here, like setting a color above, replaces the background on
                // every bind, so a recycled button never shows its last product's color.
                button.setBackgroundResource(R.drawable.product_button_background);
            }
            /*
                Button-Text
             */
            if(!Utilities.isEmptyString(prod.Product.PLUTEXT))
            {
                button.setText(prod.Product.PLUTEXT);
            }
            else
            {
                button.setText(prod.Product.PRODUCTNAME);
            }
            /*
                Button-Text Color
             */
            if(!Utilities.isEmptyString(prod.Product.PLU_FORECOLOR)) {
                // Same two formats and failure cases as the background color.
                if(prod.Product.PLU_FORECOLOR.contains(";")) {
                    String[] colorCode = prod.Product.PLU_FORECOLOR.split(";");
                    button.setTextColor(
                            Color.rgb(
                                    Integer.parseInt(colorCode[0].trim()),
                                    Integer.parseInt(colorCode[1].trim()),
                                    Integer.parseInt(colorCode[2].trim())
                            )
                    );
                }
                else
                {
                    button.setTextColor(Color.parseColor(prod.Product.PLU_FORECOLOR));
                }
            }
            else
            {
                button.setTextColor(Color.BLACK);
            }

            button.setId(prod.Product.PRODUCTID);

        return button;
    }

}
