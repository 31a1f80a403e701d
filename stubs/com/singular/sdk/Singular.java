// Stand-in for the Singular attribution SDK (not the real SDK): records every report it is sent in
// `calls` so tests can read them back; clear() empties it.
package com.singular.sdk;

import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class Singular {
    /** One report: method name, event name (or ad network), currency, amount and the object sent. */
    public record Call(String method, String name, String currency, double amount, Object payload) {
    }

    public static final List<Call> calls = new CopyOnWriteArrayList<>();

    private Singular() {
    }

    public static void adRevenue(SingularAdData data) {
        record(new Call("adRevenue", data.getNetwork(), data.getCurrency(), data.getRevenue(), data));
    }

    public static void eventJSON(String name, JSONObject args) {
        record(new Call("eventJSON", name, null, 0, args));
    }

    public static void revenue(String currency, double amount, Purchase purchase) {
        record(new Call("revenue", null, currency, amount, purchase));
    }

    public static void customRevenue(String eventName, String currency, double amount, Purchase purchase) {
        record(new Call("customRevenue", eventName, currency, amount, purchase));
    }

    public static void clear() {
        calls.clear();
    }

    /**
     * Only recorded and logged, unlike Singular, which sends each report to its servers.
     */
    private static void record(Call call) {
        calls.add(call);
        Log.d("Singular", call.toString());
    }
}
