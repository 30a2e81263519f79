/*
 * Robolectric tests of the pay, quick-login and mobile-register presenters. Each presenter is
 * built with a Seen view that records every callback it receives as a short string, so the tests
 * check the last entry or wait for one that has a given prefix. The test backend's Accounts and
 * OfficialRoutes records supply the codes, orders and keys that the presenters should pass on.
 * ValroVanContext and the SmsCountdownManager singleton are shared state: tests change them in
 * place, and they restore or reset them around the step that needs it.
 */
package com.valrovan.official.contract.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.valrovan.official.adapter.DropdownAdapter;
import com.valrovan.official.common.Constant;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.MobileRegistContract;
import com.valrovan.official.contract.PayContract;
import com.valrovan.official.contract.QuickLoginContract;
import com.valrovan.official.dto.OrderListResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.PayManager;
import com.valrovan.official.logic.SmsCountdownManager;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.vo.PayChannel;
import com.valrovan.official.vo.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.backend.Accounts;
import standin.backend.OfficialRoutes;
import testsupport.Game;

/** The official presenters with the view their caller hands in. */
@RunWith(RobolectricTestRunner.class)
public class PresentersTest {

    /** A view that writes down what it is told. */
    static class Seen implements PayContract.View, QuickLoginContract.View, MobileRegistContract.View {
        /**
         * Seen.await and Seen.last lock the list while they read it, as
         * Collections.synchronizedList requires when a list is traversed.
         */
        final List<String> told = Collections.synchronizedList(new ArrayList<String>());
        /**
         * The adapter from the latest showAccountList is kept so that tests can build rows from it
         * and click them.
         */
        DropdownAdapter adapter;
        /**
         * Returned by isAgreeProto; the register test sets it to false to check that registration
         * is refused.
         */
        boolean agree = true;

        /** The latest thing told that starts with prefix, once there is one. */
        String await(String prefix) {
            // Each pass scans the whole list and keeps the last match, so when a prefix occurs
            // more than once the newest entry is returned.
            final String[] found = new String[1];
            Game.idleUntil(() -> {
                synchronized (told) {
                    for (String t : told) {
                        if (t.startsWith(prefix)) {
                            found[0] = t;
                        }
                    }
                }
                return found[0] != null;
            }, 10000);
            return found[0];
        }

        String last() {
            synchronized (told) {
                // An empty list gives "", so comparisons never meet a null.
                return told.isEmpty() ? "" : told.get(told.size() - 1);
            }
        }

        public void showError(String msg) { told.add("error " + msg); }
        public void quit() { told.add("quit"); }
        public void showProgressDialog() { }
        public void hideProgressDialog() { }
        public void onShowNotice(String notice) { told.add("notice " + notice); }
        public void onGetCoinInfo(PayChannel c) { told.add("coin " + c.getCoinName() + " " + c.getCoinCount()); }
        /**
         * Records the amount, the channel count and the type of the second channel, so at least
         * two channels are required; the pay test expects "channels 1999 3 ap".
         */
        public void onGetChannelList(long amount, List<PayChannel.Channel> list) { told.add("channels " + amount + " " + list.size() + " " + list.get(1).getType()); }
        public void onPlaceAliPayOrderSucc(String orderId, String partner, String sellerEmail, String privateKey,
                                           String notifyUrl, String callbackUrl, long amount, String payIdentify) {
            // The notify and callback URLs are left out of the record; the pay test checks the
            // keys, the amount and the identifier.
            told.add("ap " + orderId + " " + partner + " " + sellerEmail + " " + privateKey + " " + amount + " " + payIdentify);
        }
        public void onPlacenNewOrderSucc(String url, String hackjs, long amount) { told.add("web " + url + " " + amount); }
        public void onPlaceUPPayOrderSucc(String tn, String serverMode, long amount, String payIdentify) { told.add("up " + tn + " " + serverMode + " " + amount + " " + payIdentify); }
        public void showAccountList(DropdownAdapter a) { adapter = a; told.add("accounts " + a.getCount()); }
        /**
         * A null user is recorded as "last null", which is what the quick-login test sees once the
         * list is empty.
         */
        public void showLastAccount(UserBean u) { told.add("last " + (u == null ? null : u.getAccount())); }
        public void toOtherLogin() { told.add("other"); }
        public void onLoginSuccess(UserBean u) { told.add("login " + u.getAccount()); }
        public void refeshSmsCountDown(int seconds) { told.add("tick " + seconds); }
        public void smsCountDownFinish() { told.add("finish"); }
        public void sendSmsSucc(String phone) { told.add("sent " + phone); }
        public boolean isAgreeProto() { return agree; }
        public void regMobileSucc(String phone, String psw) { told.add("registered " + phone); }
    }

    @Test
    public void payPresenterListsChannelsAndPlacesOrders() throws Exception {
        Activity game = Game.startInitialized();
        Seen view = new Seen();
        PayPresenter pay = new PayPresenter(game, view);
        pay.getPayChannelList("ten");
        // The amount is checked before any request is made, so the error is already the last entry
        // and no wait is needed.
        assertEquals("error " + Constant.Message.PAY_AMOUNT_INVALID, view.last());
        pay.getPayChannelList("-1");
        assertEquals("error " + Constant.Message.PAY_AMOUNT_NEGATIVE, view.last());
        pay.getPayChannelList("19.99");                           // yuan to exact cents
        // 19.99 becomes 1999 cents; three channels come back, and the second has type "ap".
        assertEquals("channels 1999 3 ap", view.await("channels"));
        assertTrue(view.told.contains("coin Gold 199"));

        // Amounts here are in cents, so 650 stands for 6.50.
        pay.placeNewOrder("cp-w", "r1", 650, "p1", "Gold", "desc", "", "", "");
        String web = view.await("web");
        // The first order placed is the web one, at index 0.
        String orderId = OfficialRoutes.orders().get(0).orderId;
        assertEquals("web " + Game.backend().url() + OfficialRoutes.PAY_PAGE + "?order_id=" + orderId + " 650", web);
        pay.placeAliPayOrder("cp-a", "r1", 650, "ap", "p1", "Gold", "desc", "", "", "");
        assertTrue(view.await("ap").endsWith(" " + OfficialRoutes.AP_PARTNER + " " + OfficialRoutes.AP_SELLER_EMAIL + " "
                + OfficialRoutes.AP_PRIVATE_KEY + " 650 ap"));
        pay.placeUPPayOrder("cp-u", "r1", 650, "up", "p1", "Gold", "desc", "", "", "");
        String up = view.await("up");
        // The third order is at index 2; the trade number is "TN" followed by that order id, with
        // server mode "01".
        assertEquals("up TN" + OfficialRoutes.orders().get(2).orderId + " 01 650 up", up);

        final OrderListResponse[] list = new OrderListResponse[1];
        PayManager.getInstance().getOrderList(game, 1, new IResponse<OrderListResponse>() {
            public void onStart() { }
            public void onError(ValroVanException e) { throw new AssertionError(e.getMessage()); }
            public void onComplete(OrderListResponse r) { list[0] = r; }
        });
        Game.idleUntil(() -> list[0] != null, 10000);
        // All three orders come back, and the newest, cp-u, is first in the list.
        assertEquals(3, list[0].data.total);
        assertEquals("cp-u", list[0].data.list.get(0).cp_order_id);

        ValroVanContext.initResultBean.is_pay = false;            // the init turned pay off
        pay.getPayChannelList("6.5");
        // With pay turned off, the presenter shows the init's pay notice instead of listing
        // channels.
        assertEquals("notice " + ValroVanContext.initResultBean.pay_notice, view.last());
        ValroVanContext.initResultBean.is_pay = true;
        // initStatus is saved and put back straight after the call, so later code sees the real
        // init state.
        int status = ValroVanContext.initStatus;
        ValroVanContext.initStatus = ValroVanContext.INIT_NONE;   // before the init
        pay.getPayChannelList("6.5");
        ValroVanContext.initStatus = status;
        assertEquals("quit", view.await("quit"));
        // The NOT_INIT error is recorded just before quit.
        assertEquals("error " + Constant.Message.NOT_INIT, view.told.get(view.told.size() - 2));
    }

    /**
     * Creates a backend account and logs it in through UserManager, which makes it one of the
     * saved accounts that the quick-login presenter lists.
     */
    private static void logIn(Activity game, String name) {
        Accounts.create(name, "secret1", Accounts.TYPE_ACCOUNT);
        UserBean user = new UserBean();
        user.setAccount(name);
        user.setPassword("secret1");
        final boolean[] done = new boolean[1];
        UserManager.getInstance(game).doLogin(game, user, new IResponse<UserBean>() {
            public void onStart() { }
            public void onError(ValroVanException e) { throw new AssertionError(e.getMessage()); }
            public void onComplete(UserBean u) { done[0] = true; }
        });
        Game.idleUntil(() -> done[0], 10000);
    }

    @Test
    public void quickLoginPicksRemovesAndLogsInSavedAccounts() throws Exception {
        Activity game = Game.startInitialized();
        logIn(game, "quick1");
        logIn(game, "quick2");
        Seen view = new Seen();
        QuickLoginPresenter quick = new QuickLoginPresenter(game, view);
        // The account logged in last, quick2, is offered first.
        assertEquals("quick2", quick.getLastAccount().getAccount());
        assertNull(UserBean.parseJSONString("{\"account\":\"quick1\",\"type\":11}"));   // a record that lost its keys
        quick.getAccountList();
        assertEquals("accounts 3", view.last());                  // two accounts and "other account"
        // Row 1 holds quick1, so clicking it selects that account.
        ViewGroup row = (ViewGroup) view.adapter.getView(1, null, null);
        row.performClick();
        assertEquals("last quick1", view.last());
        quick.quickLogin();
        assertEquals("login quick1", view.await("login"));

        // Row 2 is the "other account" entry; clicking it first reports the selected account and
        // then switches to another login.
        view.adapter.getView(2, null, null).performClick();
        assertEquals("[last quick1, other]", view.told.subList(view.told.size() - 2, view.told.size()).toString());
        ((ViewGroup) view.adapter.getView(0, null, null)).getChildAt(1).performClick();   // delete
        // Clicking the second child of row 0 deletes that saved account, leaving one.
        assertEquals(1, UserManager.getInstance(game).findAllUser().size());
        ((ViewGroup) view.adapter.getView(0, null, null)).getChildAt(1).performClick();
        assertTrue(UserManager.getInstance(game).findAllUser().isEmpty());
        assertEquals("last null", view.last());                   // the list ran empty
    }

    @Test
    public void mobileRegisterChecksSendsCodesAndRegisters() throws Exception {
        Activity game = Game.startInitialized();
        // The countdown is a singleton, so it is reset to clear any run left over from earlier
        // tests.
        SmsCountdownManager.getInstance().reset();
        Seen view = new Seen();
        SmsCountdownManager.getInstance().start();                // another screen's code countdown runs
        MobileRegistPresenter reg = MobileRegistPresenter.getInstance(game, view);
        reg.sendSmsCode("12ab");
        // The number is checked locally, so the error arrives without a request.
        assertEquals("error Please enter a valid phone number.", view.last());
        reg.sendSmsCode("13800138000");
        assertEquals("sent 13800138000", view.await("sent"));
        String code = Accounts.lastCode("13800138000");
        // substring(5) drops "tick " and leaves the seconds, which start above 50.
        assertTrue(Integer.parseInt(view.await("tick").substring(5)) > 50);
        reg.sendSmsCode("13800138000");                          // still counting: no new code
        assertEquals("sent 13800138000", view.last());
        assertEquals(code, Accounts.lastCode("13800138000"));

        // Without agreement to the protocol, registration stops with an error.
        view.agree = false;
        reg.regAccount("13800138000", code, "secret1");
        assertTrue(view.last().startsWith("error "));
        view.agree = true;
        reg.regAccount("13800138000", "", "secret1");
        assertEquals("error Please enter the verification code.", view.last());
        reg.regAccount("13800138000", code, "a b c d e");
        assertEquals("error The password must not contain spaces.", view.last());
        reg.regAccount("13800138000", code, "secret1");
        assertEquals("registered 13800138000", view.await("registered"));
        assertEquals(Accounts.TYPE_PHONE, Accounts.byPhone("13800138000").accountType);

        Seen next = new Seen();                                   // the login screen takes over the countdown
        reg.refreshRegView(next);
        // checkSmsState tells the newly attached view that the code was sent, as the first thing
        // it records.
        reg.checkSmsState(MobileRegistPresenter.SMS_CODE_TYPE_REG);
        assertEquals("sent 13800138000", next.told.get(0));
        // Resetting the countdown reports finish to the view now attached.
        SmsCountdownManager.getInstance().reset();
        assertEquals("finish", next.last());
        next.told.clear();
        reg.sendSmsCodeForLogin("13800138000");
        assertEquals("sent 13800138000", next.await("sent"));
        Game.idleUntil(() -> true, 0);
        // A login code is a new code, different from the registration one.
        assertTrue(!code.equals(Accounts.lastCode("13800138000")));
        int toldSoFar = next.told.size();
        reg.checkSmsState(MobileRegistPresenter.SMS_CODE_TYPE_REG);  // a login code counts down: nothing to show
        // With a login code counting down, a check for the registration type tells the view
        // nothing.
        assertEquals(toldSoFar, next.told.size());
    }
}
