/*
 * Stand-in for Play services' SignInHubActivity, the screen behind GoogleSignInClient.getSignInIntent(). It signs in
 * one fixed test person without any UI, remembers the account (GoogleSignIn.getLastSignedInAccount) and finishes with
 * RESULT_OK and the account in the result data. The id token is "google-id-token:test-person-1", which the stand-in
 * backend turns into an account.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "signin.serverClientId";
    public static final String EXTRA_REQUEST_EMAIL = "signin.requestEmail";
    public static final String EXTRA_ACCOUNT_ID = "signin.account.id";
    public static final String EXTRA_ID_TOKEN = "signin.account.idToken";
    public static final String EXTRA_EMAIL = "signin.account.email";

    /** the fixed test person */
    public static final String TEST_PERSON_ID = "test-person-1";
    public static final String TEST_PERSON_EMAIL = TEST_PERSON_ID + "@example.com";
    public static final String TEST_PERSON_ID_TOKEN = "google-id-token:" + TEST_PERSON_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        if (request == null || !ACTION_SIGN_IN.equals(request.getAction())) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // an id token only when one was requested for a server client id, an email only when asked for
        String serverClientId = request.getStringExtra(EXTRA_SERVER_CLIENT_ID);
        String idToken = serverClientId != null && !serverClientId.isEmpty() ? TEST_PERSON_ID_TOKEN : null;
        String email = request.getBooleanExtra(EXTRA_REQUEST_EMAIL, false) ? TEST_PERSON_EMAIL : null;
        Storage.save(this, TEST_PERSON_ID, idToken, email);

        Intent data = new Intent();
        data.putExtra(EXTRA_ACCOUNT_ID, TEST_PERSON_ID);
        data.putExtra(EXTRA_ID_TOKEN, idToken);
        data.putExtra(EXTRA_EMAIL, email);
        setResult(RESULT_OK, data);
        finish();
    }
}
