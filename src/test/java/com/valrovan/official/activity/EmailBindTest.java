/*
 * Sets init flags before the game starts, so the init asks for a bound email, turns the Google and
 * Facebook logins off and carries an HTML login notice. One test logs in with an account that has
 * no email. It checks that the game hears of the login only after a correct code binds the email.
 * The other checks that both social buttons show the notice instead of opening a sign-in screen.
 */
package com.valrovan.official.activity;

import static com.valrovan.official.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.valrovan.official.logic.SmsCountdownManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import standin.backend.Accounts;
import standin.backend.OfficialRoutes;

/** The init asks for a bound email and says Google and Facebook logins are off. */
@RunWith(RobolectricTestRunner.class)
public class EmailBindTest {
    private static final String NOTICE = "Google and Facebook logins are <b>paused</b> today.";

    @Before
    public void start() throws Exception {
        // The flags must be in place before startGame, because the init response is built from
        // them when the game starts.
        OfficialRoutes.INIT_FLAGS.put("is_email", "1");
        OfficialRoutes.INIT_FLAGS.put("google_online", "0");
        OfficialRoutes.INIT_FLAGS.put("facebook_online", "0");
        OfficialRoutes.INIT_FLAGS.put("login_notice", NOTICE);
        startGame();
        SmsCountdownManager.getInstance().reset();
    }

    @Test
    public void anUnboundLoginBindsAnEmailThenReachesTheGame() throws Exception {
        Accounts.create("mia", "secret10", Accounts.TYPE_ACCOUNT);
        OverSeaLoginActivity login = loginScreen();
        type(login, "ln_ovs_login_account_edt", "mia");
        type(login, "ln_ovs_login_account_psw_edt", "secret10");
        click(login, "ln_ovs_account_login_submit_btn");
        EmailBindActivity bind = next(EmailBindActivity.class);
        // An account with no email is sent to the bind screen, and sdk_login_ok is held back until
        // the bind succeeds.
        assertFalse(luaTold("sdk_login_ok"));

        type(bind, "ln_ovs_email_bind_email_edt", "mia@example.com");
        click(bind, "ln_ovs_email_bind_send_code_btn");
        awaitToast(str("ln_ovs_sms_send_success"));
        String code = Accounts.lastCode("mia@example.com");
        // Picks whichever of "123456" and "654321" differs from the real code, so the wrong-code
        // path is always taken whatever code was sent.
        type(bind, "ln_ovs_email_bind_code_edt", code.equals("123456") ? "654321" : "123456");
        click(bind, "ln_ovs_email_bind_submit_btn");
        awaitToast("Wrong or expired verification code");
        // A refused code leaves the account's email unset.
        assertNull(Accounts.byName("mia").email);

        type(bind, "ln_ovs_email_bind_code_edt", code);
        click(bind, "ln_ovs_email_bind_submit_btn");
        // With the right code the email is stored, the held-back login reaches Lua, and the bind
        // screen closes.
        assertEquals("mia", luaArgs("sdk_login_ok").getString(2));
        assertEquals("mia@example.com", Accounts.byName("mia").email);
        assertTrue(bind.isFinishing());
    }

    @Test
    public void googleAndFacebookOffShowTheInitsLoginNotice() throws Exception {
        OverSeaLoginActivity login = loginScreen();
        for (String button : new String[]{"ln_ovs_google_layout", "ln_ovs_fb_layout"}) {
            click(login, button);
            ProtocolActivity notice = next(ProtocolActivity.class);
            assertEquals(str("ln_ovs_other_login"), text(notice, "ln_ovs_protocol_title_txt"));
            // The notice is shown as HTML, so the <b> tags are not in the displayed text.
            assertEquals("Google and Facebook logins are paused today.", text(notice, "ln_ovs_protocol_content_txt"));
            click(notice, "ln_ovs_protocol_ok_btn");
            assertTrue(notice.isFinishing());
        }
        // no sign-in screen was opened
        for (IntentForResult s; (s = shadowOf(login).getNextStartedActivityForResult()) != null; ) {
            String started = s.intent.getComponent().getClassName();
            assertFalse(started, started.contains("SignInHub") || started.contains("Facebook"));
        }
    }
}
