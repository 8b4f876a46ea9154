/*
 * Product tab with an id, a name, a display order, a background colour and a font size.
 */
package evvivo.androidmenu.Model;

public class ProductTab {

    /**
     * ProductTabId : 2
     * Name : DOCKTAB
     * Description : EXTRA BESCHRIJVING
     * DisplayOrder : 2
     * TabBgColor : #3c3c3c
     * TabFontSize : 25
     */

    public int ProductTabId;
    public String Name;
    public int DisplayOrder;
    public String TabBgColor;
    public int TabFontSize;

    /**
     * This is the only constructor and it sets all five fields at once; the class has no
     * no-argument constructor.
     */
    public ProductTab(int ProductTabId, String Name, int DisplayOrder, String TabBgColor, int TabFontSize) {
        this.ProductTabId = ProductTabId;
        this.Name = Name;
        this.DisplayOrder = DisplayOrder;
        this.TabBgColor = TabBgColor;
        this.TabFontSize = TabFontSize;
    }

}
