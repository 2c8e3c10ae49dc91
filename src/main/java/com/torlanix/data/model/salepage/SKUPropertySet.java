package com.torlanix.data.model.salepage;

/** One sku of a sale page, as the add-to-basket flow reads it. */
public class SKUPropertySet {
    public long SaleProductSKUId;
    public String PropertyName;

    public SKUPropertySet(long saleProductSKUId, String propertyName) {
        SaleProductSKUId = saleProductSKUId;
        PropertyName = propertyName;
    }
}
