/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging. There is no messaging server here: the token of this
 * install is made the first time it is asked for (two random UUIDs in hex), kept for the process, and handed back in
 * a completed task.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private String token;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        }
        // Always already completed; Firebase's token task completes later and can fail.
        return Tasks.forResult(token);
    }
}
