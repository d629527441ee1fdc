// Stand-in for the Facebook SDK's AccessToken: the token of a signed-in user, and the current one.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions) {
        if (accessToken == null || accessToken.isEmpty() || userId == null || userId.isEmpty()) {
            throw new IllegalArgumentException("accessToken and userId must be non-empty");
        }
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(
                permissions == null ? new LinkedHashSet<>() : new LinkedHashSet<>(permissions));
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        // Only sets a static field here, while the SDK also caches the token in shared preferences
        // and broadcasts the change.
        current = accessToken;
    }

    public static synchronized boolean isCurrentAccessTokenActive() {
        // Any non-null token counts as active in this stub, while the SDK also requires that it
        // has not expired.
        return current != null;
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + " permissions:" + permissions + "}";
    }
}
