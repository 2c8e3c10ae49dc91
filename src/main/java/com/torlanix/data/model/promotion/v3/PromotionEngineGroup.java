package com.torlanix.data.model.promotion.v3;

/** A group (tab) of a promotion, with how many visible sale pages it lists. */
public class PromotionEngineGroup {
    private String groupId;
    private String title;
    private String colorCode;
    private String tagText;
    private int salePageCount;

    public String getGroupId() {
        return groupId;
    }

    public String getTitle() {
        return title;
    }

    public String getColorCode() {
        return colorCode;
    }

    public String getTagText() {
        return tagText;
    }

    public int getSalePageCount() {
        return salePageCount;
    }
}
