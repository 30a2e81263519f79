/*
 * Robolectric tests that drive the SDK's login screens as a player would, through the Screens
 * helpers: each test starts an initialized game, opens a screen with SdkHelper.login, types into
 * and clicks views found by resource name, then waits for the calls the SDK makes into Lua and
 * checks their JSON arguments. The test backend's Accounts and FusionRoutes records supply the
 * expected uids and tokens, and tests use them to seed or wipe accounts. Google and Facebook
 * sign-in screens are answered by building the requested activity and passing its result back to
 * the screen that asked. Auto-login, its success view, logout, exit and cancelling with back are
 * covered as well.
 */
package com.valrovan.official.activity;

import static com.valrovan.official.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalrazo.sdk.SdkHelper;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.LoginResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.platform.HwValroVanPlatform;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.Properties;

import standin.backend.Accounts;
import standin.backend.FusionRoutes;
import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void start() throws Exception {
        startGame();
        // The first test sets repackage to "false" for its second half, so clearing it here keeps
        // that setting from carrying into later tests. With no value, an account login goes
        // through the fusion login, which is what the first test's token check expects.
        SdkAgent.setConfig("repackage", null);
    }

    /**
     * Only fills and submits the form and does not wait; callers wait for the outcome with luaArgs
     * or awaitToast.
     */
    private static void accountLogin(Activity login, String account, String password) {
        type(login, "ln_ovs_login_account_edt", account);
        type(login, "ln_ovs_login_account_psw_edt", password);
        click(login, "ln_ovs_account_login_submit_btn");
    }

    /** Passes a for-result screen (a sign-in stand-in) its request and hands its answer back. */
    private static void answerForResult(Activity from, Class<? extends Activity> type) {
        // Takes the request that the screen started for a result and checks that it targets the
        // expected activity before answering it.
        IntentForResult s = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), s.intent.getComponent().getClassName());
        // The activity is built from the very intent that was requested, so it sees the same
        // extras, and setup runs it until it has set a result code and intent.
        Activity x = Robolectric.buildActivity(type, s.intent).setup().get();
        // The original intent is passed back so Robolectric can match the result to its request
        // and deliver it to the caller's onActivityResult.
        shadowOf(from).receiveResult(s.intent, shadowOf(x).getResultCode(), shadowOf(x).getResultIntent());
    }

    /**
     * Looks through every view attached to the game's window manager and picks the one containing
     * the switch button, or returns null when there is none, so tests can wait both for the
     * success view to appear and for it to go away.
     */
    private static View successView() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
        for (View v : views) {
            if (v.findViewById(v.getResources().getIdentifier("ln5_btn_login_success_switch", "id", game.getPackageName())) != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void accountLoginReachesLuaInSdkHelpersOrderWithAndWithoutTheFusionLogin() throws Exception {
        Accounts.Account alice = Accounts.create("alice", "secret1", Accounts.TYPE_ACCOUNT);
        OverSeaLoginActivity login = loginScreen();
        accountLogin(login, "alice", "secret1");
        // luaArgs waits for the first recorded sdk_login_ok call and returns its args array.
        JSONArray args = luaArgs("sdk_login_ok");
        // SdkHelper gives Lua (union_uid, token, account); a repackaged build answers with the fusion login's token
        assertEquals(alice.unionUid, args.getString(0));
        // FusionRoutes.USERS is keyed by the SDK's current fusion user id, so this reads the token
        // issued by the fusion login that has just run.
        assertEquals(FusionRoutes.USERS.get(FusionSdkContext.curUserId).loginToken, args.getString(1));
        assertEquals("alice", args.getString(2));
        assertTrue(login.isFinishing());

        // forgetLua must come before the second login; luaArgs returns the first matching call, so
        // otherwise it would return alice's call again.
        SdkAgent.setConfig("repackage", "false");
        forgetLua();
        // The number of fusion logins is recorded before bob logs in, so the check at the end
        // shows the non-repackaged path made no fusion login.
        int fusionLogins = FusionRoutes.LOGINS.size();
        Accounts.create("bob", "secret2", Accounts.TYPE_ACCOUNT);
        accountLogin(Robolectric.buildActivity(OverSeaLoginActivity.class).setup().get(), "bob", "secret2");
        args = luaArgs("sdk_login_ok");
        // Without repackaging, Lua receives the account's own login token.
        assertEquals(Accounts.byName("bob").loginToken, args.getString(1));
        assertEquals("bob", args.getString(2));
        assertEquals(fusionLogins, FusionRoutes.LOGINS.size());
    }

    @Test
    public void logoutAndExitReachLua() throws Exception {
        Accounts.create("carol", "secret3", Accounts.TYPE_ACCOUNT);
        accountLogin(loginScreen(), "carol", "secret3");
        // Login completes asynchronously, so the test waits for it to reach Lua before it reads
        // ValroVanContext.isLogin.
        luaArgs("sdk_login_ok");
        assertTrue(ValroVanContext.isLogin);
        SdkHelper.logout();
        luaArgs("sdk_logout");
        assertFalse(ValroVanContext.isLogin);
        assertNull(ValroVanContext.currentUser);
        SdkHelper.exit();
        luaArgs("sdk_exit_sure");
    }

    @Test
    public void harmlessMistakesSendNothingAndAWrongPasswordOffersRegistration() throws Exception {
        Accounts.create("dave", "secret4", Accounts.TYPE_ACCOUNT);
        OverSeaLoginActivity login = loginScreen();
        // Counts the /official/user/ requests made so far; the four mistakes below must add none.
        long sent = accountCalls();
        accountLogin(login, "", "x");
        assertEquals(str("ln_ovs_email_account_no_empty"), ShadowToast.getTextOfLatestToast());
        accountLogin(login, "dave", "");
        assertEquals(str("ln_ovs_upass_no_empty"), ShadowToast.getTextOfLatestToast());
        // Switches the screen to the email layout; only after this can the email field and the
        // send-code button be used.
        click(login, "ln_ovs_email_login_btn");
        click(login, "ln_ovs_send_email_code_btn");
        assertEquals(str("ln_ovs_email_no_empty"), ShadowToast.getTextOfLatestToast());
        type(login, "ln_ovs_login_email_edt", "dave@example.com");
        click(login, "ln_ovs_email_login_submit_btn");
        assertEquals(str("ln_ovs_code_no_empty"), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, accountCalls());

        // The register link is hidden at first and appears only after the server rejects a
        // password.
        assertEquals(View.GONE, view(login, "ln_ovs_go_to_register").getVisibility());
        accountLogin(login, "dave", "wrong-one");
        // The rejection comes from the server reply, so the test waits for the toast instead of
        // reading it at once.
        awaitToast("Wrong account or password");
        assertEquals(View.VISIBLE, view(login, "ln_ovs_go_to_register").getVisibility());
        click(login, "ln_ovs_go_to_register");
        next(AccountRegistActivity.class);
        assertFalse(luaTold("sdk_login_ok"));
    }

    @Test
    public void emailCodeLoginWithItsCountdown() throws Exception {
        OverSeaLoginActivity login = loginScreen();
        click(login, "ln_ovs_email_login_btn");
        assertEquals(View.VISIBLE, view(login, "ln_ovs_email_login_layout").getVisibility());
        type(login, "ln_ovs_login_email_edt", "erin@example.com");
        click(login, "ln_ovs_send_email_code_btn");
        awaitToast(str("ln_ovs_sms_send_success"));
        // The backend keeps the code it sent, so the test can type it later.
        String code = Accounts.lastCode("erin@example.com");
        Button send = (Button) view(login, "ln_ovs_send_email_code_btn");
        // Running the pending tasks on the main looper lets the first countdown tick write the
        // remaining seconds, such as "59s", onto the button.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int left = Integer.parseInt(send.getText().toString().replace("s", ""));
        assertTrue(left >= 59);
        // Moving the clock 20 s forward should take about 20 from the count; a tolerance of one
        // either way absorbs tick boundaries, so 59 may become 38 to 40.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        int now = Integer.parseInt(send.getText().toString().replace("s", ""));
        assertTrue(now <= left - 19 && now >= left - 21);
        // the same address again while the countdown runs: no new code
        click(login, "ln_ovs_send_email_code_btn");
        assertEquals(str("ln_ovs_sms_send_success_already"), ShadowToast.getTextOfLatestToast());
        assertEquals(code, Accounts.lastCode("erin@example.com"));
        // Together with the earlier 20 s this covers more than the 60 or so seconds counted, so
        // the button returns to its original label.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertEquals(str("ln_ovs_email_register_send_code_btn"), send.getText().toString());

        type(login, "ln_ovs_login_email_code_edt", code);
        click(login, "ln_ovs_email_login_submit_btn");
        // For an email login, the third Lua argument is the email address.
        assertEquals("erin@example.com", luaArgs("sdk_login_ok").getString(2));
        assertEquals(Accounts.TYPE_EMAIL, Accounts.byEmail("erin@example.com").accountType);
    }

    @Test
    public void firstGuestLoginRegistersAndTheNoticeGoesOnToTheGame() throws Exception {
        OverSeaLoginActivity login = loginScreen();
        click(login, "ln_ovs_guest_layout");
        OverSeaSaveNoticeActivity notice = next(OverSeaSaveNoticeActivity.class);
        Accounts.Account guest = Accounts.byName(text(notice, "ln_ovs_save_notice_account_txt"));
        assertTrue(guest.isGuest());
        assertEquals(guest.password, text(notice, "ln_ovs_save_notice_password_txt"));
        assertTrue(logged("onRegisterSuccess account:" + guest.account));
        assertFalse(luaTold("sdk_login_ok"));

        // The guest login reaches Lua only after the notice's save button is pressed, not when the
        // guest is registered.
        click(notice, "ln_ovs_save_notice_save_btn");
        assertEquals(str("lnovs_bind_notice_screen_done"), ShadowToast.getTextOfLatestToast());
        assertEquals(guest.account, luaArgs("sdk_login_ok").getString(2));
        assertTrue(notice.isFinishing());

        // the same device again: the same guest, not registered twice
        ShadowLog.clear();
        // A fresh login screen on the same device should log the saved guest in again instead of
        // registering a new one.
        click(Robolectric.buildActivity(OverSeaLoginActivity.class).setup().get(), "ln_ovs_guest_layout");
        notice = next(OverSeaSaveNoticeActivity.class);
        assertEquals(guest.account, text(notice, "ln_ovs_save_notice_account_txt"));
        assertFalse(logged("onRegisterSuccess"));
    }

    @Test
    public void googleLoginThenAutoLoginShowsTheSuccessViewAndReachesLuaWhenItCloses() throws Exception {
        OverSeaLoginActivity login = loginScreen();
        click(login, "ln_ovs_google_layout");
        // Answers the Google sign-in request so the login screen gets its result.
        answerForResult(login, com.google.android.gms.auth.api.signin.internal.SignInHubActivity.class);
        String account = luaArgs("sdk_login_ok").getString(2);
        assertEquals(Accounts.TYPE_GOOGLE, Accounts.byName(account).accountType);

        // Clears the earlier call so that luaTold below sees only what the auto-login sends.
        forgetLua();
        // With a session already saved, login opens AutoLoginActivity instead of the login screen.
        SdkHelper.login();
        next(AutoLoginActivity.class);
        Game.idleUntil(() -> successView() != null, 10000);
        TextView shown = successView().findViewById(game.getResources().getIdentifier("ln5_tv_login_success_account", "id", game.getPackageName()));
        assertEquals(account, shown.getText().toString());
        // While the success view is showing, nothing has reached Lua yet.
        assertFalse(luaTold("sdk_login_ok"));
        // the view stays 5 s, then the login reaches the game
        assertEquals(account, luaArgs("sdk_login_ok").getString(2));
        Game.idleUntil(() -> successView() == null, 10000);
    }

    @Test
    public void anAutoLoginTheServerRefusesOpensTheLoginScreen() throws Exception {
        Accounts.create("nina", "secret11", Accounts.TYPE_ACCOUNT);
        accountLogin(loginScreen(), "nina", "secret11");
        luaArgs("sdk_login_ok");
        forgetLua();
        // Wipes every backend account, so the saved credentials are refused.
        Accounts.clear(); // the saved token and password are no longer known
        SdkHelper.login();
        AutoLoginActivity auto = next(AutoLoginActivity.class);
        // After the refusal the auto-login screen finishes and the login screen opens, with the
        // server's message shown as a toast.
        next(OverSeaLoginActivity.class);
        assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast());
        assertTrue(auto.isFinishing());
        assertFalse(luaTold("sdk_login_ok"));
    }

    @Test
    public void switchAccountOnTheSuccessViewLogsAFacebookUserInByToken() throws Exception {
        OverSeaLoginActivity login = loginScreen();
        click(login, "ln_ovs_fb_layout");
        answerForResult(login, com.facebook.FacebookActivity.class);
        String account = luaArgs("sdk_login_ok").getString(2);
        assertEquals(Accounts.TYPE_FACEBOOK, Accounts.byName(account).accountType);

        forgetLua();
        SdkHelper.login();
        next(AutoLoginActivity.class);
        Game.idleUntil(() -> successView() != null, 10000);
        // Presses switch on the success view, which opens a login screen marked with IS_SWITCH.
        successView().findViewById(game.getResources().getIdentifier("ln5_btn_login_success_switch", "id", game.getPackageName())).performClick();
        OverSeaLoginActivity switching = next(OverSeaLoginActivity.class);
        assertTrue(switching.getIntent().getBooleanExtra(BaseActivity.IS_SWITCH, false));
        // The token is read before submitting, so the check below shows the login issued a new
        // one.
        String token = Accounts.byName(account).loginToken;
        // Nothing is typed: the switching screen logs the saved Facebook account in when submit is
        // pressed.
        click(switching, "ln_ovs_account_login_submit_btn");
        assertEquals(account, luaArgs("sdk_login_ok").getString(2));
        assertNotEquals(token, Accounts.byName(account).loginToken);
        Game.idleUntil(() -> successView() == null, 10000);
    }

    @Test
    public void backOnTheLoginScreenFailsTheLoginWithTheFailureDialog() throws Exception {
        OverSeaLoginActivity login = loginScreen();
        login.onBackPressed();
        // Back on the login screen reports sdk_login_failed to Lua and opens the failure dialog.
        luaArgs("sdk_login_failed");
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView tip = dialog.findViewById(game.getResources().getIdentifier("ln_login_failure_text", "id", game.getPackageName()));
        // The dialog shows the failure text ending in the error code -102.
        assertEquals("登录失败-login cancel.--102", tip.getText().toString());
        dialog.findViewById(game.getResources().getIdentifier("ln_login_failure_close_btn", "id", game.getPackageName())).performClick();
        assertFalse(dialog.isShowing());

        // a login with its own listener hears the failure too
        Properties config = new Properties();
        // Builds a second platform from the same config asset the agent reads, so that a login has
        // its own listener.
        config.load(game.getAssets().open(SdkAgent.CONFIG_FILE));
        HwValroVanPlatform platform = new HwValroVanPlatform();
        platform.init(game, config, null);
        // A one-element array lets the anonymous listener hand its result back to the test.
        final String[] heard = new String[1];
        platform.login(game, new IResponse<LoginResponse>() {
            public void onStart() { }
            public void onError(ValroVanFusionException e) { heard[0] = e.getErrorCode() + " " + e.getMessage(); }
            public void onComplete(LoginResponse response) { }
        });
        // Back on the screen that this platform opened should reach its listener's onError.
        next(OverSeaLoginActivity.class).onBackPressed();
        Game.idleUntil(() -> heard[0] != null, 5000);
        // The listener is given the same code, -102, and the message "login cancel.".
        assertEquals("-102 login cancel.", heard[0]);
    }
}
