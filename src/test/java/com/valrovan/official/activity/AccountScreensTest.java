/*
 * Drives the official account screens from the login screen through the Screens helpers against a
 * test backend (Accounts, OfficialRoutes). Each test registers or resets a password and then
 * checks what Lua was told by sdk_login_ok, together with the stored account. That covers account
 * registration with its refused submits and protocol page, email registration with a sent code,
 * and password reset by email or by phone.
 */
package com.valrovan.official.activity;

import static com.valrovan.official.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.logic.SmsCountdownManager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backend.Accounts;
import standin.backend.OfficialRoutes;
import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Before
    public void start() throws Exception {
        startGame();
        // The SMS countdown is a singleton shared by every screen and test; resetting it keeps a
        // previous test's countdown from leaving send-code buttons disabled.
        SmsCountdownManager.getInstance().reset();
    }

    private static void tick(Activity a, String id, boolean checked) {
        ((CheckBox) view(a, id)).setChecked(checked);
    }

    @Test
    public void accountRegistActivityRefusesMistakesShowsTheProtocolThenRegistersAndLogsIn() throws Exception {
        click(loginScreen(), "ln_ovs_account_register_btn");
        AccountRegistActivity reg = next(AccountRegistActivity.class);
        click(reg, "ln5_account_regist_user_txt");
        NoticeDialogActivity notice = next(NoticeDialogActivity.class);
        String url = Game.backend().url() + OfficialRoutes.PROTOCOL_PAGE;
        // The protocol link loads the URL the init returned, which is the backend's base URL plus
        // PROTOCOL_PAGE, and closing the notice finishes it.
        assertEquals(url, ValroVanContext.initResultBean.protocalUrl);
        assertEquals(url, shadowOf((WebView) view(notice, "ln_notice_dialog_webview")).getLastLoadedUrl());
        click(notice, "ln_notice_dialog_close_btn");
        assertTrue(notice.isFinishing());

        // The backend call count is kept so the test can show that neither refused submit below
        // reached the server.
        long sent = accountCalls();
        type(reg, "ln5_account_regist_accout_edt", "ivy");
        type(reg, "ln5_account_regist_psw_edt", "secret7");
        type(reg, "ln5_account_regist_sure_psw_edt", "secret7");
        click(reg, "ln5_account_regist_submit_btn");
        // With matching passwords but the protocol box unticked, the submit is refused with this
        // toast.
        assertEquals("请勾选同意用户协议及隐私协议", ShadowToast.getTextOfLatestToast());
        tick(reg, "ln5_account_regist_protocal_chk", true);
        type(reg, "ln5_account_regist_sure_psw_edt", "secret8");
        click(reg, "ln5_account_regist_submit_btn");
        // Once the box is ticked, a mismatch between the two password fields is refused with its
        // own toast.
        assertEquals("两次输入的密码不一致，请检查", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, accountCalls());

        type(reg, "ln5_account_regist_sure_psw_edt", "secret7");
        click(reg, "ln5_account_regist_submit_btn");
        // A successful registration logs straight in: the account name is the third sdk_login_ok
        // argument, and the registration is logged as onRegisterSuccess.
        assertEquals("ivy", luaArgs("sdk_login_ok").getString(2));
        assertTrue(logged("onRegisterSuccess account:ivy"));
    }

    @Test
    public void emailRegistrationWithTheSentCodeThenLogsIn() throws Exception {
        click(loginScreen(), "ln_ovs_email_register_btn");
        OverSeaEmailRegisterActivity reg = next(OverSeaEmailRegisterActivity.class);
        type(reg, "ln_ovs_email_register_email_edt", "jack@example.com");
        click(reg, "ln_ovs_email_register_send_code_btn");
        awaitToast(str("ln_ovs_sms_send_success"));
        // A sent code starts the countdown, which disables the send button until it runs out.
        assertFalse(view(reg, "ln_ovs_email_register_send_code_btn").isEnabled());
        type(reg, "ln_ovs_email_register_code_edt", Accounts.lastCode("jack@example.com"));
        type(reg, "ln_ovs_email_register_psw_edt", "secret9");
        type(reg, "ln_ovs_email_register_psw_again_edt", "secret9");
        tick(reg, "ln_ovs_email_register_protocol_chk", true);
        click(reg, "ln_ovs_email_register_submit_btn");
        // For an email registration, the email itself is the name Lua receives, and the backend
        // keeps the chosen password.
        assertEquals("jack@example.com", luaArgs("sdk_login_ok").getString(2));
        assertEquals("secret9", Accounts.byEmail("jack@example.com").password);
    }

    /** Sends the code on the reset screen, resets, and returns what Lua was told by the login that follows. */
    private static JSONArray reset(boolean byPhone, String target, String newPassword) throws Exception {
        click(loginScreen(), "ln_ovs_account_forget_psw_btn");
        OverSeaForgetPswActivity forget = next(OverSeaForgetPswActivity.class);
        if (byPhone) {
            // Without this tab click the reset screen works by email; the same field then takes
            // the phone number.
            click(forget, "ln_ovs_forget_phone_tab");
        }
        type(forget, "ln_ovs_forget_account_edt", target);
        click(forget, "ln_ovs_forget_send_code_btn");
        awaitToast(str("ln_ovs_sms_send_success"));
        // The code is read from the backend by the same target it was sent to, email or phone.
        type(forget, "ln_ovs_forget_code_edt", Accounts.lastCode(target));
        type(forget, "ln_ovs_forget_psw_edt", newPassword);
        type(forget, "ln_ovs_forget_psw_again_edt", newPassword);
        click(forget, "ln_ovs_forget_submit_btn");
        return luaArgs("sdk_login_ok");
    }

    @Test
    public void passwordResetByEmailCodeThenLoginWithTheNewPassword() throws Exception {
        Accounts.Account kim = Accounts.create("kim", "old-pass", Accounts.TYPE_ACCOUNT);
        Accounts.setEmail(kim, "kim@example.com");
        JSONArray args = reset(false, "kim@example.com", "new-pass1");
        // The backend holds the new password, and the automatic login that follows reports the
        // account's unionUid as the first argument.
        assertEquals("new-pass1", kim.password);
        assertEquals(kim.unionUid, args.getString(0));
    }

    @Test
    public void passwordResetByPhoneSmsThenLoginWithTheNewPassword() throws Exception {
        Accounts.Account leo = Accounts.create("leo", "old-pass", Accounts.TYPE_ACCOUNT);
        Accounts.setPhone(leo, "5551234567");
        JSONArray args = reset(true, "5551234567", "new-pass2");
        assertEquals("new-pass2", leo.password);
        assertEquals(leo.unionUid, args.getString(0));
    }
}
