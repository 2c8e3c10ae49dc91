package com.torlanix.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Promotion-engine promotions (detail, groups, categories, paged sale pages of a group) from
 * promotions.json and products.json, and each promotion's basket: calculating it keeps it while
 * the server runs.
 */
public final class PromotionEndpoints implements ShopServer.Endpoints {

    @Override
    public void register(ShopServer server) {
        JsonObject data = ShopServer.loadJson("promotions.json");
        Map<Long, JsonObject> products = new HashMap<>();
        ShopServer.loadJson("products.json").getAsJsonArray("salePages")
            .forEach(e -> products.put(e.getAsJsonObject().get("salePageId").getAsLong(), e.getAsJsonObject()));
        long started = System.currentTimeMillis();
        Map<String, JsonArray> baskets = new HashMap<>();

        server.route("GET", "/api/promotions/{}", r -> {
            JsonObject p = promotion(data, r.path(0));
            if (p.get("memberOnly").getAsBoolean() && r.query.getOrDefault("memberCode", "").isEmpty()) {
                throw new ShopServer.ApiError(401, "Please log in to see this promotion");
            }
            JsonObject detail = p.deepCopy();
            detail.remove("groups");
            if (p.has("endsSecondsAfterStart")) {
                detail.addProperty("endTime", started + p.get("endsSecondsAfterStart").getAsLong() * 1000);
            }
            JsonArray rules = new JsonArray();
            for (JsonElement e : p.getAsJsonArray("rules")) rules.add(ruleText(e.getAsJsonObject()));
            detail.add("rules", rules);
            return detail;
        });
        server.route("GET", "/api/promotions/{}/groups", r -> {
            JsonArray groups = new JsonArray();
            for (JsonElement e : promotion(data, r.path(0)).getAsJsonArray("groups")) {
                JsonObject g = e.getAsJsonObject().deepCopy();
                g.addProperty("salePageCount", visible(products, g, 0).size());
                g.remove("salePageIds");
                groups.add(g);
            }
            return groups;
        });
        server.route("GET", "/api/promotions/{}/categories", r -> {
            JsonObject p = promotion(data, r.path(0));
            JsonArray categories = new JsonArray();
            for (JsonElement c : data.getAsJsonArray("categories")) {
                int id = c.getAsJsonObject().get("categoryId").getAsInt();
                for (JsonElement g : p.getAsJsonArray("groups")) {
                    if (!visible(products, g.getAsJsonObject(), id).isEmpty()) {
                        categories.add(c);
                        break;
                    }
                }
            }
            return categories;
        });
        server.route("GET", "/api/promotions/{}/salepages", r -> {
            JsonObject p = promotion(data, r.path(0));
            JsonObject group = null;
            for (JsonElement g : p.getAsJsonArray("groups")) {
                if (g.getAsJsonObject().get("groupId").getAsString().equals(r.query.get("groupId"))) group = g.getAsJsonObject();
            }
            if (group == null) throw new ShopServer.ApiError(404, "no group " + r.query.get("groupId"));
            List<JsonObject> pages = visible(products, group, Integer.parseInt(r.query.getOrDefault("categoryId", "0")));
            int start = Integer.parseInt(r.query.get("startIndex"));
            int end = Math.min(pages.size(), start + Integer.parseInt(r.query.get("maxCount")));
            JsonArray list = new JsonArray();
            for (int i = start; i < end; i++) {
                JsonObject page = pages.get(i);
                JsonObject item = new JsonObject();
                for (String key : new String[] {"salePageId", "title", "price", "statusDef"}) item.add(key, page.get(key));
                item.add("imageUrl", page.getAsJsonArray("imageUrls").get(0));
                item.addProperty("isBundle", contains(p.getAsJsonArray("bundleSalePageIds"), page.get("salePageId").getAsLong()));
                list.add(item);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("totalCount", pages.size());
            answer.add("salePages", list);
            return answer;
        });
        server.route("GET", "/api/promotions/{}/basket", r ->
            calculate(promotion(data, r.path(0)), products, baskets.getOrDefault(r.path(0), new JsonArray())));
        server.route("POST", "/api/promotions/{}/basket", r -> {
            JsonArray items = r.json().getAsJsonArray("items");
            JsonObject answer = calculate(promotion(data, r.path(0)), products, items);
            baskets.put(r.path(0), items);
            return answer;
        });
    }

    private static JsonObject promotion(JsonObject data, String id) throws ShopServer.ApiError {
        for (JsonElement e : data.getAsJsonArray("promotions")) {
            if (e.getAsJsonObject().get("promotionId").getAsString().equals(id)) return e.getAsJsonObject();
        }
        throw new ShopServer.ApiError(404, "This promotion does not exist");
    }

    private static List<JsonObject> visible(Map<Long, JsonObject> products, JsonObject group, int categoryId) {
        List<JsonObject> pages = new ArrayList<>();
        for (JsonElement id : group.getAsJsonArray("salePageIds")) {
            JsonObject page = products.get(id.getAsLong());
            if (page != null && page.get("isVisible").getAsBoolean()
                && (categoryId == 0 || page.get("categoryId").getAsInt() == categoryId)) pages.add(page);
        }
        return pages;
    }

    private static boolean contains(JsonArray ids, long id) {
        for (JsonElement e : ids) if (e.getAsLong() == id) return true;
        return false;
    }

    private static String ruleText(JsonObject rule) {
        return rule.has("pieces")
            ? "Buy " + rule.get("pieces").getAsInt() + " pieces, save " + rule.get("discount").getAsInt()
            : "Spend " + rule.get("price").getAsInt() + ", save " + rule.get("discount").getAsInt();
    }

    /** Prices each line from products.json and finds the highest rule the basket reaches and the next one. */
    private static JsonObject calculate(JsonObject promotion, Map<Long, JsonObject> products, JsonArray items)
        throws ShopServer.ApiError {
        JsonArray lines = new JsonArray();
        int pieces = 0;
        double total = 0;
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject page = products.get(item.get("salePageId").getAsLong());
            JsonObject sku = null;
            if (page != null) {
                for (JsonElement s : page.getAsJsonArray("skus")) {
                    if (s.getAsJsonObject().get("skuId").getAsLong() == item.get("saleProductSkuId").getAsLong()) sku = s.getAsJsonObject();
                }
            }
            if (sku == null) throw new ShopServer.ApiError(400, "This item does not exist");
            int qty = item.get("qty").getAsInt();
            if (qty > sku.get("stock").getAsInt()) throw new ShopServer.ApiError(409, sku.get("name").getAsString() + " is sold out");
            String groupId = "";
            for (JsonElement g : promotion.getAsJsonArray("groups")) {
                if (contains(g.getAsJsonObject().getAsJsonArray("salePageIds"), page.get("salePageId").getAsLong())) {
                    groupId = g.getAsJsonObject().get("groupId").getAsString();
                }
            }
            JsonObject line = item.deepCopy();
            line.add("title", page.get("title"));
            line.add("skuProperty", sku.get("name"));
            line.add("price", page.get("price"));
            line.add("stockQty", sku.get("stock"));
            line.addProperty("tabId", groupId);
            lines.add(line);
            pieces += qty;
            total += qty * page.get("price").getAsDouble();
        }
        String reached = null;
        String next = null;
        double discount = 0;
        for (JsonElement e : promotion.getAsJsonArray("rules")) {
            JsonObject rule = e.getAsJsonObject();
            boolean byPieces = rule.has("pieces");
            double need = byPieces ? rule.get("pieces").getAsDouble() : rule.get("price").getAsDouble();
            double have = byPieces ? pieces : total;
            if (have >= need) {
                reached = ruleText(rule);
                discount = rule.get("discount").getAsDouble();
            } else if (next == null) {
                next = (byPieces ? (int) (need - have) + " more pieces" : (int) (need - have) + " more") + " to: " + ruleText(rule);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("items", lines);
        answer.addProperty("totalQty", pieces);
        answer.addProperty("totalPrice", total);
        answer.addProperty("discount", discount);
        answer.addProperty("payable", total - discount);
        if (reached != null) answer.addProperty("reachedRule", reached);
        if (next != null) answer.addProperty("nextRule", next);
        return answer;
    }
}
