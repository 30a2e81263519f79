/*
 * Stand-in for the Facebook SDK's FacebookActivity, the screen that login, share and friend-finder requests are
 * started in (for result). It answers at once, without UI, for one fixed test person, and the result goes back through
 * the host activity's onActivityResult to CallbackManager.onActivityResult:
 *  - login: RESULT_OK with the access token "facebook-access-token:test-person-1" (graph domain "gaming" when
 *    gaming_profile was asked for), which the stand-in backend turns into an account;
 *  - share: RESULT_OK (an error when no link was given);
 *  - friend finder: RESULT_OK when a gaming-domain token is current, else an error.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class FacebookActivity extends Activity {
    public static final String EXTRA_ACTION = "com.facebook.action";
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_SHARE = "share";
    public static final String ACTION_FRIEND_FINDER = "friend_finder";
    public static final String EXTRA_PERMISSIONS = "com.facebook.permissions";
    public static final String EXTRA_LINK = "com.facebook.link";

    public static final String RESULT_ACCESS_TOKEN = "com.facebook.result.accessToken";
    public static final String RESULT_USER_ID = "com.facebook.result.userId";
    public static final String RESULT_GRAPH_DOMAIN = "com.facebook.result.graphDomain";
    public static final String RESULT_PERMISSIONS = "com.facebook.result.permissions";
    public static final String RESULT_ERROR = "com.facebook.result.error";

    /** the fixed test person */
    public static final String TEST_PERSON_ID = "test-person-1";
    public static final String TEST_PERSON_ACCESS_TOKEN = "facebook-access-token:" + TEST_PERSON_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String action = request == null ? null : request.getStringExtra(EXTRA_ACTION);
        Intent data = new Intent();
        if (ACTION_LOGIN.equals(action)) {
            ArrayList<String> permissions = request.getStringArrayListExtra(EXTRA_PERMISSIONS);
            if (permissions == null) {
                permissions = new ArrayList<>();
            }
            data.putExtra(RESULT_ACCESS_TOKEN, TEST_PERSON_ACCESS_TOKEN);
            data.putExtra(RESULT_USER_ID, TEST_PERSON_ID);
            data.putExtra(RESULT_GRAPH_DOMAIN, permissions.contains("gaming_profile") ? "gaming" : "facebook");
            data.putStringArrayListExtra(RESULT_PERMISSIONS, permissions);
        } else if (ACTION_SHARE.equals(action)) {
            if (request.getStringExtra(EXTRA_LINK) == null) {
                data.putExtra(RESULT_ERROR, "nothing to share");
            }
        } else if (ACTION_FRIEND_FINDER.equals(action)) {
            AccessToken token = AccessToken.getCurrentAccessToken();
            if (token == null || !"gaming".equals(token.getGraphDomain())) {
                data.putExtra(RESULT_ERROR, "the friend finder needs a gaming login");
            }
        } else {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
