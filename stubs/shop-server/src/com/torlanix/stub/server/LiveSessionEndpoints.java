package com.torlanix.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;

/**
 * Live sessions (live-sessions.json): a session's detail, with its status computed from its times
 * and, while it is live, its playback URL and a playback token that expires.
 */
final class LiveSessionEndpoints implements ShopServer.Endpoints {

    @Override
    public void register(ShopServer server) {
        JsonObject data = ShopServer.loadJson("live-sessions.json");
        server.route("GET", "/api/shops/{}/live-sessions/{}", request -> {
            for (JsonElement element : data.getAsJsonArray("liveSessions")) {
                JsonObject session = element.getAsJsonObject();
                if (session.get("shopId").getAsString().equals(request.path(0))
                        && session.get("id").getAsString().equals(request.path(1))) {
                    return detail(session, data.get("playbackTokenMinutes").getAsLong(), Instant.now());
                }
            }
            throw new ShopServer.ApiError(404, "no live session " + request.path(1));
        });
    }

    private static JsonObject detail(JsonObject session, long tokenMinutes, Instant now) {
        Instant start = Instant.parse(session.get("startTime").getAsString());
        Instant end = Instant.parse(session.get("endTime").getAsString());
        String status = now.isBefore(start) ? "Scheduled" : now.isAfter(end) ? "Ended" : "Live";
        JsonObject detail = new JsonObject();
        detail.addProperty("LiveSessionId", session.get("id").getAsString());
        detail.addProperty("Title", session.get("title").getAsString());
        detail.addProperty("Status", status);
        detail.addProperty("StartTime", start.toString());
        detail.addProperty("EndTime", end.toString());
        detail.addProperty("Platform", session.get("platform").getAsString());
        detail.addProperty("ChatRoomArn", session.get("chatRoomArn").getAsString());
        if (status.equals("Live")) {
            Instant expiresAt = now.plusSeconds(tokenMinutes * 60);
            String claims = session.get("id").getAsString() + ":" + expiresAt.getEpochSecond();
            detail.addProperty("PlaybackUrl", session.get("playbackUrl").getAsString());
            detail.addProperty("PlaybackToken",
                Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes(StandardCharsets.UTF_8)));
            detail.addProperty("PlaybackTokenExpiresAt", expiresAt.toString());
        }
        return detail;
    }
}
