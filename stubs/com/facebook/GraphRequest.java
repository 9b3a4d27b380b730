// Stand-in for the Facebook SDK's GraphRequest (sign-in service): "me/friends" answers the friends a test's own call gave the signed-in token, and no one otherwise.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {

    private static final Map<String, JSONArray> friends = new HashMap<String, JSONArray>();

    private final AccessToken accessToken;
    private final String graphPath;

    public GraphRequest(AccessToken accessToken, String graphPath) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
    }

    /**
     * For tests: the friends ({"id","name"} each) of the user that the token signs in.
     */
    public static void putFriends(AccessToken accessToken, JSONArray userFriends) {
        friends.put(accessToken.getToken(), userFriends);
    }

    public GraphResponse executeAndWait() {
        final JSONObject json = new JSONObject();
        try {
            JSONArray data = new JSONArray();
            if (accessToken != null && accessToken == AccessToken.getCurrentAccessToken()
                    && "me/friends".equals(graphPath) && friends.containsKey(accessToken.getToken())) {
                data = friends.get(accessToken.getToken());
            }
            json.put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new GraphResponse(json);
    }
}
