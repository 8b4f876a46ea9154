/*
 * One attribute group of a product; its values list starts empty, ready to be appended to.
 */
package evvivo.androidmenu.Model;

import java.util.ArrayList;
import java.util.List;

public class ProductAttrMappings {
    public  int PRODUCTATTRMAPID;
    public  int CONTROLTYPEID;
    public String DISPLAYTEXT;
    public List<ProductAttrVal> ProductAttrValues = new ArrayList<ProductAttrVal>();

}
