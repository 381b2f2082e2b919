// Stand-in for the Facebook SDK (a sign-in service, not served here): the "me" request answered from the token's account.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {
    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    /**
     * The parameters, such as the fields asked for, are kept but never read: this stub always
     * answers the same six keys, whereas the Graph API returns the fields requested.
     */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers id, name, first_name, last_name, email and verified on the main loop. */
    public GraphRequestAsyncTask executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = new JSONObject();
            try {
                String name = token.name == null ? "" : token.name;
                int space = name.lastIndexOf(' ');
                me.put("id", token.userId).put("name", name).put("email", token.email)
                        .put("first_name", space < 0 ? name : name.substring(0, space))
                        .put("last_name", space < 0 ? "" : name.substring(space + 1)).put("verified", true);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            callback.onCompleted(me, new GraphResponse(me));
        });
        return new GraphRequestAsyncTask();
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
