// Stand-in part of the Facebook SDK: the Graph API's knowledge of users who signed in, by access
// token, so that /me requests can answer their id, name and email.
package com.facebook.internal;

import java.util.HashMap;
import java.util.Map;

public final class SignedInUsers {

    public static final class User {
        public final String id;
        public final String name;
        public final String email;

        User(String id, String name, String email) {
            this.id = id;
            this.name = name;
            this.email = email;
        }
    }

    private static final Map<String, User> BY_TOKEN = new HashMap<>();

    private SignedInUsers() {
    }

    public static synchronized void put(String accessToken, String id, String name, String email) {
        BY_TOKEN.put(accessToken, new User(id, name, email));
    }

    /** The user the token was issued to, or null for an unknown token. */
    public static synchronized User get(String accessToken) {
        return BY_TOKEN.get(accessToken);
    }
}
