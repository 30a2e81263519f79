/*
 * Runs the SDK init from the launcher activity and checks what the fusion and official halves keep
 * afterwards: FusionSdkContext.initResult and ValroVanContext hold the server's flags and tokens
 * the backend issued. The server answers are set once in serverAnswers, before any test runs.
 * Other tests check that device uuids are saved and restored from the database copy, that
 * lifecycle calls track ApiAgent.curActivity, what JSON the compat listener gets, and which
 * exceptions send bug records. InitFailureTest shares Heard and app.
 */
package com.valrovan.sdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.valrovan.official.agent.ApiAgent;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.dao.UuidDaoDbImpl;
import com.valrovan.sdk.dao.UuidDaoPrefImpl;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.logic.AppCompatUpdateManager;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.vo.AppInfo;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendSetup;
import standin.backend.FusionRoutes;
import standin.backend.OfficialRoutes;
import testsupport.Game;

/** The game's SDK init, from the launcher activity to the answer the game hears. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

    /** What an init listener heard; it must hear it on the main thread. */
    static class Heard implements CallbackHandler.OnInitListener {
        /**
         * Results are kept in arrival order and await removes the oldest, so each await pairs with
         * one init.
         */
        final List<String> results = new ArrayList<>();

        @Override
        public void onSuccess() {
            // The thread check fails the test if an answer arrives off the main thread.
            assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
            results.add("ok");
        }

        @Override
        public void onFailure(int code, String error) {
            assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
            results.add(code + " " + error);
        }

        String await() {
            // Runs the looper for up to 10000 ms; if nothing has arrived by then, remove(0) throws
            // IndexOutOfBoundsException.
            Game.idleUntil(() -> !results.isEmpty(), 10000);
            return results.remove(0);
        }
    }

    /**
     * Uses the fixed fusion app id with the secret passed in, so a test can provoke a sign error
     * just by passing a wrong secret.
     */
    static AppInfo app(String secret) {
        AppInfo info = new AppInfo();
        info.setAppId(BackendSetup.FUSION_APP_ID);
        info.setAppSeceret(secret);
        return info;
    }

    /**
     * The route maps are static, so these answers are set once and hold for every test in the
     * class.
     */
    @BeforeClass
    public static void serverAnswers() {
        FusionRoutes.INIT_FLAGS.put("notice", "fusion notice");
        FusionRoutes.INIT_FLAGS.put("is_log", "2");
        OfficialRoutes.INIT_FLAGS.put("name", "Init Test Game");
        OfficialRoutes.INIT_FLAGS.put("is_log", "2");
        FusionRoutes.INIT_FLAGS.put("is_update", "1"); // the update check answers "none"
        FusionRoutes.UPDATE.put("is_force", "1");
    }

    @Test
    public void gameInitSucceedsWithWhatTheServerSentAndLaterInitsAnswerAtOnce() throws Exception {
        Activity activity = Game.startInitialized();
        assertEquals("fusion notice", FusionSdkContext.initResult.getNotice());
        // is_log "2" from the server is read as isAllLog true.
        assertTrue(FusionSdkContext.initResult.isAllLog());
        // appOfToken maps a token back to the app it was issued for, which proves the fusion half
        // got its own token.
        assertEquals(BackendSetup.FUSION_APP_ID, Game.backend().appOfToken(FusionSdkContext.initResult.getAccessToken()));
        assertEquals("Init Test Game", ValroVanContext.initResultBean.appName);
        assertEquals(BackendSetup.OFFICIAL_APP_ID, Game.backend().appOfToken(ValroVanContext.accessToken));
        assertEquals(2, ValroVanContext.initStatus);
        // The update check finishes only after init, so the test waits for its response before
        // counting exactly one check.
        Game.idleUntil(() -> FusionSdkContext.checkCompatUpdateRsp != null, 10000);
        assertEquals(1, FusionRoutes.UPDATE_CHECKS.size());
        assertTrue(AppCompatUpdateManager.getInstance().checkState(activity)); // no update holds the login back

        // The call count is the same before and after, which shows a repeat init answers from the
        // stored result without reaching the server.
        int calls = Game.backend().calls.size();
        Heard heard = new Heard();
        ValroVanSdk.getInstance(activity).valroVanInit(activity, app(BackendSetup.FUSION_APP_SECRET), heard);
        assertEquals("ok", heard.await());
        assertEquals(calls, Game.backend().calls.size());
    }

    @Test
    public void deviceUuidsAreSavedAndSentAgainOnTheNextStart() throws Exception {
        Activity activity = Game.startInitialized();
        // Each init records the pair it sent: index 0 matches the preferences copy and index 1 the
        // database copy.
        String[] first = FusionRoutes.UUIDS.get(0);
        assertFalse(first[0].isEmpty());
        assertEquals(first[0], UuidDaoPrefImpl.getInstance(activity).getUuid());
        assertEquals(first[1], UuidDaoDbImpl.getInstance(activity).getUuid());

        Heard heard = new Heard();
        new SdkAgent(activity).valroVanInit(activity, app(BackendSetup.FUSION_APP_SECRET), heard); // the next start
        assertEquals("ok", heard.await());
        // Comparing the joined pairs checks that the next start sends both saved values unchanged.
        assertEquals(first[0] + first[1], last()[0] + last()[1]);

        // the preferences lost it: the database's is sent and copied back
        UuidDaoPrefImpl.getInstance(activity).delUuid(null);
        new SdkAgent(activity).valroVanInit(activity, app(BackendSetup.FUSION_APP_SECRET), heard);
        assertEquals("ok", heard.await());
        assertEquals(first[1], last()[0]);
        assertEquals(first[1], UuidDaoPrefImpl.getInstance(activity).getUuid());
    }

    private static String[] last() {
        return FusionRoutes.UUIDS.get(FusionRoutes.UUIDS.size() - 1);
    }

    @Test
    public void lifecycleCallsReachThePlatformAndTheOfficialApi() throws Exception {
        Game.startInitialized();
        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class).create();
        // Cleared first, so the assertion below shows that start sets it.
        ApiAgent.curActivity = null;
        second.start();
        assertSame(second.get(), ApiAgent.curActivity);
        second.resume().pause().stop().destroy();
        // Destroying the activity clears curActivity back to null.
        assertNull(ApiAgent.curActivity);
        // A result with null data must pass through without throwing.
        com.jalrazo.sdk.SdkHelper.onActivityResult(1, Activity.RESULT_OK, null); // the file chooser, then Facebook
    }

    @Test
    public void compatListenerReceivesTheJsonCallbackAgentBuilds() throws Exception {
        Activity activity = Game.startInitialized();
        final List<String> heard = new ArrayList<>();
        // compatCallback returns whatever the listener returns; once the listener is removed it
        // returns null.
        CallbackHandler.setCompatListener(action -> {
            heard.add(action);
            return "taken";
        });
        ValroVanSdk.getInstance(activity).scan(activity, "onScan");
        JSONObject json = new JSONObject(heard.get(0));
        assertEquals("valrovan", json.getString("channel"));
        assertEquals("Scan", json.getString("interface"));
        assertEquals("scan", json.getString("methodName"));
        assertEquals("onScan", json.getJSONObject("data").getString("callback"));
        assertEquals("taken", CallbackHandler.compatCallback("c", "i", "m", new JSONObject()));
        CallbackHandler.setCompatListener(null);
        assertNull(CallbackHandler.compatCallback("c", "i", "m", new JSONObject()));
    }

    @Test
    public void bugRecordsAreSavedAndSentAsTheExceptionsSay() throws Exception {
        Activity activity = Game.startInitialized();
        int fusion = FusionRoutes.BUGS.size();
        int official = OfficialRoutes.BUG_REPORTS.size();
        Throwable cause = new IllegalStateException("cause");
        // Constructing one of these exceptions records it. Of the six built here, only the -103 on
        // the pay url and the plain -5 with a cause go to the fusion server, and the official
        // exception goes to the official one.
        new ValroVanFusionException(-103, "other call down", FusionSdkContext.host + "/sdk/user/info", cause); // not kept
        new ValroVanFusionException(-7, "report down", FusionSdkContext.host + "/sdk/report/bug", cause); // not kept
        new ValroVanFusionException(-1, "no cause"); // not kept
        new ValroVanFusionException(-103, "pay down", FusionSdkContext.host + "/sdk/pay/request", cause);
        new ValroVanFusionException(-5, "plain bug", cause);
        new ValroVanException(-6, "official bug", "user text", cause);
        // After the expected counts arrive, a 300 ms sleep and another drain give a late extra
        // send time to show up in the count checks below.
        Game.idleUntil(() -> FusionRoutes.BUGS.size() == fusion + 2 && OfficialRoutes.BUG_REPORTS.size() == official + 1, 10000);
        Thread.sleep(300);
        Game.idleUntil(() -> true, 0);
        assertEquals(fusion + 2, FusionRoutes.BUGS.size());
        String sent = FusionRoutes.BUGS.get(fusion).get("content") + FusionRoutes.BUGS.get(fusion + 1).get("content");
        assertTrue(sent, sent.contains("pay down") && sent.contains("plain bug") && sent.contains("IllegalStateException"));
        // The sent record includes the fusion access token, while the device log must not.
        assertTrue(sent.contains(FusionSdkContext.initResult.getAccessToken()));
        assertTrue(ShadowLog.getLogsForTag("lnsdk-ValroVanFusionException").stream()
                .noneMatch(l -> l.msg.contains(FusionSdkContext.initResult.getAccessToken())));   // the device log leaves it out
        String report = OfficialRoutes.BUG_REPORTS.get(official).get("content");
        assertTrue(report, report.contains("official bug, user text, " + ValroVanContext.accessToken));
        // sent records are not kept
        assertTrue(activity.getSharedPreferences("fusion_bug_info", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals("[]", activity.getSharedPreferences("ln_bug_info", Context.MODE_PRIVATE).getString("records", "[]"));
    }
}
