/*
 * Checks the rebate flow that begins when the game reports a role entering:
 * SdkHelper.setGameRoleInfo with ENTER makes the rebate float open a claim dialog filled from
 * FusionRoutes.REBATE. enter waits for a new dialog of the expected class, and claim taps the get
 * button and returns the text of the toast that follows. The fusion RedBateGetDialog is checked
 * first, with tk changed so that the answers move from claimed to already claimed to unknown.
 * Setting is_cp_rebate then switches to this package's RedBateGetDialog, whose claims land in
 * OfficialRoutes.CLAIMED_TKS.
 */
package com.valrovan.official.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.jalrazo.sdk.SdkHelper;
import com.valrovan.sdk.platform.InvokeActionsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.backend.FusionRoutes;
import standin.backend.OfficialRoutes;
import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class RebateTest {
    /**
     * Role data sent on each enter; gameRoleName Hero is the name the official claim message must
     * contain.
     */
    private static final String ENTER = "{\"isCreate\":false,\"isEntryTown\":true,\"gameRoleID\":\"r7\",\"gameRoleName\":\"Hero\","
            + "\"gameRoleLevelStr\":\"12\",\"gameRoleGender\":\"m\",\"serverIDStr\":\"s1\",\"serverName\":\"One\",\"gameRoleBalanceStr\":\"50\","
            + "\"partyName\":\"P\",\"vipLevelStr\":\"3\",\"sdkUserId\":\"u1\",\"roleCreateTimeStr\":\"1700000000\",\"Ext\":\"x\"}";

    private Activity game;

    private View find(Dialog d, String id) {
        return d.findViewById(game.getResources().getIdentifier(id, "id", game.getPackageName()));
    }

    /** The role enters the game; returns the claim dialog the rebate float opened. */
    private Dialog enter(Class<? extends Dialog> type) {
        // The dialog shown before the call is remembered, so the wait ends only on a newly shown
        // dialog and not on one left from an earlier enter.
        Dialog before = ShadowDialog.getLatestDialog();
        SdkHelper.setGameRoleInfo(ENTER, false);
        // The type is checked as well, so a new dialog of the other rebate class does not end the
        // wait; the limit is 10000 ms.
        Game.idleUntil(() -> ShadowDialog.getLatestDialog() != before && type.isInstance(ShadowDialog.getLatestDialog()), 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // reg_content from the server fills dialog_content.
        assertEquals("Top up 100 today", ((TextView) find(dialog, "dialog_content")).getText().toString());
        return dialog;
    }

    /** Taps "get" and returns the text of the toast the answer brings. */
    private String claim(Dialog dialog) {
        // Counting toasts keeps an older toast from passing as this claim's answer.
        int before = ShadowToast.shownToastCount();
        find(dialog, "get_redBate_btn").performClick();
        Game.idleUntil(() -> ShadowToast.shownToastCount() > before, 10000);
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // The toast has its own layout, so the text is read from its toast_content TextView.
        return ((TextView) toast.getView().findViewById(game.getResources().getIdentifier("toast_content", "id", game.getPackageName()))).getText().toString();
    }

    @Test
    public void enteringTheGameShowsTheRebateAndClaimsIt() throws Exception {
        FusionRoutes.REBATE.put("open", "1");
        FusionRoutes.REBATE.put("is_red", "1");
        FusionRoutes.REBATE.put("tk", "tk-1");
        FusionRoutes.REBATE.put("url", "http://127.0.0.1:18380/official/page/protocol?rebate");
        FusionRoutes.REBATE.put("reg_content", "Top up 100 today");
        FusionRoutes.REBATE.put("next_target", "Next: top up 500");
        // The rebate values must be set before login so the server sends them when the role
        // enters.
        game = InvokeActionsTest.startAndLogIn();

        // fusion rebate: claimed once, then refused, then unknown
        Dialog dialog = enter(com.valrovan.sdk.view.RedBateGetDialog.class);
        assertEquals("Claimed", claim(dialog));
        assertEquals("Next: top up 500", ((TextView) find(dialog, "dialog_content")).getText().toString());
        // After a successful claim the dialog stays open, shows next_target and reveals the know
        // button.
        assertEquals(View.VISIBLE, find(dialog, "get_redBate_know_btn").getVisibility());
        find(dialog, "get_redBate_know_btn").performClick();
        assertTrue(!dialog.isShowing());
        View rebateFloat = null;
        // The rebate float is found among the views added through the window manager; if there are
        // several, the last RebateFloatView is kept.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            if (v instanceof com.valrovan.sdk.view.RebateFloatView) {
                rebateFloat = v;
            }
        }
        // With the claim dialog closed, a tap on the float opens the rebate url in a
        // LnWebViewDialog instead.
        rebateFloat.performClick(); // the claim is closed: the float opens the rebate page
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page instanceof com.valrovan.sdk.view.LnWebViewDialog && page.isShowing());
        page.dismiss();
        Dialog again = enter(com.valrovan.sdk.view.RedBateGetDialog.class);
        assertEquals("Already claimed", claim(again));
        // A changed tk turns the same dialog's next claim into an unknown rebate.
        FusionRoutes.REBATE.put("tk", "tk-2");
        assertEquals("no such rebate", claim(again));

        // official (the game's own) rebate, claimed with the role
        FusionRoutes.REBATE.put("is_cp_rebate", "1");
        // With is_cp_rebate set, the claim goes through the official dialog and the text names the
        // role.
        dialog = enter(RedBateGetDialog.class);
        assertTrue(claim(dialog).contains("reward is on its way to Hero"));
        assertEquals("Check your in-game mail.", ((TextView) find(dialog, "dialog_content")).getText().toString());
        // Exactly one official claim is recorded, although the dialog opens twice.
        assertEquals(1, OfficialRoutes.CLAIMED_TKS.size());
        dialog = enter(RedBateGetDialog.class);
        assertEquals("This rebate was already claimed.", claim(dialog));
    }
}
