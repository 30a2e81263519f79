/*
 * Checks the floating button the game's own SDK shows once init has run. Flags put into
 * OfficialRoutes.INIT_FLAGS before Game.startInitialized decide whether the float appears and
 * which menu entries it builds. The test reads the manager's private floatView by reflection to
 * see whether it is attached, taps the float image to open the menu, and taps an entry to open a
 * web page dialog. It then removes the float, clears the stored manager and builds a new one after
 * is_float is turned off.
 */
package com.valrovan.official.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.view.LnWebViewDialog;
import com.valrovan.official.view.MyFloatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import standin.backend.OfficialRoutes;
import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class FloatManagerTest {

    /**
     * Reflection is needed because the test must hold the view itself to call isAttachedToWindow;
     * renaming the floatView field makes getDeclaredField throw NoSuchFieldException.
     */
    private static MyFloatView floatView(FloatManager manager) throws Exception {
        Field f = FloatManager.class.getDeclaredField("floatView");
        f.setAccessible(true);
        return (MyFloatView) f.get(manager);
    }

    @Test
    public void floatShowsTheMenusTheInitGaveAndGoesAway() throws Exception {
        // These flags must be set before Game.startInitialized, whose init reads them; enabling
        // user and bbs gives the two-entry menu asserted below.
        OfficialRoutes.INIT_FLAGS.put("is_float", "1");
        OfficialRoutes.INIT_FLAGS.put("is_user", "1");
        OfficialRoutes.INIT_FLAGS.put("user_url", "http://127.0.0.1:18380/official/page/protocol?user");
        OfficialRoutes.INIT_FLAGS.put("is_bbs", "1");
        OfficialRoutes.INIT_FLAGS.put("bbs_url", "http://127.0.0.1:18380/official/page/protocol?bbs");
        Activity game = Game.startInitialized();

        FloatManager manager = FloatManager.getInstance(game);
        manager.showFloat();
        // A condition that is already true with a zero wait only runs the pending main-looper
        // work, so the window add posted by showFloat is done before attachment is checked.
        Game.idleUntil(() -> true, 0);
        MyFloatView view = floatView(manager);
        assertTrue(view.isAttachedToWindow());
        // A second call must leave the same single view in place, which is the one removed and
        // checked later.
        manager.showFloat(); // once only

        view.findViewById(game.getResources().getIdentifier("ln_my_float_img", "id", game.getPackageName())).performClick();
        assertTrue(view.isMenuShowing());
        ViewGroup menu = view.findViewById(game.getResources().getIdentifier("ln_my_float_menu", "id", game.getPackageName()));
        // Entries follow the init order: child 0 is tagged "user" and child 1 is tagged "bbs".
        assertEquals(2, menu.getChildCount());
        assertEquals("user", menu.getChildAt(0).getTag());
        assertEquals("bbs", menu.getChildAt(1).getTag());
        // Tapping an entry both closes the menu and opens that entry's url in a LnWebViewDialog.
        menu.getChildAt(1).performClick();
        assertFalse(view.isMenuShowing());
        LnWebViewDialog page = (LnWebViewDialog) ShadowDialog.getLatestDialog();
        WebView web = page.findViewById(game.getResources().getIdentifier("ln_webview_webview", "id", game.getPackageName()));
        assertEquals("http://127.0.0.1:18380/official/page/protocol?bbs", shadowOf(web).getLastLoadedUrl());

        manager.removeFloat();
        Game.idleUntil(() -> true, 0);
        assertFalse(view.isAttachedToWindow());
        // Removing an already removed float must not throw.
        manager.removeFloat();

        // an init without the float shows nothing
        ValroVanContext.initResultBean.is_float = false;
        // The stored manager is cleared so that the next getInstance builds a fresh one, which
        // reads the changed is_float.
        FloatManager.setInstance(null);
        FloatManager off = FloatManager.getInstance(game);
        off.showFloat();
        Game.idleUntil(() -> true, 0);
        assertFalse(floatView(off).isAttachedToWindow());
    }
}
