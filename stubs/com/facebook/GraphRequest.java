// Stand-in for the Facebook SDK's GraphRequest (no Graph API here): a "me" request answers, on the main thread,
// with the fields asked for that the current profile knows (id, name) for the token's user; otherwise with no
// object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {
    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final String fields = parameters.getString("fields", "id,name");
        Log.d("GraphRequest", "me fields=" + fields);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me(Arrays.asList(fields.split(","))), new GraphResponse());
            }
        });
    }

    private JSONObject me(List<String> fields) {
        Profile profile = Profile.getCurrentProfile();
        // No Graph API call is made: a missing token, no profile or another user's profile gives a
        // null object, with a GraphResponse reporting no error, unlike the SDK's.
        if (token == null || profile == null || !profile.getId().equals(token.getUserId())) {
            return null;
        }
        try {
            JSONObject object = new JSONObject();
            if (fields.contains("id")) {
                object.put("id", profile.getId());
            }
            if (fields.contains("name")) {
                object.put("name", profile.getName());
            }
            return object;
        } catch (JSONException e) {
            return null;
        }
    }
}
