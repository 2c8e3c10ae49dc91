package com.torlanix.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

/**
 * The shop coupon endpoints (legacy php envelope: ReturnCode, Message, DisplayCode, Data): a coupon's
 * detail for a member, taking it, verifying the member's copy for use in store, and the member's
 * collected coupons. Coupons and the members' copies come from coupon-data.json; takes and uses
 * are kept while the server runs.
 */
public final class CouponEndpoints implements ShopServer.Endpoints {

    @Override
    public void register(ShopServer server) {
        new Coupons().register(server);
    }

    /** One server's coupons and members' copies. */
    private static final class Coupons {
        private final JsonObject data = ShopServer.loadJson("coupon-data.json");
        private final List<JsonObject> copies = new ArrayList<>();
        private long nextUserCouponId = 10000;

        void register(ShopServer server) {
            for (JsonElement c : data.getAsJsonArray("memberCoupons")) {
                copies.add(c.getAsJsonObject().deepCopy());
            }
            server.route("GET", "/api/shops/{}/coupons/{}", r -> {
                JsonObject coupon = coupon(r.path(0), r.path(1));
                return coupon == null ? answer("NotFound", "This coupon doesn't exist.", null)
                    : answer("Success", "", item(coupon, r.query.getOrDefault("memberCode", "")));
            });
            server.route("POST", "/api/shops/{}/coupons/{}/take", r -> {
                JsonObject coupon = coupon(r.path(0), r.path(1));
                String member = r.json().has("memberCode") ? r.json().get("memberCode").getAsString() : "";
                if (coupon == null) {
                    return answer("NotFound", "This coupon doesn't exist.", null);
                }
                if (member.isEmpty()) {
                    return answer("NotLoggedIn", "Please log in to take this coupon.", null);
                }
                switch (status(coupon, member)) {
                    case "Taken":
                    case "Used":
                        return answer("AlreadyTaken", "You have already taken this coupon.", null);
                    case "RunOut":
                        return answer("RunOut", "All of these coupons have been taken.", null);
                    case "Expired":
                        return answer("Expired", "This coupon can no longer be taken.", null);
                    default:
                        JsonObject copy = new JsonObject();
                        copy.addProperty("userCouponId", nextUserCouponId++);
                        copy.addProperty("memberCode", member);
                        copy.addProperty("couponId", coupon.get("id").getAsLong());
                        copy.addProperty("used", false);
                        copies.add(copy);
                        return answer("Success", "", item(coupon, member));
                }
            });
            server.route("POST", "/api/shops/{}/coupons/{}/verify", r -> {
                JsonObject request = r.json();
                JsonObject coupon = coupon(r.path(0), r.path(1));
                JsonObject copy = coupon == null ? null : copy(coupon, request.get("memberCode").getAsString());
                if (copy == null || copy.get("userCouponId").getAsLong() != request.get("userCouponId").getAsLong()) {
                    return answer("Error", "This coupon is not in your collection.", null);
                }
                if (coupon.has("suspended") && coupon.get("suspended").getAsBoolean()) {
                    JsonObject suspended = answer("Suspended", "", null);
                    suspended.addProperty("DisplayCode", "S-" + coupon.get("id").getAsLong());
                    return suspended;
                }
                String type = coupon.get("verificationType").getAsString();
                if (!type.equals("App") && !type.equals("POSScan")) {
                    return answer("TypeUnknown", "", null);
                }
                boolean used = copy.get("used").getAsBoolean();
                if (!used && System.currentTimeMillis() > endOfDay(coupon.get("useEndDate").getAsString())) {
                    return answer("OverUseDate", "", null);
                }
                if (!used && type.equals("App")) {
                    copy.addProperty("used", true);
                    copy.addProperty("usedAtMillis", System.currentTimeMillis());
                }
                JsonObject detail = new JsonObject();
                detail.addProperty("verifyCode", String.format("TX%s%08d", r.path(0), copy.get("userCouponId").getAsLong()));
                detail.addProperty("isUsed", copy.get("used").getAsBoolean());
                if (copy.has("usedAtMillis")) {
                    detail.add("usedDateTime", copy.get("usedAtMillis"));
                }
                return answer("Success", "", detail);
            });
            server.route("GET", "/api/shops/{}/members/{}/coupons", r -> {
                JsonArray list = new JsonArray();
                for (JsonObject copy : copies) {
                    JsonObject coupon = coupon(r.path(0), copy.get("couponId").getAsString());
                    if (coupon != null && copy.get("memberCode").getAsString().equals(r.path(1))
                        && "Store".equals(r.query.get("type"))) {
                        JsonObject row = new JsonObject();
                        row.add("couponId", coupon.get("id"));
                        row.add("userCouponId", copy.get("userCouponId"));
                        row.add("name", coupon.get("name"));
                        row.add("isUsed", copy.get("used"));
                        row.addProperty("useEndDate", endOfDay(coupon.get("useEndDate").getAsString()));
                        list.add(row);
                    }
                }
                return answer("Success", "", list);
            });
        }

        private JsonObject coupon(String shopId, String couponId) {
            for (JsonElement c : data.getAsJsonArray("coupons")) {
                JsonObject coupon = c.getAsJsonObject();
                if (coupon.get("shopId").getAsString().equals(shopId) && coupon.get("id").getAsString().equals(couponId)) {
                    return coupon;
                }
            }
            return null;
        }

        private JsonObject copy(JsonObject coupon, String member) {
            for (JsonObject copy : copies) {
                if (copy.get("couponId").getAsLong() == coupon.get("id").getAsLong()
                    && copy.get("memberCode").getAsString().equals(member)) {
                    return copy;
                }
            }
            return null;
        }

        /** Available, Taken, Used, RunOut or Expired, for [member] ("" for a guest). */
        private String status(JsonObject coupon, String member) {
            JsonObject copy = copy(coupon, member);
            if (copy != null) {
                return copy.get("used").getAsBoolean() ? "Used" : "Taken";
            }
            if (System.currentTimeMillis() > endOfDay(coupon.get("endDate").getAsString())) {
                return "Expired";
            }
            if (!coupon.get("countLimit").isJsonNull()) {
                long taken = copies.stream().filter(c -> c.get("couponId").getAsLong() == coupon.get("id").getAsLong()).count();
                if (taken >= coupon.get("countLimit").getAsInt()) {
                    return "RunOut";
                }
            }
            return "Available";
        }

        private JsonObject item(JsonObject coupon, String member) {
            JsonObject content = new JsonObject();
            content.add("id", coupon.get("id"));
            content.add("title", coupon.get("title"));
            content.add("uuid", coupon.get("uuid"));
            JsonObject element = new JsonObject();
            element.add("name", coupon.get("name"));
            element.add("description", coupon.get("description"));
            element.add("store", coupon.get("store"));
            element.add("remark", coupon.get("remark"));
            element.add("count_limit", coupon.get("countLimit"));
            JsonObject copy = copy(coupon, member);
            if (copy != null) {
                element.add("user_coupon_id", copy.get("userCouponId"));
            }
            element.add("is_vip", coupon.get("isVip"));
            element.add("is_family", coupon.get("isFamily"));
            element.addProperty("use_start_date", startOfDay(coupon.get("useStartDate").getAsString()));
            element.addProperty("use_end_date", endOfDay(coupon.get("useEndDate").getAsString()));
            element.add("use_duration", coupon.get("useDuration"));
            element.add("useAfterDayIncluded", coupon.get("useAfterDay"));
            element.add("useRangeDisplayType", coupon.get("useRange"));
            JsonObject shop = new JsonObject();
            shop.add("title", data.getAsJsonObject("shops").getAsJsonObject(coupon.get("shopId").getAsString()).get("title"));
            shop.add("verificationTypeDef", coupon.get("verificationType"));
            JsonObject item = new JsonObject();
            item.add("content", content);
            item.add("coupon", element);
            item.add("shop", shop);
            item.addProperty("start_date", startOfDay(coupon.get("startDate").getAsString()));
            item.addProperty("end_date", endOfDay(coupon.get("endDate").getAsString()));
            item.addProperty("status", status(coupon, member));
            return item;
        }

        private static JsonObject answer(String code, String message, JsonElement body) {
            JsonObject answer = new JsonObject();
            answer.addProperty("ReturnCode", code);
            answer.addProperty("Message", message);
            answer.add("Data", body);
            return answer;
        }

        private static long startOfDay(String date) {
            return LocalDate.parse(date).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        }

        private static long endOfDay(String date) {
            return startOfDay(date) + 86_400_000L - 1;
        }
    }
}
