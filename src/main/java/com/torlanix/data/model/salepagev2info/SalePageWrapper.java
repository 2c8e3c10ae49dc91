/*
 * The sale page details as plain fields with getters only. The fields are filled by reading JSON,
 * and getSKUPropertySetList reshapes the skus for the add-to-basket flow.
 */
package com.torlanix.data.model.salepagev2info;

import com.torlanix.productcard.data.ProductCardSku;

import com.torlanix.data.model.salepage.SKUPropertySet;

import java.util.ArrayList;
import java.util.List;

/** A sale page's details, as the product page uses them (read from the backend's JSON). */
public class SalePageWrapper {
    /**
     * There are no setters, so the fields keep what the JSON reader set; an absent field stays
     * null, or 0 for the numbers.
     */
    private long salePageId;
    private String title;
    private double price;
    private String statusDef;
    private List<String> imageUrls;
    private List<ProductCardSku> skus;
    private List<String> deliveryTypes;
    private List<String> payTypes;

    public long getSalePageId() {
        return salePageId;
    }

    public String getTitle() {
        return title;
    }

    public double getPrice() {
        return price;
    }

    public String getStatusDef() {
        return statusDef;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public List<ProductCardSku> getSkus() {
        return skus;
    }

    /** The skus as the add-to-basket flow reads them. */
    public List<SKUPropertySet> getSKUPropertySetList() {
        List<SKUPropertySet> list = new ArrayList<>();
        // Builds a new list on each call, with one entry per sku in order, holding skuId and name.
        // An empty sku list gives an empty result, and a null skus makes the loop throw.
        for (ProductCardSku sku : skus) list.add(new SKUPropertySet(sku.getSkuId(), sku.getName()));
        return list;
    }

    public List<String> getDeliveryTypes() {
        return deliveryTypes;
    }

    public List<String> getPayTypes() {
        return payTypes;
    }
}
