/*
 * Checks GooglePlatform as the game reaches it through SdkHelper and the Lua compat bridge. Before
 * each test, the static config and every recording list (analytics events, Lua calls, backend
 * routes, accounts) are reset. start() starts the game. Only its first call in a class run waits
 * for the push token and keeps both the token sent to the backend and the one the messaging
 * service holds. The private helpers open the login screen from the intent that SdkHelper.login
 * launches, fill in the account form, and send a compat action and return the Lua calls it
 * produced. The tests cover app start, login events with and without repackage, role reports,
 * log-centre steps, review and value events, and the crop and bind-email actions.
 */
package com.valrovan.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.google.AfApplication;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalrazo.BaseApplication;
import com.jalrazo.sdk.SdkHelper;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.view.OverseaWebViewDialog;
import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.firebase.FirebaseManager;
import com.valrovan.sdk.firebase.MyFirebaseMessagingService;
import com.valrovan.sdk.util.AndroidUtil;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import standin.backend.Accounts;
import standin.backend.FusionRoutes;
import standin.backend.OfficialRoutes;
import testsupport.Game;

/** The channel config names GooglePlatform; the game's calls come through SdkHelper. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlatformTest {

    @Before
    public void googleChannel() {
        // Only this key chooses the platform class. repackage is cleared here, so a test that
        // needs it set must set it again.
        SdkAgent.setConfig("platform", "com.valrovan.sdk.platform.GooglePlatform");
        SdkAgent.setConfig("repackage", null);
        FusionRoutes.reset();
        OfficialRoutes.reset();
        Accounts.clear();
        // These recorders are static and outlive each test, so they are emptied so that event
        // assertions start from nothing.
        for (java.util.List<?> recorded : Arrays.asList(FirebaseAnalytics.EVENTS, FirebaseAnalytics.EVENT_PARAMS, AppsFlyerLib.EVENTS,
                AppsFlyerLib.EVENT_VALUES, AppEventsLogger.EVENTS, AppEventsLogger.EVENT_PARAMS)) {
            recorded.clear();
        }
        Cocos2dxLuaJavaBridge.CALLS.clear();
        // 0 lets the Firebase token be fetched; one test switches to 1 to make Play services
        // unavailable.
        GoogleApiAvailability.availability = 0;
    }

    /**
     * Static, so the token from the first start stays available to later tests in this class.
     */
    private static String reportedToken;
    private static String savedToken;

    /**
     * The program's start. ValroVanSdk runs the init once a process (later calls answer at once), so only the
     * first start of this class waits for the Google init's last step, the push token, and keeps what it sent.
     */
    static Activity start() throws Exception {
        Activity game = Game.startInitialized();
        // Still null only on the first start, the only one that runs a full init.
        if (reportedToken == null) {
            Game.idleUntil(() -> !FusionRoutes.PUSH_TOKENS.isEmpty(), 10000);
            reportedToken = FusionRoutes.PUSH_TOKENS.get(0);
            // The token the messaging service holds, compared with the one the backend received.
            savedToken = MyFirebaseMessagingService.getToken();
        }
        return game;
    }

    private static android.view.View view(Activity a, String name) {
        return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    /** SdkHelper.login as Lua calls it, and the login screen it opens. */
    private static Activity loginScreen(Activity game) throws Exception {
        SdkHelper.login();
        // peekNextStartedActivity leaves the intent queued, so the following
        // getNextStartedActivity still returns it.
        Game.idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null, 5000);
        Intent screen = shadowOf(game).getNextStartedActivity();
        // Builds whichever login activity class the intent names, so the helper works for any
        // login screen.
        return Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).setup().get();
    }

    /** Logs in with an account and password on the login screen, as a player does. */
    private static void accountLogin(Activity game, String name) throws Exception {
        // Registers the name and password with the backend first, so the submit can succeed.
        Accounts.create(name, "secret1", Accounts.TYPE_ACCOUNT);
        Activity login = loginScreen(game);
        ((EditText) view(login, "ln_ovs_login_account_edt")).setText(name);
        ((EditText) view(login, "ln_ovs_login_account_psw_edt")).setText("secret1");
        view(login, "ln_ovs_account_login_submit_btn").performClick();
    }

    private static String compat(String action, String params) {
        // Clears the recorded Lua calls, so the returned text holds only what this action
        // produced.
        Cocos2dxLuaJavaBridge.CALLS.clear();
        SdkHelper.CompatListener(action, params);
        // Runs the main-looper tasks already queued, without advancing the clock.
        Game.idleUntil(() -> true, 0);
        try {
            Thread.sleep(200);      // Lua is told on the GL thread
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // The Lua calls recorded since the clear, as text.
        return Game.lua().toString();
    }

    @Test
    public void startRunsAppsFlyerThenTheGoogleInitAndItsPushToken() throws Exception {
        Activity game = start();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AfApplication);
        assertTrue(BaseApplication.bApp == app);
        assertEquals("standin-af-token", AppsFlyerLib.devKey);
        // AppsFlyer gets the device's unique ID as its customer user ID, and both
        // waitForCustomerUserId and started must be set.
        assertEquals(AndroidUtil.getUniqueID(app), AppsFlyerLib.customerUserId);
        assertTrue(AppsFlyerLib.waitForCustomerUserId && AppsFlyerLib.started);

        assertTrue(FacebookSdk.debugEnabled && FacebookSdk.LOGGING_BEHAVIORS.contains(LoggingBehavior.APP_EVENTS));
        // The push token sent to the backend is the same as the one the messaging service saved.
        assertEquals(savedToken, reportedToken);
        assertTrue(GoogleApiAvailability.CHECKS.contains(game.getPackageName()));

        // without Play services no token is sent
        int sent = FusionRoutes.PUSH_TOKENS.size();
        GoogleApiAvailability.availability = 1;
        FirebaseManager.getInstance().getToken(game);
        Game.idleUntil(() -> true, 300);
        assertEquals(sent, FusionRoutes.PUSH_TOKENS.size());
    }

    @Test
    public void loginRunsTheFusionLoginAndSendsRegistrationAndLoginEvents() throws Exception {
        Activity game = start();
        // The game's init call comes before the login, as in the real game.
        SdkHelper.onInitSDK();
        accountLogin(game, "player1");
        String call = Game.awaitLua("sdk_login_ok");
        FusionRoutes.FusionUser user = FusionRoutes.USERS.get(FusionRoutes.LOGINS.get(0));
        // The Lua callback's arguments are the fusion user's union uid, its login token, and the
        // account name.
        assertTrue(call.contains("[\"" + user.unionUid + "\",\"" + user.loginToken + "\",\"player1\"]"));
        Game.idleUntil(() -> AppsFlyerLib.EVENTS.contains("login"), 5000);
        // A new account's first login gives "registration" followed by "login", in that order, on
        // each of the three analytics SDKs.
        assertEquals(Arrays.asList("registration", "login"), FirebaseAnalytics.EVENTS);
        assertEquals(Arrays.asList("registration", "login"), AppEventsLogger.EVENTS);
        assertEquals(Arrays.asList("registration", "login"), AppsFlyerLib.EVENTS);
        // The login reached Lua exactly once.
        assertEquals(1, Game.lua().size());
    }

    @Test
    public void withoutRepackageTheOfficialLoginGoesStraightToTheGame() throws Exception {
        SdkAgent.setConfig("repackage", "false");
        Activity game = start();
        SdkHelper.onInitSDK();
        accountLogin(game, "player2");
        String call = Game.awaitLua("sdk_login_ok");
        Accounts.Account account = Accounts.byName("player2");
        assertTrue(call.contains("[\"" + account.unionUid + "\",\"" + account.loginToken + "\",\"player2\"]"));
        // With repackage false, no fusion login is made and no analytics events are sent.
        assertTrue(FusionRoutes.LOGINS.isEmpty());
        assertTrue(FirebaseAnalytics.EVENTS.isEmpty());
    }

    private static String role(String flags) {
        // flags is inserted right after the opening brace, so it must end with a comma.
        return "{" + flags + "\"gameRoleID\":\"r7\",\"gameRoleName\":\"Hero\",\"gameRoleLevelStr\":\"12\",\"gameRoleGender\":\"m\","
                + "\"serverIDStr\":\"s1\",\"serverName\":\"One\",\"gameRoleBalanceStr\":\"50\",\"partyName\":\"P\",\"vipLevelStr\":\"3\","
                + "\"sdkUserId\":\"u1\",\"roleCreateTimeStr\":\"1700000000\",\"Ext\":\"x\"}";
    }

    @Test
    public void roleDataIsReportedAndACreatedRoleIsAnEvent() throws Exception {
        start();
        SdkHelper.setGameRoleInfo(role("\"isCreate\":true,"), false);
        Game.idleUntil(() -> OfficialRoutes.ROLE_REPORTS.size() == 1, 5000);
        assertEquals("r7", OfficialRoutes.ROLE_REPORTS.get(0).get("roleid"));
        // A created role is reported with type "1"; entering town is reported with type "3".
        assertEquals("1", OfficialRoutes.ROLE_REPORTS.get(0).get("type"));
        assertEquals(Arrays.asList("creat_role"), FirebaseAnalytics.EVENTS);
        assertEquals(Arrays.asList("creat_role"), AppEventsLogger.EVENTS);
        assertEquals(Arrays.asList("creat_role"), AppsFlyerLib.EVENTS);

        SdkHelper.setGameRoleInfo(role("\"isCreate\":false,\"isEntryTown\":true,"), false);
        Game.idleUntil(() -> OfficialRoutes.ROLE_REPORTS.size() == 2, 5000);
        assertEquals("3", OfficialRoutes.ROLE_REPORTS.get(1).get("type"));
        // The town report adds no analytics event, so the count stays at the single creat_role.
        assertEquals(1, FirebaseAnalytics.EVENTS.size());
    }

    @Test
    public void stepReportsGoToTheLogCentreOnlyWithAUuidAndAGameId() throws Exception {
        Activity game = start();
        Activity login = loginScreen(game);
        // Clicking Google login before any device uuid is known must send no step log.
        view(login, "ln_ovs_google_layout").performClick();         // no uuid yet: not sent
        compat("sendGameDeviceUuid", "{\"uuid\":\"dev-7\"}");
        view(login, "ln_ovs_google_layout").performClick();
        Game.idleUntil(() -> FusionRoutes.LOGS.size() >= 1, 5000);
        Game.idleUntil(() -> true, 300);
        // A short settle, then exactly one step log, so the first click really sent nothing.
        assertEquals(1, FusionRoutes.LOGS.size());
        assertTrue(FusionRoutes.BAD_LOGS.isEmpty());            // sign = md5(time=<s>&key=<log_key>)
        Map<String, String> step = FusionRoutes.LOGS.get(0);
        assertEquals("4", step.get("step"));
        assertEquals("sdk_game google login", step.get("step_name"));
        assertEquals("dev-7", step.get("rd_device_id"));
        assertEquals("1001", step.get("game_id"));
        assertEquals("google_overseas", step.get("channel_sign"));

        // Text that is not JSON clears the stored uuid, so the next click sends nothing.
        compat("sendGameDeviceUuid", "not json");                // uuid cleared
        view(login, "ln_ovs_google_layout").performClick();
        // an init (the next start's platform) that reads no game_id sends none either
        Properties config = new Properties();
        config.load(game.getAssets().open(SdkAgent.CONFIG_FILE));
        // An empty game_id; the new platform then sends no step logs even after it gets a uuid.
        config.setProperty("game_id", "");
        GooglePlatform next = new GooglePlatform();
        next.init(game, config, null);
        next.onCreate(game);
        next.invokeMethod(game, "sendGameDeviceUuid", "{\"uuid\":\"dev-7\"}");
        view(login, "ln_ovs_google_layout").performClick();
        Game.idleUntil(() -> true, 500);
        // Still the single log from earlier, after both the cleared-uuid click and the
        // empty-game_id click.
        assertEquals(1, FusionRoutes.LOGS.size());
    }

    @Test
    public void reviewAndEventActions() throws Exception {
        start();
        // The launch counter is static across tests, so the test compares against the count it
        // reads first.
        int flows = ReviewManagerFactory.LAUNCHED_FLOWS.get();
        compat("openGoogleGrade", "{}");   // the first call makes the manager and starts the flow
        Game.awaitLua("openGoogleGrade-onComplete");
        assertEquals(flows + 1, ReviewManagerFactory.LAUNCHED_FLOWS.get());

        String data = "{\"purchaseId\":\"buy_gold\",\"amount\":\"4.99\",\"currency\":\"USD\",\"roleId\":\"r7\",\"roleName\":\"Hero\","
                + "\"orderId\":\"o1\",\"goodsName\":\"Gold\",\"goodsId\":\"g1\"}";
        // data is a JSON string nested inside the action's JSON, which is why it is quoted.
        compat("reportEvent", "{\"event_name\":\"value\",\"data\":" + org.json.JSONObject.quote(data) + "}");
        // A "value" event with an amount becomes three events in order: the player count, the
        // revenue, and the purchaseId itself.
        assertEquals(Arrays.asList("purchase_player_number", "purchase_revenue", "buy_gold"), FirebaseAnalytics.EVENTS);
        assertEquals(Arrays.asList("purchase_player_number", "purchase_revenue", "buy_gold"), AppsFlyerLib.EVENTS);
        assertEquals(Arrays.asList("purchase_player_number", "purchase_revenue", "buy_gold"), AppEventsLogger.EVENTS);
        // Index 1 is the revenue event's params, with the amount parsed to the double 4.99; index
        // 2 is the buy_gold event's params.
        assertEquals(4.99, FirebaseAnalytics.EVENT_PARAMS.get(1).getDouble("value"), 0.001);
        assertEquals("USD", FirebaseAnalytics.EVENT_PARAMS.get(2).getString("currency"));
        // AppsFlyer gets the revenue as the original string "4.99", not as a number.
        assertEquals("4.99", AppsFlyerLib.EVENT_VALUES.get(1).get("af_revenue"));
        assertEquals("o1", AppsFlyerLib.EVENT_VALUES.get(2).get("af_order_id"));

        compat("reportEvent", "{\"event_name\":\"level_up\"}");
        // An event name other than "value" is passed on unchanged, as the fourth event (index 3)
        // on each SDK.
        assertEquals("level_up", FirebaseAnalytics.EVENTS.get(3));
        assertEquals("level_up", AppsFlyerLib.EVENTS.get(3));
        assertEquals("level_up", AppEventsLogger.EVENTS.get(3));

        compat("reportEvent", "{\"event_name\":\"value\",\"data\":" + org.json.JSONObject.quote(data.replace("4.99", "")) + "}");
        // With the amount removed, only purchase_player_number is added: 4 earlier events + 1 = 5.
        assertEquals(5, FirebaseAnalytics.EVENTS.size());           // no amount: the player count only
    }

    @Test
    public void cropAndBindEmailActions() throws Exception {
        Activity game = start();
        compat("doCrop", "{\"cropUriStr\":\"file:///sdcard/pic.jpg\"}");
        // The crop screen is started for a result, so the crop outcome comes back to the game
        // activity.
        Intent crop = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(Uri.parse("file:///sdcard/pic.jpg"), crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        // The crop is written to icon.jpg in the app's external files directory, with the width
        // capped at 100.
        assertEquals(Uri.fromFile(new File(game.getExternalFilesDir(null), "icon.jpg")), crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI));
        assertEquals(100, crop.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0));

        // With an empty floatUrl, bind email opens no dialog.
        ValroVanContext.floatUrl = "";
        compat("gotoBindEmail", "{}");
        assertNull(ShadowDialog.getLatestDialog());
        ValroVanContext.floatUrl = Game.backend().url() + OfficialRoutes.PROTOCOL_PAGE;
        compat("gotoBindEmail", "{}");
        // With a URL set, the action shows an OverseaWebViewDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof OverseaWebViewDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
