// Stand-in for the app server (version, push token), the store and member server and the two public
// postal-code lookups (geo API, zip API), which can't be reached from here. State is kept in
// memory, seeded from stubs/data: app_server.json, stores.json, postal_codes.json.
package com.alrinor.komeriapl.stubserver;

import com.alrinor.komeriapl.stubserver.StandInServer.Reply;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ShopStandIn {

    private static final double EARTH_RADIUS_KM = 6371.0088;

    private final List<JsonObject> mStores = new ArrayList<>();
    private final Map<String, JsonObject> mPostalCodes = new HashMap<>();
    private final Map<String, String> mVersions = new HashMap<>();
    /** Member number (the web shop's V1_COMM_011 cookie, or a COMAPPNO issued here) -> store code. */
    private final Map<String, String> mMemberStores = new HashMap<>();
    /** Push tokens received by registerId. */
    private final Set<String> mTokens = new LinkedHashSet<>();
    private long mNextAppMemberNo = 9000000001L;
    /** The store of the latest member registration: the session's store. */
    private String mSessionStore;

    ShopStandIn() {
        JsonObject app = StandInServer.readData("app_server.json");
        for (Map.Entry<String, JsonElement> e : app.getAsJsonObject("versions").entrySet()) {
            mVersions.put(e.getKey(), e.getValue().getAsString());
        }
        for (Map.Entry<String, JsonElement> e : app.getAsJsonObject("members").entrySet()) {
            mMemberStores.put(e.getKey(), e.getValue().getAsString());
        }
        for (JsonElement store : StandInServer.readData("stores.json").getAsJsonArray("stores")) {
            mStores.add(store.getAsJsonObject());
        }
        JsonObject codes = StandInServer.readData("postal_codes.json").getAsJsonObject("postal_codes");
        for (Map.Entry<String, JsonElement> e : codes.entrySet()) {
            mPostalCodes.put(e.getKey(), e.getValue().getAsJsonObject());
        }
    }

    /** POST registerId (form field id): records the push token; Version with resStat "00". */
    Reply registerId(String token) {
        if (token == null || token.isEmpty()) {
            return ok(Map.of("resStat", "01"));
        }
        mTokens.add(token);
        return ok(Map.of("resStat", "00"));
    }

    List<String> pushTokens() {
        return new ArrayList<>(mTokens);
    }

    /** GET getVersion?os= : the latest version for the os code ("01" Android). */
    Reply getVersion(String os) {
        String version = mVersions.get(os);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("resStat", version == null ? "01" : "00");
        body.put("appVer", version);
        return ok(body);
    }

    void setVersion(String os, String version) {
        mVersions.put(os, version);
    }

    /** GET getMyStore?memno= : the member's store code, "" for an unknown member. */
    Reply getMyStore(String memno) {
        return ok(Map.of("MYSTORECD", memno == null ? "" : mMemberStores.getOrDefault(memno, "")));
    }

    /** GET getSessionStore: resStat "0" while no member has registered, else "1" and the store. */
    Reply getSessionStore() {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("resStat", mSessionStore == null ? "0" : "1");
        body.put("resMystore", mSessionStore == null ? "" : mSessionStore);
        return ok(body);
    }

    /**
     * GET getStores?lat=&lon=&dist=&cnt= : the stores within dist km (haversine), nearest first,
     * at most cnt, with RES_STAT "00" (an empty list when none is near). The app computes and shows
     * each distance itself from LATITUDE/LONGITUDE. Unreadable numbers give RES_STAT "90".
     */
    Reply getStores(String lat, String lon, String dist, String cnt) {
        double latitude, longitude, maxKm;
        int max;
        try {
            latitude = Double.parseDouble(lat);
            longitude = Double.parseDouble(lon);
            maxKm = Double.parseDouble(dist);
            max = Integer.parseInt(cnt);
        } catch (RuntimeException e) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("RES_STAT", "90");
            body.put("STOCK_INFO", null);
            return ok(body);
        }
        List<JsonObject> near = new ArrayList<>();
        Map<JsonObject, Double> distances = new HashMap<>();
        for (JsonObject store : mStores) {
            double km = haversineKm(latitude, longitude,
                    store.get("LATITUDE").getAsDouble(), store.get("LONGITUDE").getAsDouble());
            if (km <= maxKm) {
                near.add(store);
                distances.put(store, km);
            }
        }
        near.sort(Comparator.comparing(distances::get));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("RES_STAT", "00");
        body.put("STOCK_INFO", near.subList(0, Math.min(Math.max(max, 0), near.size())));
        return ok(body);
    }

    /**
     * GET getAppMemberRegistration[Update]?regid=&ostype=&storecd= : issues a new COMAPPNO for the
     * store and makes that store the session's. An unknown store gives HTTP 400.
     */
    Reply registerMember(String regId, String storeCd) {
        boolean known = mStores.stream().anyMatch(s -> s.get("STORE_CD").getAsString().equals(storeCd));
        if (!known) {
            return new Reply(400, Map.of("error", "unknown store " + storeCd));
        }
        String appNo = String.valueOf(mNextAppMemberNo++);
        mMemberStores.put(appNo, storeCd);
        mSessionStore = storeCd;
        return ok(Map.of("COMAPPNO", appNo));
    }

    /** Geo API GET json?method=searchByPostal&postal= ; no match -> {"response":{"error":...}}. */
    Reply geoLookup(String method, String postal) {
        String code = postal == null ? "" : postal.replace("-", "");
        JsonObject entry = mPostalCodes.get(code);
        Map<String, Object> response = new LinkedHashMap<>();
        if (!"searchByPostal".equals(method)) {
            response.put("error", "Wrong method.");
        } else if (entry == null) {
            response.put("error", "Cities of postal code '" + postal + "' do not exist.");
        } else {
            Map<String, Object> location = new LinkedHashMap<>();
            location.put("city", StandInServer.str(entry, "city"));
            location.put("city_kana", hiragana(StandInServer.str(entry, "city_kana")));
            location.put("town", StandInServer.str(entry, "town"));
            location.put("town_kana", hiragana(StandInServer.str(entry, "town_kana")));
            location.put("x", StandInServer.str(entry, "x"));
            location.put("y", StandInServer.str(entry, "y"));
            location.put("prefecture", StandInServer.str(entry, "prefecture"));
            location.put("postal", code);
            response.put("location", List.of(location));
        }
        return ok(Map.of("response", response));
    }

    /** Zip API GET api/search?zipcode= ; no match -> {"message":null,"results":null,"status":200}. */
    Reply zipLookup(String zipcode) {
        String code = zipcode == null ? "" : zipcode.replace("-", "");
        JsonObject entry = mPostalCodes.get(code);
        List<Object> results = null;
        if (entry != null) {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("address1", StandInServer.str(entry, "prefecture"));
            result.put("address2", StandInServer.str(entry, "city"));
            result.put("address3", StandInServer.str(entry, "town"));
            result.put("kana1", StandInServer.str(entry, "prefecture_kana"));
            result.put("kana2", StandInServer.str(entry, "city_kana"));
            result.put("kana3", StandInServer.str(entry, "town_kana"));
            result.put("prefcode", StandInServer.str(entry, "prefcode"));
            result.put("zipcode", code);
            results = List.of(result);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("message", null);
        body.put("results", results);
        body.put("status", 200);
        return ok(body);
    }

    private static Reply ok(Object body) {
        return new Reply(200, body);
    }

    private static double haversineKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }

    /** The geo API gives kana in hiragana; the data file holds katakana. */
    private static String hiragana(String katakana) {
        StringBuilder out = new StringBuilder();
        for (char c : katakana.toCharArray()) {
            out.append(c >= '\u30a1' && c <= '\u30f6' ? (char) (c - 0x60) : c);
        }
        return out.toString();
    }
}
