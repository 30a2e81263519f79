package com.valrovan.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalrazo.sdk.SdkHelper;
import com.valrovan.activity.BaseWebViewActivity;
import com.valrovan.official.activity.BaseActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.view.OverseaWebViewDialog;
import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.backend.Accounts;
import standin.backend.FusionRoutes;
import standin.backend.OfficialRoutes;
import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real bitmaps for the crop
public class InvokeActionsTest {

    /** Starts the game and logs in as a guest through the official UserManager, as the login screen does. */
    public static Activity startAndLogIn() throws Exception {
        Activity game = Game.startInitialized();
        SdkHelper.onInitSDK();
        SdkHelper.login();
        // A condition that is already true with a zero timeout runs the main looper exactly once
        // and returns, so work posted by login() is done before the guest login starts.
        Game.idleUntil(() -> true, 0);
        UserManager.getInstance(game).doGuestLogin(game, new IResponse<UserBean>() {
            public void onStart() {
            }

            // An error fails the test on whichever thread delivers it.
            public void onError(ValroVanException e) {
                throw new AssertionError(e.getMessage());
            }

            public void onComplete(UserBean user) {
                BaseActivity.checkCert(user);
            }
        });
        // The login counts as done only once Lua has been told sdk_login_ok; awaitLua waits up to
        // ten seconds for it.
        Game.awaitLua("sdk_login_ok");
        return game;
    }

    @Before
    public void askForTheMobileCheck() {
        FusionRoutes.INIT_FLAGS.put("is_vertify", "1");
    }

    /**
     * The flags text is spliced right after the opening brace, so it must be empty or end with a
     * comma. For example, role("\"isLvUp\":true,") gives {"isLvUp":true,"gameRoleID":"r7",...}.
     */
    private static String role(String flags) {
        return "{" + flags + "\"gameRoleID\":\"r7\",\"gameRoleName\":\"Hero\",\"gameRoleLevelStr\":\"12\",\"gameRoleGender\":\"m\","
                + "\"serverIDStr\":\"s1\",\"serverName\":\"One\",\"gameRoleBalanceStr\":\"50\",\"partyName\":\"P\",\"vipLevelStr\":\"3\","
                + "\"sdkUserId\":\"u1\",\"roleCreateTimeStr\":\"1700000000\",\"Ext\":\"x\"}";
    }

    @Test
    public void roleEventsReachBothReportsAndAMissingFlagSendsNothing() throws Exception {
        startAndLogIn();
        FusionRoutes.ROLE_REPORTS.clear();
        OfficialRoutes.ROLE_REPORTS.clear();
        // Of the five calls, only the first three may produce reports. The fourth lacks isCreate
        // and the fifth has every flag false.
        SdkHelper.setGameRoleInfo(role("\"isCreate\":true,"), false);
        SdkHelper.setGameRoleInfo(role("\"isCreate\":false,\"isEntryTown\":true,"), false);
        SdkHelper.setGameRoleInfo(role("\"isCreate\":false,\"isEntryTown\":false,\"isLvUp\":true,"), false);
        SdkHelper.setGameRoleInfo(role("\"isLvUp\":true,"), false); // isCreate missing
        SdkHelper.setGameRoleInfo(role("\"isCreate\":false,\"isEntryTown\":false,\"isLvUp\":false,"), false);
        Game.idleUntil(() -> FusionRoutes.ROLE_REPORTS.size() >= 3 && OfficialRoutes.ROLE_REPORTS.size() >= 3, 10000);
        // After the three expected reports arrive, a short sleep and one more idle give any stray
        // fourth report time to land, so the exact-list check below would catch it.
        Thread.sleep(300);
        Game.idleUntil(() -> true, 0);
        for (List<java.util.Map<String, String>> reports : java.util.Arrays.asList(FusionRoutes.ROLE_REPORTS, OfficialRoutes.ROLE_REPORTS)) {
            List<String> types = new ArrayList<>();
            for (java.util.Map<String, String> r : reports) {
                types.add(r.get("type"));
                // The channel field is expected to carry the sdkUserId u1.
                assertEquals("r7|Hero|12|s1|u1", r.get("roleid") + "|" + r.get("rolename") + "|" + r.get("level") + "|" + r.get("server_id") + "|" + r.get("channel"));
            }
            // Sorting makes the check independent of arrival order. The list must be exactly types
            // 1, 2 and 3, one of each, for every backend.
            java.util.Collections.sort(types);
            assertEquals("[1, 2, 3]", types.toString());
        }
    }

    @Test
    public void compatActionsRunOnThePlatformAndItsCallbackReachesLua() throws Exception {
        Activity game = startAndLogIn();
        ValroVanContext.floatUrl = "";
        SdkHelper.CompatListener("gotoBindEmail", "{}");
        Game.idleUntil(() -> true, 0);
        // With an empty floatUrl no page dialog may open. instanceof is also false when no dialog
        // has been shown at all.
        assertFalse(ShadowDialog.getLatestDialog() instanceof OverseaWebViewDialog);

        ValroVanContext.floatUrl = "http://127.0.0.1:18380/official/page/float";
        SdkHelper.CompatListener("gotoBindEmail", "{}");
        Game.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof OverseaWebViewDialog, 5000);
        Dialog page = ShadowDialog.getLatestDialog();
        // The view id is looked up by resource name at run time, because the dialog's layout comes
        // from the SDK's resources.
        WebView web = page.findViewById(game.getResources().getIdentifier("ln_ovs_webview", "id", game.getPackageName()));
        assertEquals(ValroVanContext.floatUrl, shadowOf(web).getLastLoadedUrl());
        page.dismiss();

        // Nothing is checked for these two actions beyond their not throwing.
        SdkHelper.CompatListener("jsBindCallback", null);
        SdkHelper.CompatListener("openAiHelp", null);
        ValroVanSdk.getInstance(game).scan(game, "onScanned"); // no scanner on this channel: the compat callback says so
        String lua = Game.awaitLua("onScanned");
        // The status JSON reaches Lua inside a quoted argument, so its quotes arrive escaped with
        // backslashes.
        assertTrue(lua, lua.contains("mid.wuqi.i") && lua.contains("valrovan_CompatListener") && lua.contains("\\\"status\\\":\\\"0\\\""));
    }

    @Test
    public void doCropMakesASmallSquareIcon() throws Exception {
        Activity game = startAndLogIn();
        File picture = new File(game.getCacheDir(), "photo.png");
        // A 400 by 300 photo, so the 100 by 100 result shows that the crop both squared and shrank
        // it.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SdkHelper.CompatListener("doCrop", new org.json.JSONObject().put("cropUriStr", Uri.fromFile(picture).toString()).toString());
        ShadowActivity.IntentForResult crop;
        do { // passes over the login screen
            crop = shadowOf(game).getNextStartedActivityForResult();
        } while (crop.requestCode != UCrop.REQUEST_CROP);
        // setup() runs UCropActivity with the SDK's crop intent, and the activity sets its result
        // during that run.
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        Intent result = shadowOf(cropper).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The crop result is handed back to the game activity, as the framework would do after the
        // crop finishes.
        shadowOf(game).receiveResult(crop.intent, Activity.RESULT_OK, result);

        // The crop output is the file icon.jpg in the app's external files folder.
        File icon = new File(game.getExternalFilesDir(null), "icon.jpg");
        assertEquals(Uri.fromFile(icon), result.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI));
        Bitmap made = BitmapFactory.decodeFile(icon.getPath());
        assertEquals(100, made.getWidth());
        assertEquals(100, made.getHeight());
    }

    @Test
    public void channelPushWebBindAndMobileCheck() throws Exception {
        Activity game = startAndLogIn();
        assertEquals("valrovan", SdkHelper.Instance());
        String push = SdkHelper.PushId();
        // The push id is 64 characters long and must be the same on a second call.
        assertEquals(64, push.length());
        assertEquals(push, SdkHelper.PushId());

        SdkHelper.Web("http://127.0.0.1:18380/official/page/protocol");
        Game.idleUntil(() -> true, 0);
        Intent open = shadowOf(game).getNextStartedActivity();
        // Other started activities, such as the login screen, are skipped until the web page
        // activity appears.
        while (!BaseWebViewActivity.class.getName().equals(open.getComponent().getClassName())) {
            open = shadowOf(game).getNextStartedActivity();
        }
        BaseWebViewActivity web = Robolectric.buildActivity(BaseWebViewActivity.class, open).setup().get();
        WebView view = web.findViewById(web.getResources().getIdentifier("lnsdk_webview_webview", "id", web.getPackageName()));
        assertEquals("http://127.0.0.1:18380/official/page/protocol", shadowOf(view).getLastLoadedUrl());
        // The client handles the new URL itself and returns true, and it loads the URL into the
        // same view.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1:18380/official/page/terms")); // loaded once
        assertEquals("http://127.0.0.1:18380/official/page/terms", shadowOf(view).getLastLoadedUrl());
        // The JavaScript bridge object is the activity itself.
        BaseWebViewActivity js = (BaseWebViewActivity) shadowOf(view).getJavascriptInterface("valrovanJS");
        js.setTitle("Agreement");
        js.showToast("Saved");
        js.clearHistory();
        js.exit();
        Game.idleUntil(() -> true, 0);
        TextView title = web.findViewById(web.getResources().getIdentifier("lnsdk_webview_title_txt", "id", web.getPackageName()));
        assertEquals("Agreement", title.getText().toString());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // exit() has not finished the activity, even after idling. Only close() below does, and it
        // may do so asynchronously, hence the wait.
        assertFalse(web.isFinishing());
        js.close();
        Game.idleUntil(web::isFinishing, 2000);

        ValroVanContext.floatUrl = "http://127.0.0.1:18380/official/page/float";
        // Binding a phone opens the same web page dialog, built from floatUrl.
        ValroVanSdk.getInstance(game).valroVanBindPhone(game);
        Game.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof OverseaWebViewDialog, 5000);

        // A one-element array lets the anonymous listener hand its result back to the test.
        final String[] heard = new String[1];
        CallbackHandler.OnVerifiMobileListener listener = new CallbackHandler.OnVerifiMobileListener() {
            public void onSuccess() {
                heard[0] = "ok";
            }

            public void onFailure(int code, String error) {
                heard[0] = code + " " + error;
            }
        };
        ValroVanSdk.getInstance(game).valroVanVerifiMobile(game, listener);
        Game.idleUntil(() -> heard[0] != null, 10000);
        assertEquals(FusionRoutes.NO_MOBILE + " no mobile bound", heard[0]);
        Accounts.setPhone(Accounts.byLoginToken(ValroVanContext.currentUser.getLogin_token()), "13800000000");
        heard[0] = null;
        ValroVanSdk.getInstance(game).valroVanVerifiMobile(game, listener);
        Game.idleUntil(() -> heard[0] != null, 10000);
        assertEquals("ok", heard[0]);
    }
}
