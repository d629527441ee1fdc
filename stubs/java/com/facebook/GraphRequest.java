// Stand-in for the Facebook SDK's GraphRequest, for the /me request: it answers the requested
// fields (id, name, email; "fields" parameter, default id,name) of the user the access token was
// issued to by LoginManager.signIn, and a Graph error for a missing or unknown token. The
// callback runs on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.SignedInUsers;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", callback);
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public String getGraphPath() {
        return graphPath;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    public GraphResponse executeAndWait() {
        if (accessToken == null) {
            return new GraphResponse(this, null, new FacebookRequestError(2500, "OAuthException",
                    "An active access token must be used to query information about the current user."));
        }
        SignedInUsers.User user = SignedInUsers.get(accessToken.getToken());
        if (user == null) {
            return new GraphResponse(this, null, new FacebookRequestError(190, "OAuthException",
                    "Invalid OAuth access token."));
        }
        String fields = parameters.getString("fields");
        JSONObject me = new JSONObject();
        try {
            for (String field : (fields == null ? "id,name" : fields).split(",")) {
                switch (field.trim()) {
                    case "id": me.put("id", user.id); break;
                    case "name": me.put("name", user.name); break;
                    case "email": if (user.email != null) me.put("email", user.email); break;
                    // Unknown field names are silently skipped here, while the Graph API answers a
                    // nonexistent field with an error.
                    default: break;
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(this, null, new FacebookRequestError(-1, "ClientException", e.getMessage()));
        }
        return new GraphResponse(this, me, null);
    }

    public void executeAsync() {
        // The request itself runs on the main thread in this stub and nothing is returned, while
        // the SDK runs it on a background executor and returns a GraphRequestAsyncTask.
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = executeAndWait();
            if (callback != null) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }
}
