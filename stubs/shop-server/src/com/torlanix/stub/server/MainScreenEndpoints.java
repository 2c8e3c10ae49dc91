package com.torlanix.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;

/** The main screen's endpoints (main-screen.json): announcements, shop status, ads, referral binding... */
public final class MainScreenEndpoints implements ShopServer.Endpoints {

    private final JsonObject data = ShopServer.loadJson("main-screen.json");
    /** memberCode -> bound referee code, kept while the server runs. */
    private final Map<String, String> bound = new HashMap<>();
    private final Map<String, JsonObject> profiles = new HashMap<>();

    @Override
    public void register(ShopServer server) {
        server.route("GET", "/api/main/{}/home", r -> {
            JsonObject shop = shop(r), home = new JsonObject();
            home.add("shopName", shop.get("shopName"));
            home.add("sections", shop.get("sections"));
            return home;
        });
        server.route("GET", "/api/main/{}/announcements", r -> {
            JsonObject shop = shop(r), answer = new JsonObject();
            String version = r.query.getOrDefault("version", "");
            String member = r.query.getOrDefault("memberCode", "");
            JsonArray list = new JsonArray();
            for (JsonElement e : shop.getAsJsonArray("announcements")) {
                JsonObject a = e.getAsJsonObject();
                String below = a.get("belowVersion").getAsString();
                if (!below.isEmpty() && compare(version, below) >= 0) continue;
                if (a.get("loginOnly").getAsBoolean() && member.isEmpty()) continue;
                list.add(a);
            }
            JsonArray logouts = new JsonArray();
            for (JsonElement e : shop.getAsJsonArray("forceLogouts")) {
                if (e.getAsJsonObject().get("memberCode").getAsString().equals(member)) logouts.add(e);
            }
            answer.add("announcements", list);
            answer.add("forceLogouts", logouts);
            return answer;
        });
        server.route("GET", "/api/main/{}/status", r -> {
            JsonObject status = new JsonObject();
            status.addProperty("IsEnable", shop(r).get("isEnable").getAsBoolean() && "Android".equals(r.query.get("platform")));
            return status;
        });
        server.route("GET", "/api/main/{}/app-info", r -> shop(r).get("appInfo"));
        server.route("GET", "/api/main/{}/static-setting", r -> {
            JsonObject group = shop(r).getAsJsonObject("staticSettings").getAsJsonObject(r.query.get("group"));
            JsonObject answer = new JsonObject();
            if (group != null && group.has(r.query.get("key"))) {
                JsonObject setting = new JsonObject();
                setting.add("value", group.get(r.query.get("key")));
                answer.add("data", setting);
            }
            return answer;
        });
        server.route("POST", "/api/main/{}/line-member-type", r -> {
            boolean known = shop(r).getAsJsonArray("lineMemberTypes").contains(r.json().get("memberType"));
            JsonObject code = new JsonObject();
            code.addProperty("ReturnCode", known ? 1000 : 2001);
            return code;
        });
        server.route("GET", "/api/main/{}/vip-settings", r -> shop(r).get("vip"));
        server.route("GET", "/api/main/{}/theme-ads", r -> shop(r).get("themeAds"));
        server.route("POST", "/api/main/{}/referee", r -> {
            JsonObject shop = shop(r), body = r.json(), answer = new JsonObject();
            String member = body.get("memberCode").getAsString();
            JsonObject referee = null;
            String code = bound.getOrDefault(member, body.get("code").getAsString());
            for (JsonElement e : shop.getAsJsonArray("referees")) {
                if (e.getAsJsonObject().get("code").getAsString().equals(code)) referee = e.getAsJsonObject();
            }
            if (referee == null) throw new ShopServer.ApiError(404, "no referee " + code);
            answer.addProperty("isSuccess", !bound.containsKey(member));
            answer.add("refereeName", referee.get("name"));
            answer.add("refereeCode", referee.get("code"));
            answer.addProperty("registerType",
                    shop.getAsJsonArray("newMembers").contains(new JsonPrimitive(member)) ? "New" : "Existing");
            bound.put(member, code);
            return answer;
        });
        server.route("GET", "/api/main/{}/member-tier-events", r -> {
            JsonElement events = shop(r).getAsJsonObject("memberTierEvents").get(r.query.get("memberCode"));
            return events == null ? new JsonArray() : events;
        });
        server.route("GET", "/api/main/{}/cart-count", r -> {
            JsonElement cart = shop(r).getAsJsonObject("carts").get(r.query.get("memberCode"));
            JsonObject answer = new JsonObject();
            answer.addProperty("count", cart == null ? 0 : cart.getAsJsonArray().size());
            return answer;
        });
        server.route("GET", "/api/main/{}/promotion-gift", r -> {
            JsonElement gift = shop(r).getAsJsonObject("gifts").get(r.query.get("memberCode"));
            return gift == null ? new JsonObject() : gift;
        });
        server.route("GET", "/api/main/notify-profile/{}", r -> profile(r.path(0)));
        server.route("POST", "/api/main/notify-profile/{}", r -> {
            profiles.put(r.path(0), r.json());
            JsonObject code = new JsonObject();
            code.addProperty("ReturnCode", 1000);
            return code;
        });
    }

    private JsonObject profile(String deviceId) {
        JsonObject saved = profiles.get(deviceId);
        if (saved != null) return saved;
        JsonObject profile = new JsonObject(), list = new JsonObject();
        list.add("APPPushProfileList", data.getAsJsonObject("notifyProfiles").get("default").deepCopy());
        profile.addProperty("DeviceId", deviceId);
        profile.add("Data", list);
        return profile;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private JsonObject shop(ShopServer.Request r) throws ShopServer.ApiError {
        for (JsonElement e : data.getAsJsonArray("shops")) {
            if (e.getAsJsonObject().get("shopId").getAsString().equals(r.path(0))) return e.getAsJsonObject();
        }
        throw new ShopServer.ApiError(404, "no shop " + r.path(0));
    }
}
