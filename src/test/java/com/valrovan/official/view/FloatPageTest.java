/*
 * Drives the overseas float page from the float button to its JavaScript answers. After a login
 * with float_url set, tapping the float opens an OverseaWebViewDialog whose OverSeaWebView loads
 * that url. The test then checks how the page's WebViewClient routes links, and the
 * ReWebChromeClient file chooser with its storage permission step. It also makes bridge calls
 * through the "valrovanJS" interface, whose answers come back as a javascript: url loaded into the
 * same view. Facebook screens are answered by building each started FacebookActivity and passing
 * its result back to the game activity. Last, a newer Host activity is handed to
 * FusionSdkJsApiAdapter, and the test checks that later bridge calls start activities from it.
 */
package com.valrovan.official.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrovan.official.jsbridge.filechoose.ReWebChromeClient;
import com.valrovan.official.jsbridge.reactive.WebViewJavaScriptFunctionImpl;
import com.valrovan.official.jsbridge.view.OverSeaWebView;
import com.valrovan.official.logic.OverseaFloatManager;
import com.valrovan.sdk.js.FusionSdkJsApiAdapter;
import com.valrovan.sdk.platform.InvokeActionsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import standin.backend.OfficialRoutes;
import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class FloatPageTest {
    /**
     * The same url is sent as float_url and expected as the first load; PAGE plus a query then
     * serves as a link on the same site.
     */
    private static final String PAGE = "http://127.0.0.1:18380/official/page/float";

    /**
     * Set by openFloatPage and read by answerFacebook and the permission steps, so openFloatPage
     * has to run first.
     */
    private Activity game;

    /** Logs in with the float page set, taps the float button and returns the page's web view. */
    private OverSeaWebView openFloatPage() throws Exception {
        OfficialRoutes.INIT_FLAGS.put("float_url", PAGE);
        game = InvokeActionsTest.startAndLogIn();
        // The float view appears only after login finishes on the looper, so this waits up to 5000
        // ms for it.
        Game.idleUntil(() -> OverseaFloatManager.getInstance().getOverseaFloatView() != null, 5000);
        OverseaFloatView floatView = OverseaFloatManager.getInstance().getOverseaFloatView();
        assertTrue(floatView.isAttachedToWindow());
        floatView.performClick();
        OverseaWebViewDialog dialog = (OverseaWebViewDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        OverSeaWebView page = dialog.findViewById(game.getResources().getIdentifier("ln_ovs_webview", "id", game.getPackageName()));
        assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
        return page;
    }

    /** What the page's JS does: valrovanJS.callNative(json). */
    private static void callNative(WebView page, String json) {
        // The object registered under "valrovanJS" is called directly, just as page script would
        // call it; a true return means the JSON was accepted, and the looper is then drained so
        // the answer reaches the page.
        WebViewJavaScriptFunctionImpl bridge = (WebViewJavaScriptFunctionImpl) shadowOf(page).getJavascriptInterface("valrovanJS");
        assertTrue(bridge.callNative(json));
        Game.idleUntil(() -> true, 0);
    }

    /** Answers the Facebook screen the SDK started from the game activity. */
    private void answerFacebook() {
        ShadowActivity.IntentForResult started;
        // Started intents are popped in the order they were started; the loop discards earlier
        // ones until it reaches the FacebookActivity intent.
        do { // passes over the login screen
            started = shadowOf(game).getNextStartedActivityForResult();
        } while (!started.intent.getComponent().getClassName().equals(com.facebook.FacebookActivity.class.getName()));
        // The FacebookActivity is built from the very intent the SDK started, and its result code
        // and data are sent back to the game activity as onActivityResult.
        Activity fb = Robolectric.buildActivity(com.facebook.FacebookActivity.class, started.intent).setup().get();
        shadowOf(game).receiveResult(started.intent, shadowOf(fb).getResultCode(), shadowOf(fb).getResultIntent());
        Game.idleUntil(() -> true, 0);
    }

    @Test
    public void floatPageSharesPicksFilesAndHearsResults() throws Exception {
        OverSeaWebView page = openFloatPage();
        // The latest dialog here is still the float page dialog opened above.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelableOnTouchOutside()); // setCancel(false) holds
        WebViewClient links = shadowOf(page).getWebViewClient();
        // A link under PAGE returns true and is loaded into this same view.
        assertTrue(links.shouldOverrideUrlLoading(page, PAGE + "?tab=2"));          // the same site, in the page
        assertEquals(PAGE + "?tab=2", shadowOf(page).getLastLoadedUrl());
        // A link to another host also returns true, but the view keeps its last url and an
        // activity is started with that Uri as data.
        assertTrue(links.shouldOverrideUrlLoading(page, "https://elsewhere.example/"));  // another site: the browser
        assertEquals(PAGE + "?tab=2", shadowOf(page).getLastLoadedUrl());
        assertEquals(Uri.parse("https://elsewhere.example/"), shadowOf(game).getNextStartedActivity().getData());
        ReWebChromeClient chrome = (ReWebChromeClient) shadowOf(page).getWebChromeClient();
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        // A minimal set of chooser parameters: MODE_OPEN for one image type, with no title, hint
        // or intent of its own.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        // chosen::set receives the picked Uris; the chooser first shows an AlertDialog of options.
        assertTrue(chrome.onShowFileChooser(page, chosen::set, params));
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 leads to a READ_EXTERNAL_STORAGE request rather than straight to a picker.
        shadowOf(options).clickOnItem(0); // picture
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The permission is granted in the shadow application first, so any check made after the
        // result is delivered (request code 0x101) finds it held, and the picker intent is
        // started.
        game.onRequestPermissionsResult(0x101, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // Returning RESULT_OK with the content Uri as data must reach the callback as the first
        // array entry.
        shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(picture, chosen.get()[0]);

        // A share with a url needs one Facebook screen; the answer is a shareCallBack javascript
        // url carrying the callbackFunc name and status 1.
        callNative(page, "{\"funcName\":\"shareFacebook\",\"params\":[\"https://game.example/share\"],\"callbackFunc\":\"onShared\"}");
        answerFacebook();
        String js = shadowOf(page).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:shareCallBack(") && js.contains("\"onShared\"") && js.contains("\"status\":1"));

        // The friend invite needs two Facebook screens in turn, so answerFacebook runs twice
        // before the answer is read.
        callNative(page, "{\"funcName\":\"shareFacebookFd\",\"params\":[\"come play\"],\"callbackFunc\":\"onInvited\"}");
        answerFacebook(); // the gaming login first
        answerFacebook(); // then the friend finder
        js = shadowOf(page).getLastLoadedUrl();
        assertTrue(js, js.contains("\"onInvited\"") && js.contains("\"status\":1"));

        // An empty url answers at once with status 0, without any Facebook screen, so nothing is
        // answered here.
        callNative(page, "{\"funcName\":\"shareFacebook\",\"params\":[\"\"],\"callbackFunc\":\"onEmpty\"}");
        js = shadowOf(page).getLastLoadedUrl();
        assertTrue(js, js.contains("\"onEmpty\"") && js.contains("\"status\":0"));

        // A JSON null parameter gets the same immediate status 0 as an empty string.
        callNative(page, "{\"funcName\":\"shareFacebook\",\"params\":[null],\"callbackFunc\":\"onNull\"}");
        js = shadowOf(page).getLastLoadedUrl();
        assertTrue(js, js.contains("\"onNull\"") && js.contains("\"status\":0"));

        // These calls carry no callbackFunc; callNative only requires that they are accepted and
        // that the looper drains.
        callNative(page, "{\"funcName\":\"bindEmail\",\"params\":[\"x\"]}");
        callNative(page, "{\"funcName\":\"openAiHelp\"}");

        Host later = Robolectric.buildActivity(Host.class).setup().get();
        // Handing a newer activity to getInstance makes it the starter for later bridge calls;
        // Host records what it was asked to start, which proves it.
        FusionSdkJsApiAdapter.getInstance(later);                  // a later activity hosts the page
        callNative(page, "{\"funcName\":\"shareFacebook\",\"params\":[\"https://game.example/share\"],\"callbackFunc\":\"onShared\"}");
        assertEquals(com.facebook.FacebookActivity.class.getName(), later.started.getComponent().getClassName());
    }

    /** An activity that keeps what it was asked to start. */
    public static class Host extends Activity {
        /**
         * Null until the first start; each start replaces it with the newest intent.
         */
        Intent started;

        @Override
        public void startActivityForResult(Intent intent, int requestCode, android.os.Bundle options) {
            started = intent;
            super.startActivityForResult(intent, requestCode, options);
        }
    }
}
