package com.torlanix.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sale pages (by ids, one, reels, the shop-category GraphQL query), the member's collection,
 * the cart and short links, from products.json; collection, cart and links change while it runs.
 */
public final class ProductEndpoints implements ShopServer.Endpoints {

    @Override
    public void register(ShopServer server) {
        JsonObject data = ShopServer.loadJson("products.json");
        List<JsonObject> salePages = new ArrayList<>();
        data.getAsJsonArray("salePages").forEach(e -> salePages.add(e.getAsJsonObject()));
        Set<Long> collection = new LinkedHashSet<>();
        data.getAsJsonArray("memberCollection").forEach(e -> collection.add(e.getAsLong()));
        Map<String, Integer> cart = new LinkedHashMap<>();
        Map<String, String> shortLinks = new LinkedHashMap<>();

        server.route("GET", "/api/salepages", r -> {
            boolean invisible = Boolean.parseBoolean(r.query.get("includeInvisibleSalePage"));
            JsonArray list = new JsonArray();
            for (String id : r.query.getOrDefault("ids", "").split(",")) {
                JsonObject page = find(salePages, id.trim());
                if (page != null && (invisible || page.get("isVisible").getAsBoolean())) list.add(page);
            }
            return wrap("data", list);
        });
        server.route("GET", "/api/salepages/{}", r -> {
            JsonObject page = find(salePages, r.path(0));
            if (page == null) throw new ShopServer.ApiError(404, "no sale page " + r.path(0));
            return page;
        });
        server.route("GET", "/api/reels", r -> {
            List<JsonObject> reels = new ArrayList<>();
            for (JsonObject page : salePages) {
                if (!page.get("videoUrl").isJsonNull() && page.get("isVisible").getAsBoolean()) reels.add(page);
            }
            return wrap("data", page(reels, Integer.parseInt(r.query.get("startIndex")), Integer.parseInt(r.query.get("maxCount"))));
        });
        server.route("GET", "/api/members/collection", r -> collectionAnswer(collection));
        server.route("POST", "/api/members/collection/{}", r -> {
            if (find(salePages, r.path(0)) == null) throw new ShopServer.ApiError(404, "no sale page " + r.path(0));
            collection.add(Long.parseLong(r.path(0)));
            return collectionAnswer(collection);
        });
        server.route("DELETE", "/api/members/collection/{}", r -> {
            collection.remove(Long.parseLong(r.path(0)));
            return collectionAnswer(collection);
        });
        server.route("GET", "/api/carts", r -> server.gson.toJsonTree(cart));
        server.route("POST", "/api/carts/items", r -> {
            JsonObject item = r.json();
            JsonObject page = find(salePages, item.get("salePageId").getAsString());
            if (page == null) return returnCode(2001, "This product does not exist");
            if (!page.get("statusDef").getAsString().equals("Normal")) return returnCode(2002, "This product is not on sale");
            String title = page.get("title").getAsString();
            if (page.has("qualifiedMembers") && !page.getAsJsonArray("qualifiedMembers").contains(item.get("memberCode"))) {
                return returnCode(2004, title + " is for qualified members only");
            }
            if (page.has("bundleOnly") && page.get("bundleOnly").getAsBoolean()) return returnCode(2005, title + " is sold on its bundle page");
            JsonObject sku = null;
            for (JsonElement s : page.getAsJsonArray("skus")) {
                if (s.getAsJsonObject().get("skuId").getAsLong() == item.get("skuId").getAsLong()) sku = s.getAsJsonObject();
            }
            if (sku == null) return returnCode(2001, "This item does not exist");
            String key = item.get("salePageId").getAsString() + ":" + sku.get("skuId").getAsString();
            int quantity = cart.getOrDefault(key, 0) + item.get("quantity").getAsInt();
            if (quantity > sku.get("stock").getAsInt()) return returnCode(2003, sku.get("name").getAsString() + " is sold out");
            cart.put(key, quantity);
            return returnCode(1000, "Added to cart");
        });
        server.route("POST", "/api/shortlinks", r -> {
            String link = r.json().get("link").getAsString();
            String code = Integer.toString(shortLinks.size() + 1, 36);
            shortLinks.putIfAbsent(code, link);
            JsonObject answer = new JsonObject();
            answer.addProperty("shortLink", server.baseUrl() + "s/" + code);
            return answer;
        });
        server.route("POST", "/graphql", r -> {
            JsonObject request = r.json();
            if ("Android_smartTagData".equals(request.get("operationName").getAsString())) {
                return ProductListEndpoints.smartTags(request.getAsJsonObject("variables").get("categoryId").getAsInt());
            }
            if (!"Android_getSalePageByDCPlugin".equals(request.get("operationName").getAsString())) {
                JsonObject error = new JsonObject();
                error.addProperty("message", "unknown operation " + request.get("operationName"));
                JsonArray errors = new JsonArray();
                errors.add(error);
                return wrap("errors", errors);
            }
            JsonObject v = request.getAsJsonObject("variables");
            List<JsonObject> pages = new ArrayList<>();
            for (JsonObject page : salePages) {
                if (page.get("categoryId").getAsInt() == v.get("categoryId").getAsInt() && page.get("isVisible").getAsBoolean()) pages.add(page);
            }
            switch (v.get("orderBy").getAsString()) {
                case "PriceAsc": pages.sort(Comparator.comparingDouble(p -> p.get("price").getAsDouble())); break;
                case "PriceDesc": pages.sort(Comparator.comparingDouble((JsonObject p) -> p.get("price").getAsDouble()).reversed()); break;
                case "Newest": pages.sort(Comparator.comparing((JsonObject p) -> p.get("publishedAt").getAsString()).reversed()); break;
                default: break;
            }
            JsonArray items = new JsonArray();
            for (JsonElement page : page(pages, v.get("startIndex").getAsInt(), v.get("maxCount").getAsInt())) {
                items.add(wrap("salePage", page));
            }
            return wrap("data", wrap("shopCategory", wrap("salePageList", wrap("salePageList", items))));
        });
    }

    private static JsonObject find(List<JsonObject> salePages, String id) {
        for (JsonObject page : salePages) {
            if (page.get("salePageId").getAsString().equals(id)) return page;
        }
        return null;
    }

    private static JsonArray page(List<JsonObject> list, int start, int count) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(start, 0); i < Math.min(list.size(), start + count); i++) page.add(list.get(i));
        return page;
    }

    private static JsonObject wrap(String name, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(name, value);
        return object;
    }

    private static JsonObject collectionAnswer(Set<Long> collection) {
        JsonArray ids = new JsonArray();
        collection.forEach(id -> ids.add(String.valueOf(id)));
        return wrap("salePageIds", ids);
    }

    private static JsonObject returnCode(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ReturnCode", code);
        answer.addProperty("Message", message);
        return answer;
    }
}
