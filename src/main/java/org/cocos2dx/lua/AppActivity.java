/*
 * Runs the game on the engine's Cocos2dxActivity. In onCreate it starts the permission check and
 * then the SDK. After that it hands each lifecycle, permission and activity-result callback to
 * SdkHelper, always after the engine's own handling.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.jalrazo.PermissionMgr;
import com.jalrazo.sdk.SdkHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's main activity: the engine runs the game; this asks for the permissions and starts the SDK,
 * whose lifecycle calls it forwards.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each override calls super first, so the engine has handled the event before
        // PermissionMgr or the SDK sees it.
        super.onCreate(savedInstanceState);
        // PermissionMgr is set up before SdkHelper.onCreate. Its notifier only logs "permissions
        // granted" under PermissionMgr.Tag, and StartAndBridgeTest counts that exact line to see
        // that a grant got through.
        PermissionMgr.init(this, new PermissionMgr.Notifier() {
            @Override
            public void onSuccess() {
                Log.d(PermissionMgr.Tag, "permissions granted");
            }
        });
        SdkHelper.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkHelper.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkHelper.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkHelper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkHelper.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkHelper.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SdkHelper.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SdkHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionMgr gets the permission answer before the SDK does; a grant delivered here is
        // what fires its notifier.
        PermissionMgr.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SdkHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PermissionMgr also gets activity results: on return from the app-details settings screen
        // it checks the permission again, whatever the result code (the test sends
        // RESULT_CANCELED).
        PermissionMgr.onActivityResult(requestCode, resultCode, data);
        SdkHelper.onActivityResult(requestCode, resultCode, data);
    }
}
