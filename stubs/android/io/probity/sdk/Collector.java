// Stand-in for the device-data collector io.probity.sdk.Collector, which no package registry
// serves: it gathers the device's data with the browser-id token into one JSON object.
package io.probity.sdk;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.TimeZone;

public class Collector {

    public interface Listener {
        void onSuccess(JSONObject result);

        void onFail(Exception error);
    }

    private final String token;

    public Collector(String token) {
        this.token = token;
    }

    /**
     * Answers on the calling thread: onSuccess with the collected data, or onFail when the token
     * is missing or empty.
     */
    public void post(Context context, Listener listener) {
        if (token == null || token.isEmpty()) {
            listener.onFail(new IllegalArgumentException("Collector token is empty"));
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        JSONObject data = new JSONObject();
        try {
            data.put("token", token);
            data.put("platform", "android");
            data.put("manufacturer", Build.MANUFACTURER);
            data.put("brand", Build.BRAND);
            data.put("model", Build.MODEL);
            data.put("os_version", Build.VERSION.RELEASE);
            data.put("sdk_level", Build.VERSION.SDK_INT);
            data.put("locale", Locale.getDefault().toString());
            data.put("timezone", TimeZone.getDefault().getID());
            data.put("screen_width", metrics.widthPixels);
            data.put("screen_height", metrics.heightPixels);
            data.put("screen_density", metrics.densityDpi);
        } catch (JSONException e) {
            listener.onFail(e);
            return;
        }
        listener.onSuccess(data);
    }
}
