package com.torlanix.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The login endpoints: the shop's country codes and registration setting, and verification codes
 * sent by SMS or voice call (with per-phone limits), checked, and turned into a login or a new
 * member. Codes go out through the SMS gateway stand-in: {@link #sentMessages}.
 */
public final class LoginEndpoints implements ShopServer.Endpoints {

    /** One server's login state. */
    public static final class State {
        final JsonObject data = ShopServer.loadJson("login-data.json");
        public final JsonObject rules = data.getAsJsonObject("rules");
        final Map<String, Code> codes = new HashMap<>();
        final Map<String, List<String>> outbox = new HashMap<>();
        final Map<String, JsonObject> members = new HashMap<>();

        State() {
            for (JsonElement m : data.getAsJsonArray("members")) {
                JsonObject member = m.getAsJsonObject();
                members.put(key(member), member);
            }
        }

        /** The messages (SMS texts and call scripts) the gateway sent to +countryCode phone. */
        public List<String> sentMessages(String countryCode, String phone) {
            return outbox.getOrDefault(countryCode + phone, List.of());
        }

        public JsonObject member(String countryCode, String phone) {
            return members.get(countryCode + phone);
        }
    }

    static final class Code {
        String value;
        long expiresAt;
        int smsCount;
        int dialCount;
    }

    private static final Map<ShopServer, State> STATES = new WeakHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    public static synchronized State state(ShopServer server) {
        return STATES.get(server);
    }

    @Override
    public void register(ShopServer server) {
        State state = new State();
        synchronized (LoginEndpoints.class) {
            STATES.put(server, state);
        }
        server.route("GET", "/api/shops/{}/countryprofiles", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement id : shop(state, r.path(0)).getAsJsonArray("countryIds")) {
                for (JsonElement c : state.data.getAsJsonArray("countries")) {
                    if (c.getAsJsonObject().get("id").getAsInt() == id.getAsInt()) {
                        list.add(c);
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("countryProfileList", list);
            return answer;
        });
        server.route("GET", "/api/shops/{}/registersetting", r -> {
            JsonObject answer = new JsonObject();
            answer.add("registrationSettingEntity", shop(state, r.path(0)).get("registrationSettingEntity"));
            return answer;
        });
        server.route("POST", "/api/login/code/send", r -> {
            JsonObject body = r.json();
            if (string(body, "recaptchaToken").isEmpty()) {
                throw new ShopServer.ApiError(403, "reCAPTCHA token missing");
            }
            Code code = new Code();
            code.smsCount = 1;
            state.codes.put(key(body), code);
            issue(state, body, code, "sms");
            JsonObject answer = answer("Success", null);
            answer.addProperty("isMember", state.members.containsKey(key(body)));
            return answer;
        });
        server.route("POST", "/api/login/code/resend", r -> {
            JsonObject body = r.json();
            Code code = state.codes.get(key(body));
            if (code == null) {
                return answer("Expired", "The verification code has expired. Please start again.");
            }
            boolean dial = "dial".equals(string(body, "channel"));
            int count = dial ? code.dialCount : code.smsCount;
            if (count >= state.rules.get(dial ? "dialLimit" : "smsLimit").getAsInt()) {
                return answer("OverTimes", "Too many codes sent to this phone.");
            }
            if (dial) {
                code.dialCount++;
            } else {
                code.smsCount++;
            }
            issue(state, body, code, dial ? "dial" : "sms");
            return answer("Success", null);
        });
        server.route("POST", "/api/login/code/verify", r -> verify(state, r.json()));
    }

    private static JsonObject verify(State state, JsonObject body) {
        String key = key(body);
        Code code = state.codes.get(key);
        String given = string(body, "code");
        if (given.length() != state.rules.get("codeLength").getAsInt()) {
            return answer("Invalid", "Please enter the " + state.rules.get("codeLength").getAsInt() + "-digit code.");
        }
        if (code == null || System.currentTimeMillis() > code.expiresAt) {
            state.codes.remove(key);
            return answer("Expired", "The verification code has expired. Please start again.");
        }
        if (!code.value.equals(given)) {
            return answer("WrongCode", "Wrong verification code.");
        }
        state.codes.remove(key);
        String smsType = string(body, "smsType");
        JsonObject member = state.members.get(key);
        JsonObject answer = answer("Success", null);
        if ("MemberPassword".equals(smsType)) {
            return answer;
        }
        if (member == null && "LoginMember".equals(smsType)) {
            return answer("NotMember", "This phone is not a member yet. Please register.");
        }
        boolean isNew = member == null;
        if (isNew) {
            member = new JsonObject();
            member.addProperty("countryCode", string(body, "countryCode"));
            member.addProperty("phone", string(body, "phone"));
            member.addProperty("memberCode", String.format("M%04d", state.members.size() + 1));
            for (String optIn : new String[] {"emailOptIn", "smsOptIn", "pushOptIn"}) {
                member.addProperty(optIn, body.has(optIn) && body.get(optIn).getAsBoolean());
            }
            member.addProperty("refereeCode", string(body, "refereeCode"));
            state.members.put(key, member);
            answer.addProperty("refCode", string(body, "refereeCode").isEmpty() ? null : string(body, "refereeCode"));
            answer.addProperty("couponBinding", bindLineCoupons(state, key, member));
        }
        answer.addProperty("isNewMember", isNew);
        answer.addProperty("memberCode", member.get("memberCode").getAsString());
        return answer;
    }

    /** Moves the e-coupons waiting for this phone (from LINE) to the new member; null when none wait. */
    private static String bindLineCoupons(State state, String key, JsonObject member) {
        for (JsonElement e : state.data.getAsJsonArray("lineCoupons")) {
            JsonObject entry = e.getAsJsonObject();
            if (key(entry).equals(key)) {
                JsonArray bound = new JsonArray();
                boolean anyExpired = false;
                for (JsonElement c : entry.getAsJsonArray("coupons")) {
                    if (c.getAsJsonObject().get("expired").getAsBoolean()) {
                        anyExpired = true;
                    } else {
                        bound.add(c.getAsJsonObject().get("code"));
                    }
                }
                member.add("coupons", bound);
                return bound.size() > 0 ? "Success" : anyExpired ? "Error" : "Empty";
            }
        }
        return null;
    }

    private static void issue(State state, JsonObject body, Code code, String channel) {
        int length = state.rules.get("codeLength").getAsInt();
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < length; i++) {
            value.append(RANDOM.nextInt(10));
        }
        code.value = value.toString();
        code.expiresAt = System.currentTimeMillis() + state.rules.get("codeTtlSeconds").getAsLong() * 1000;
        String text = "sms".equals(channel)
            ? "Your TorlaNix verification code is " + code.value + ". It expires in "
                + state.rules.get("codeTtlSeconds").getAsLong() / 60 + " minutes."
            : "Voice call: your code is " + String.join(" ", code.value.split(""));
        state.outbox.computeIfAbsent(key(body), k -> new ArrayList<>()).add(text);
    }

    private static JsonObject shop(State state, String shopId) {
        JsonObject shop = state.data.getAsJsonObject("shops").getAsJsonObject(shopId);
        if (shop == null) {
            throw new IllegalArgumentException("no shop " + shopId);
        }
        return shop;
    }

    private static JsonObject answer(String returnCode, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("returnCode", returnCode);
        answer.addProperty("message", message);
        return answer;
    }

    private static String key(JsonObject o) {
        return string(o, "countryCode") + string(o, "phone");
    }

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}
