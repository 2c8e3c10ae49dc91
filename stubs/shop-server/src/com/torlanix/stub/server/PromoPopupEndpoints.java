package com.torlanix.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/** The promo popup endpoints: a shop's popup config and its audiences' members (promo-popup.json). */
public final class PromoPopupEndpoints implements ShopServer.Endpoints {

    private final JsonObject data = ShopServer.loadJson("promo-popup.json");

    @Override
    public void register(ShopServer server) {
        server.route("GET", "/api/promo-popup/{}/config", request -> {
            JsonObject shop = shop(request.path(0));
            JsonObject config = new JsonObject();
            config.add("dailyLimit", shop.get("dailyLimit"));
            config.add("campaigns", shop.get("campaigns"));
            return config;
        });
        server.route("GET", "/api/promo-popup/{}/audiences/{}/membership", request -> {
            JsonObject shop = shop(request.path(0));
            if (!shop.get("authKey").getAsString().equals(request.query.get("authKey"))) {
                throw new ShopServer.ApiError(401, "wrong auth key");
            }
            for (JsonElement element : shop.getAsJsonArray("audiences")) {
                JsonObject audience = element.getAsJsonObject();
                if (audience.get("audienceId").getAsString().equals(request.path(1))
                        && audience.get("listingId").getAsString().equals(request.query.get("listingId"))) {
                    JsonObject membership = new JsonObject();
                    membership.addProperty("isMember", audience.getAsJsonArray("memberCodes")
                            .contains(new JsonPrimitive(request.query.get("memberCode"))));
                    return membership;
                }
            }
            throw new ShopServer.ApiError(404, "no audience " + request.path(1));
        });
    }

    private JsonObject shop(String shopId) throws ShopServer.ApiError {
        for (JsonElement element : data.getAsJsonArray("shops")) {
            if (element.getAsJsonObject().get("shopId").getAsString().equals(shopId)) {
                return element.getAsJsonObject();
            }
        }
        throw new ShopServer.ApiError(404, "no shop " + shopId);
    }
}
