package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jalrazo.PermissionMgr;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's main activity: the engine runs the game, this asks for the permissions first.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionMgr.init(this, new PermissionMgr.Notifier() {
            @Override
            public void onSuccess() {
                Log.d(PermissionMgr.Tag, "permissions granted");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionMgr.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PermissionMgr.onActivityResult(requestCode, resultCode, data);
    }
}
