package com.torlanix.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Promotion registration (FTS), from registration-campaigns.json.
 * The campaigns are kept in the server's data under "registrationCampaigns", so registers change
 * the statuses the display list then reports. Each campaign lists the member's orders that may be
 * registered for it with their status (Available, Registered, Selected); an order is online when
 * its tradesOrderGroupId is set and in-store when its crmSalesOrderId is set.
 */
final class RegistrationCampaignEndpoints implements ShopServer.Endpoints {

    @Override
    public void register(ShopServer server) {
        JsonObject state = ShopServer.loadJson("registration-campaigns.json");
        server.data.add("registrationCampaigns", state);
        server.route("POST", "/fts/promotion-register/display-list", r -> displayList(state, r));
        server.route("POST", "/fts/promotion-register/online-register",
            r -> register(state, r, "tradesOrderGroupId"));
        server.route("POST", "/fts/promotion-register/instore-register",
            r -> register(state, r, "crmSalesOrderId"));
    }

    private static Object displayList(JsonObject state, ShopServer.Request request) throws ShopServer.ApiError {
        JsonObject body = request.json();
        boolean registered = "Registered".equals(body.get("listType").getAsString());
        String channel = body.has("channelType") ? body.get("channelType").getAsString() : null;
        List<JsonObject> promotions = new ArrayList<>();
        for (JsonElement element : state.getAsJsonArray("promotions")) {
            JsonObject promotion = element.getAsJsonObject();
            JsonArray orders = new JsonArray();
            for (JsonElement o : promotion.getAsJsonArray("orders")) {
                JsonObject order = o.getAsJsonObject();
                boolean online = order.get("tradesOrderGroupId").getAsLong() != 0;
                boolean channelMatches = channel == null || channel.equals(online ? "Online" : "InStore");
                boolean available = "Available".equals(order.get("registerStatus").getAsString());
                if (channelMatches && available != registered) {
                    orders.add(order);
                }
            }
            if (orders.size() > 0) {
                JsonObject shown = promotion.deepCopy();
                shown.add("orders", orders);
                promotions.add(shown);
            }
        }
        promotions.sort(Comparator.comparingLong(p -> p.get("promotionEngineId").getAsLong()));
        int start = body.has("offset") ? Integer.parseInt(body.get("offset").getAsString()) : 0;
        int end = Math.min(promotions.size(), start + body.get("length").getAsInt());
        JsonArray page = new JsonArray();
        promotions.subList(Math.min(start, end), end).forEach(page::add);
        JsonObject data = new JsonObject();
        data.add("promotions", page);
        data.addProperty("nextCursor", end < promotions.size() ? String.valueOf(end) : null);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    /** Registers the order named by [idField] for every promotion, or none if any one is refused. */
    private static Object register(JsonObject state, ShopServer.Request request, String idField)
            throws ShopServer.ApiError {
        JsonObject body = request.json();
        if (body.get("shopId").getAsLong() != state.get("authKey").getAsLong()) {
            throw new ShopServer.ApiError(403, "unknown shop");
        }
        long orderId = body.get(idField).getAsLong();
        long now = System.currentTimeMillis();
        List<JsonObject> toRegister = new ArrayList<>();
        for (JsonElement id : body.getAsJsonArray("promotionEngineIds")) {
            JsonObject promotion = find(state.getAsJsonArray("promotions"), "promotionEngineId", id.getAsLong());
            if (promotion == null) {
                throw new ShopServer.ApiError(404, "unknown promotion " + id);
            }
            JsonObject order = orderId == 0 ? null : find(promotion.getAsJsonArray("orders"), idField, orderId);
            if (order == null) {
                throw new ShopServer.ApiError(404, "unknown order " + orderId);
            }
            JsonElement start = promotion.get("registerStartDateTime");
            if (start != null && !start.isJsonNull() && start.getAsLong() > now) {
                throw new ShopServer.ApiError(400, "registration not open yet");
            }
            if (!"Available".equals(order.get("registerStatus").getAsString())) {
                throw new ShopServer.ApiError(409, "already registered");
            }
            toRegister.add(order);
        }
        for (JsonObject order : toRegister) {
            order.addProperty("registerStatus", "Registered");
            order.addProperty("registeredDateTime", now);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("registeredCount", toRegister.size());
        return answer;
    }

    private static JsonObject find(JsonArray array, String field, long value) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get(field).getAsLong() == value) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
