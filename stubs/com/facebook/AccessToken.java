/* Stand-in for the Facebook SDK's AccessToken: a token string, its person, permissions and graph domain. */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static volatile AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final String graphDomain;

    public AccessToken(String token, String userId, Collection<String> permissions, String graphDomain) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        this.graphDomain = graphDomain;
    }

    /** the token of the last successful login, null when nobody is logged in */
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Kept only in memory, unlike the SDK, which stores the current token across app restarts.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    /** "gaming" for a login that asked for gaming_profile, else "facebook" */
    public String getGraphDomain() {
        return graphDomain;
    }

    @Override
    public String toString() {
        return "AccessToken{userId=" + userId + ", permissions=" + permissions + ", graphDomain=" + graphDomain + "}";
    }
}
