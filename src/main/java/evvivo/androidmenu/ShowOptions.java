/*
 * Lets the user pick options and extras for the product in Globals.SelectedProductID and adds it
 * to the cart. onCreate finds that product in Globals.products and calls GetOptions or GetExtras
 * for each attribute mapping of control type 2 or 3. Each of these appends a caption and a
 * three-column table of toggle buttons to the layout. Every button's listener adds its value to
 * oAe when checked and removes it through RemoveAttrByValID when unchecked, so oAe follows the
 * buttons' state. OK passes oAe to Globals.addToCart and returns the cart index, while Cancel
 * returns -1 without touching the cart.
 */
package evvivo.androidmenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.builder.CompareToBuilder;

import evvivo.androidmenu.Model.OptionsAndExtras;
import evvivo.androidmenu.Model.ProductAttrVal;
import evvivo.androidmenu.Model.ProductAttrViewModel;
import evvivo.androidmenu.controls.RadioButtonWithTableLayout;
import evvivo.androidmenu.controls.SegmentedControlButton;
import evvivo.androidmenu.controls.SegmentedControlButtonCheckbox;

public class ShowOptions extends BaseActivity
{

    public HashMap<String,String> checked = new HashMap<String,String>();
    public HashMap<String,String> multichecked = new HashMap<String,String>();
    /**
     * Selected values as OptionsAndExtras with id, name and price adjustment, in the order they
     * were checked; handed to the cart as they are when OK is pressed.
     */
    public ArrayList<OptionsAndExtras> oAe = new ArrayList<OptionsAndExtras>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.optionsandextras);
        LinearLayout lm = (LinearLayout) findViewById(R.id.layout);

        ((Button)findViewById(R.id.btnOaEOk)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent i = getIntent();
                String sName = i.getStringExtra("PRODUCTNAME");
                // Product id, name and price come from the launching intent, falling back to 0 and
                // 0.0 when absent, and the quantity is fixed at 1; addToCart returns the index put
                // in the result.
                int idx = Globals.addToCart(i.getIntExtra("PRODUCTID", 0)
                        ,sName
                        , 1,i.getDoubleExtra("PriceInclVat", 0.0),oAe);

                Intent result=new Intent();
                result.putExtra("idx", idx);

                // An activity embedded in a parent must set the result on that parent for the
                // caller to receive it.
                if (getParent() == null) {
                    setResult(RESULT_OK, result);
                } else {
                    getParent().setResult(RESULT_OK, result);
                }
                finish();
            }
        });

        ((Button)findViewById(R.id.btnOaECancel)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent result=new Intent();
                // Both buttons return RESULT_OK, so the caller can tell a cancel apart only by idx
                // being -1.
                result.putExtra("idx", -1);

                if (getParent() == null) {
                    setResult(RESULT_OK, result);
                } else {
                    getParent().setResult(RESULT_OK, result);
                }
                finish();
            }

        });

        // Every product whose id matches gets its sections built, and mappings of any control type
        // other than 2 or 3 add nothing. The indexes j and i let the builders look the values up
        // in Globals.products again.
        for (int i = 0;i < Globals.products.size();i++)
        {
            if (Globals.products.get(i).Product.PRODUCTID == Globals.SelectedProductID)
            {
                ProductAttrViewModel pam = Globals.products.get(i);
                for (int j = 0; j < pam.ProductAttrMappings.size();j++)
                {
                    if (pam.ProductAttrMappings.get(j).CONTROLTYPEID == 2) //Opties
                    {
                        GetOptions(pam.ProductAttrMappings.get(j).PRODUCTATTRMAPID,pam.ProductAttrMappings.get(j).DISPLAYTEXT,j,i);
                    }

                    if (pam.ProductAttrMappings.get(j).CONTROLTYPEID == 3) //Extra's
                    {
                        GetExtras(pam.ProductAttrMappings.get(j).PRODUCTATTRMAPID,pam.ProductAttrMappings.get(j).DISPLAYTEXT,j,i);
                    }
                }
            }
        }
    }

    public void GetExtras(final int productAttrMappingID,String ControlText,int idx1,int idx2)
    {
        // The values list is sorted in place, so the order by DISPLAYORDER then NAME stays in
        // Globals.products after this screen closes.
        List<ProductAttrVal> PAMap = Globals.products.get(idx2).ProductAttrMappings.get(idx1).ProductAttrValues;

        Collections.sort(PAMap, new Comparator<ProductAttrVal>() {
            @Override
            public int compare(ProductAttrVal productAttrVal, ProductAttrVal t1) {
                return new CompareToBuilder()
                        .append(productAttrVal.DISPLAYORDER, t1.DISPLAYORDER)
                        .append(productAttrVal.NAME, t1.NAME)
                        .toComparison();
            }
        });

        LinearLayout lm = (LinearLayout) findViewById(R.id.layout);
        lm.setOrientation(LinearLayout.VERTICAL);

        RadioButtonWithTableLayout table = new RadioButtonWithTableLayout(this);
        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        table.setLayoutParams(layoutParams);
        table.setStretchAllColumns(true);

        final TextView tt2 = new TextView(this);
        tt2.setText("\n" + ControlText);
        lm.addView(tt2);

        TableRow tr = new TableRow(this);

        // Buttons fill rows of three: b % 3 == 2 closes a row after indexes 2, 5 and 8, so seven
        // values give rows of 3, 3 and 1.
        for (int b = 0; b < PAMap.size(); b++)
        {
            final SegmentedControlButtonCheckbox btnTag = new SegmentedControlButtonCheckbox(this);
            btnTag.setText(PAMap.get(b).NAME);
            btnTag.setMaxWidth(130);
            btnTag.setMaxHeight(60);

            btnTag.setPadding(10, 25, 10, 25);
            // Copied into finals so each listener keeps its own value's id, name and price.
            final int id = PAMap.get(b).PRODUCTATTRVALID;
            final String name=PAMap.get(b).NAME;
            final Double price = PAMap.get(b).PRICEADJUSTMENT;
            btnTag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if(isChecked){
                        oAe.add(new OptionsAndExtras(id, name, price));
                    }else{
                        RemoveAttrByValID(id);
                    }
                }
            });
            tr.addView(btnTag);
            if (b % 3 == 2)
            {
                table.addView(tr);
                tr = new TableRow(this);
            }

        }

        // Adds the last, unfinished row; when the count divides by three, as with six values, this
        // row is empty.
        table.addView(tr);

        lm.addView(table);
    }

    /**
     * Builds the same captioned three-column table as GetExtras, using SegmentedControlButton
     * instead of the checkbox variant, with the same add-and-remove listener on each button.
     */
    public void GetOptions(final int productAttrMappingID,String ControlText,int idx1,int idx2)
    {
        List<ProductAttrVal> PAMap = Globals.products.get(idx2).ProductAttrMappings.get(idx1).ProductAttrValues;

        Collections.sort(PAMap, new Comparator<ProductAttrVal>() {
            public int compare(ProductAttrVal o1, ProductAttrVal o2) {
                return new CompareToBuilder().append(o1.DISPLAYORDER, o2.DISPLAYORDER).append(o1.NAME, o2.NAME).toComparison();
            }
        });

        LinearLayout lm = (LinearLayout) findViewById(R.id.layout);
        lm.setOrientation(LinearLayout.VERTICAL);

        RadioButtonWithTableLayout table = new RadioButtonWithTableLayout(this);
        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        table.setLayoutParams(layoutParams);
        table.setStretchAllColumns(true);

        final TextView tt2 = new TextView(this);
        tt2.setText("\n" + ControlText);
        lm.addView(tt2);

        TableRow tr = new TableRow(this);

        for (int b = 0; b < PAMap.size(); b++)
        {
            final SegmentedControlButton btnTag = new SegmentedControlButton(this);
            btnTag.setText(PAMap.get(b).NAME);
            btnTag.setMaxWidth(130);
            btnTag.setMaxHeight(60);

            btnTag.setPadding(10, 25, 10, 25);
            final int id = PAMap.get(b).PRODUCTATTRVALID;
            final String name=PAMap.get(b).NAME;
            final Double price = PAMap.get(b).PRICEADJUSTMENT;
            btnTag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if(isChecked){
                        oAe.add(new OptionsAndExtras(id, name, price));
                    }else{
                        RemoveAttrByValID(id);
                    }
                }
            });
            tr.addView(btnTag);
            if (b % 3 == 2)
            {
                table.addView(tr);
                tr = new TableRow(this);
            }

        }

        table.addView(tr);

        lm.addView(table);
    }

    /**
     * Scans oAe by index and removes matching entries by ValID, taking an unchecked value out of
     * the selection before OK sends it.
     */
    public void RemoveAttrByValID(final int id){
        for(int i = 0; i < oAe.size(); i++){
            if(oAe.get(i).ValID == id){
                oAe.remove(i);
            }
        }
    }
}
