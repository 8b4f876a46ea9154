/*
 * Bundles a product with its attribute groups and a display order.
 */
package evvivo.androidmenu.Model;

import java.util.List;

public class ProductAttrViewModel {
        public Product Product;
        public List<ProductAttrMappings> ProductAttrMappings;
        public int DisplayOrder;
    }
