package com.torlanix.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Info-module details (infomodule.json): an article, album or video of the shop, asked for under its
 * own type; an area answers the sale pages of the infos it groups, each once, in order.
 */
final class InfoModuleEndpoints implements ShopServer.Endpoints {

    @Override
    public void register(ShopServer server) {
        JsonArray modules = ShopServer.loadJson("infomodule.json").getAsJsonArray("infoModules");
        server.route("GET", "/api/shops/{}/infomodules/{}/{}", r -> {
            JsonObject module = find(modules, r.path(0), r.path(2));
            if (module == null || !module.get("type").getAsString().equals(r.path(1))) {
                throw new ShopServer.ApiError(404, "no " + r.path(1) + " " + r.path(2));
            }
            JsonObject detail = module.deepCopy();
            if (module.has("infoIds")) {
                JsonArray ids = new JsonArray();
                for (JsonElement infoId : module.getAsJsonArray("infoIds")) {
                    JsonObject info = find(modules, r.path(0), infoId.getAsString());
                    if (info == null || !info.has("salePageIds")) continue;
                    for (JsonElement id : info.getAsJsonArray("salePageIds")) {
                        if (!ids.contains(id)) ids.add(id);
                    }
                }
                detail.add("salePageIds", ids);
            }
            return detail;
        });
    }

    private static JsonObject find(JsonArray modules, String shopId, String id) {
        for (JsonElement element : modules) {
            JsonObject module = element.getAsJsonObject();
            if (module.get("shopId").getAsString().equals(shopId) && module.get("id").getAsString().equals(id)) {
                return module;
            }
        }
        return null;
    }
}
