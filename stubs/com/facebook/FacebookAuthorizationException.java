/* Stand-in for the Facebook SDK's FacebookAuthorizationException: a login the person did not authorize. */
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
