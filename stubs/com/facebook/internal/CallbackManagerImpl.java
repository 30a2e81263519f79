/* Stand-in for the Facebook SDK's CallbackManagerImpl: one callback per request code, fed by onActivityResult. */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {
    private static final int REQUEST_CODE_BASE = 0xface;
    public static final int REQUEST_CODE_LOGIN = REQUEST_CODE_BASE;
    public static final int REQUEST_CODE_SHARE = REQUEST_CODE_BASE + 1;
    public static final int REQUEST_CODE_GAMING_FRIEND_FINDER = REQUEST_CODE_BASE + 9;

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    /** A later registration for the same request code replaces the earlier one. */
    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
