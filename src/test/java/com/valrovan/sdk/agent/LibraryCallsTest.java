/*
 * Calls library entry points directly on plain activities, as a game would. The tests cover
 * DisplayAdapter.hasNotch with vendor system properties and features, and LnPatchBridge before and
 * after setTo. They also check JSAndroid's visitor id kept across activities, and FixMapper on a
 * VM where its native part is unavailable. Each test builds its own fresh activity.
 */
package com.valrovan.sdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;

import com.valrovan.official.fix.LnPatchBridge;
import com.valrovan.official.jsbridge.filechoose.JSAndroid;
import com.valrovan.sdk.so.FixMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Library calls that nothing in the program starts, called as a game would. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    /**
     * A plain Activity is driven through setup, so no game code runs with it.
     */
    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void hasNotchAsksEachVendor() {
        Activity a = activity();
        // Without any vendor property or feature, the answer is false.
        assertFalse(DisplayAdapter.hasNotch(a));
        ShadowSystemProperties.override("ro.miui.notch", "1"); // Xiaomi
        assertTrue(DisplayAdapter.hasNotch(a));
        // The property is reset to "0" so the next true can come only from the system feature.
        ShadowSystemProperties.override("ro.miui.notch", "0");
        shadowOf(a.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true); // Oppo
        assertTrue(DisplayAdapter.hasNotch(a));
    }

    @Test
    public void patchBridgeFallsBackToTheAppUntilAPatchIsSet() {
        Activity a = activity();
        // The patch state is static, so it is cleared first; with no patch, every getter falls
        // back to the app's own values.
        LnPatchBridge.setTo(null, "", null, false, null);
        assertEquals(a.getPackageName(), LnPatchBridge.getPackageName(a));
        assertEquals(a.getPackageCodePath(), LnPatchBridge.getCodePath(a));
        Resources own = LnPatchBridge.getResources(a);
        // The returned Resources is a new instance, yet it resolves the same strings as the app's
        // own.
        assertNotSame(a.getResources(), own);
        assertEquals(a.getString(android.R.string.ok), own.getString(android.R.string.ok));

        // Once a patch is set, the version, code path and package name come from the patch values.
        LnPatchBridge.setTo("com.patched", "2", a.getResources(), true, "/data/patch.apk");
        assertTrue(LnPatchBridge.hasPatch());
        assertEquals("2", LnPatchBridge.getVersion());
        assertEquals("/data/patch.apk", LnPatchBridge.getCodePath(a));
        assertEquals("com.patched", LnPatchBridge.getPackageName(a));
    }

    @Test
    public void pageVisitorIdIsKeptAndReadBack() {
        Activity a = activity();
        // Before writeData, giveInformation returns an empty string.
        assertEquals("", new JSAndroid(a).giveInformation("{}"));
        new JSAndroid(a).writeData("visitor-42");
        Activity later = activity();
        // A separate activity reads the same id, so the value outlives the JSAndroid and the
        // activity that wrote it.
        assertEquals("visitor-42", new JSAndroid(later).giveInformation("{}"));
        new JSAndroid(later).openAndroid("{}");
        // openAndroid finishes the activity that hosts the bridge.
        assertTrue(later.isFinishing());
    }

    @Test
    public void fixMapperReportsThisVmCannotBePatched() throws Exception {
        // On this VM setup reports false, and a replace request throws
        // UnsupportedOperationException with a readable message.
        assertFalse(FixMapper.setup());
        try {
            FixMapper.addReplaceMethod(Object.class.getMethod("toString"), Object.class.getMethod("hashCode"));
            fail();
        } catch (UnsupportedOperationException expected) {
            assertTrue(expected.getMessage().contains("cannot be patched"));
        }
        // where the library cannot load (here a second copy of the class: the first holds the library)
        byte[] code = Files.readAllBytes(Paths.get(FixMapper.class.getResource("FixMapper.class").toURI()));
        Class<?> copy = new ClassLoader(FixMapper.class.getClassLoader()) {
            Class<?> load() {
                return defineClass(FixMapper.class.getName(), code, 0, code.length);
            }
        }.load();
        assertEquals(false, copy.getMethod("setup").invoke(null));
    }
}
