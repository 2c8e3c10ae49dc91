package com.torlanix.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;

/**
 * Product lists from products.json and product-lists.json: a category's sale pages (its own and its
 * sub-categories'), the sale pages carrying tags, a keyword search, hot keywords and recommendations;
 * each sorted, filtered (pay and delivery types, price range) and paged as asked.
 */
public final class ProductListEndpoints implements ShopServer.Endpoints {

    @Override
    public void register(ShopServer server) {
        JsonObject products = ShopServer.loadJson("products.json");
        JsonObject data = ShopServer.loadJson("product-lists.json");
        List<JsonObject> salePages = new ArrayList<>();
        products.getAsJsonArray("salePages").forEach(e -> {
            if (e.getAsJsonObject().get("isVisible").getAsBoolean()) salePages.add(e.getAsJsonObject());
        });
        List<JsonObject> categories = new ArrayList<>();
        data.getAsJsonArray("categories").forEach(e -> categories.add(e.getAsJsonObject()));
        JsonObject extraCategories = data.getAsJsonObject("salePageCategories");
        JsonObject tags = data.getAsJsonObject("tags");

        server.route("GET", "/api/categories/{}/salepages", r -> {
            int id = Integer.parseInt(r.path(0));
            JsonObject category = null;
            for (JsonObject c : categories) if (c.get("id").getAsInt() == id) category = c;
            if (category == null) throw new ShopServer.ApiError(404, "no category " + id);
            JsonObject answer = list(salePages, r.query, p -> inCategory(p, id, extraCategories));
            answer.add("category", category);
            JsonArray subs = new JsonArray();
            for (JsonObject c : categories) if (c.get("parentId").getAsInt() == id) subs.add(c);
            answer.add("subCategories", subs);
            JsonArray tree = new JsonArray();
            for (JsonObject c : categories) if (c.get("parentId").getAsInt() == 0) tree.add(c);
            answer.add("rootCategories", tree);
            JsonArray promotions = new JsonArray();
            data.getAsJsonArray("promotions").forEach(e -> {
                for (JsonElement c : e.getAsJsonObject().getAsJsonArray("categoryIds")) if (c.getAsInt() == id) promotions.add(e);
            });
            answer.add("promotions", promotions);
            return answer;
        });
        server.route("GET", "/api/tags/salepages", r -> {
            List<String> wanted = Arrays.asList(r.query.getOrDefault("tags", "").split(","));
            return list(salePages, r.query, p -> {
                JsonArray own = tags.getAsJsonArray(p.get("salePageId").getAsString());
                if (own == null) return false;
                for (JsonElement t : own) if (wanted.contains(t.getAsString())) return true;
                return false;
            });
        });
        server.route("GET", "/api/search/salepages", r -> {
            String keyword = r.query.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
            if (keyword.isEmpty()) throw new ShopServer.ApiError(400, "empty keyword");
            return list(salePages, r.query, p -> p.get("title").getAsString().toLowerCase(Locale.ROOT).contains(keyword));
        });
        server.route("GET", "/api/search/hotkeywords", r -> wrap("keywords", data.getAsJsonArray("hotKeywords")));
        // Recommendations for a list: the visible sale pages outside it, newest first.
        server.route("GET", "/api/recommend", r -> {
            String categoryId = r.query.getOrDefault("categoryId", "");
            String keyword = r.query.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
            Map<String, String> q = new java.util.HashMap<>(r.query);
            q.put("orderBy", "Newest");
            return list(salePages, q, p -> {
                if (!categoryId.isEmpty()) return !inCategory(p, Integer.parseInt(categoryId), extraCategories);
                return keyword.isEmpty() || !p.get("title").getAsString().toLowerCase(Locale.ROOT).contains(keyword);
            });
        });
    }

    /** The smart tags of a category: the tags its sale pages carry, with how many carry each. */
    static JsonObject smartTags(int categoryId) {
        JsonObject data = ShopServer.loadJson("product-lists.json");
        JsonObject tags = data.getAsJsonObject("tags");
        Map<String, Integer> counts = new java.util.TreeMap<>();
        ShopServer.loadJson("products.json").getAsJsonArray("salePages").forEach(e -> {
            JsonObject p = e.getAsJsonObject();
            JsonArray own = tags.getAsJsonArray(p.get("salePageId").getAsString());
            if (own != null && p.get("isVisible").getAsBoolean() && inCategory(p, categoryId, data.getAsJsonObject("salePageCategories"))) {
                own.forEach(t -> counts.merge(t.getAsString(), 1, Integer::sum));
            }
        });
        JsonArray list = new JsonArray();
        counts.forEach((name, count) -> {
            JsonObject tag = new JsonObject();
            tag.addProperty("name", name);
            tag.addProperty("count", count);
            list.add(tag);
        });
        return wrap("data", wrap("smartTag", wrap("tags", list)));
    }

    private static boolean inCategory(JsonObject page, int id, JsonObject extraCategories) {
        if (page.get("categoryId").getAsInt() == id) return true;
        JsonArray extra = extraCategories.getAsJsonArray(page.get("salePageId").getAsString());
        if (extra == null) return false;
        for (JsonElement e : extra) if (e.getAsInt() == id) return true;
        return false;
    }

    private static JsonObject list(List<JsonObject> salePages, Map<String, String> q, Predicate<JsonObject> member) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject p : salePages) if (member.test(p)) all.add(p);
        // The filter options are those of the whole list, before the member's choice narrows it.
        TreeSet<String> payTypes = new TreeSet<>();
        TreeSet<String> deliveryTypes = new TreeSet<>();
        for (JsonObject p : all) {
            p.getAsJsonArray("payTypes").forEach(e -> payTypes.add(e.getAsString()));
            p.getAsJsonArray("deliveryTypes").forEach(e -> deliveryTypes.add(e.getAsString()));
        }
        List<String> pay = split(q.get("payTypes"));
        List<String> delivery = split(q.get("deliveryTypes"));
        double min = q.containsKey("minPrice") ? Double.parseDouble(q.get("minPrice")) : Double.NEGATIVE_INFINITY;
        double max = q.containsKey("maxPrice") ? Double.parseDouble(q.get("maxPrice")) : Double.POSITIVE_INFINITY;
        List<JsonObject> pages = new ArrayList<>();
        for (JsonObject p : all) {
            double price = p.get("price").getAsDouble();
            if (price < min || price > max) continue;
            if (!pay.isEmpty() && !anyOf(p.getAsJsonArray("payTypes"), pay)) continue;
            if (!delivery.isEmpty() && !anyOf(p.getAsJsonArray("deliveryTypes"), delivery)) continue;
            pages.add(p);
        }
        switch (q.getOrDefault("orderBy", "")) {
            case "PriceAsc": pages.sort(Comparator.comparingDouble(p -> p.get("price").getAsDouble())); break;
            case "PriceDesc": pages.sort(Comparator.comparingDouble((JsonObject p) -> p.get("price").getAsDouble()).reversed()); break;
            case "Newest": pages.sort(Comparator.comparing((JsonObject p) -> p.get("publishedAt").getAsString()).reversed()); break;
            default: break;
        }
        int start = Integer.parseInt(q.getOrDefault("startIndex", "0"));
        int count = Integer.parseInt(q.getOrDefault("maxCount", "20"));
        JsonArray page = new JsonArray();
        for (int i = Math.max(start, 0); i < Math.min(pages.size(), start + count); i++) page.add(pages.get(i));
        JsonObject answer = new JsonObject();
        answer.addProperty("totalCount", pages.size());
        answer.add("salePages", page);
        JsonObject filter = new JsonObject();
        filter.add("payTypes", new com.google.gson.Gson().toJsonTree(payTypes));
        filter.add("deliveryTypes", new com.google.gson.Gson().toJsonTree(deliveryTypes));
        answer.add("filter", filter);
        return answer;
    }

    private static List<String> split(String value) {
        return value == null || value.isEmpty() ? List.of() : Arrays.asList(value.split(","));
    }

    private static boolean anyOf(JsonArray values, List<String> wanted) {
        for (JsonElement e : values) if (wanted.contains(e.getAsString())) return true;
        return false;
    }

    private static JsonObject wrap(String name, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(name, value);
        return object;
    }
}
