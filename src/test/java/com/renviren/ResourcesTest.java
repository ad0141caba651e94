/*
 * Robolectric tests that load the app's built resources and manifest data and check them against
 * expected values. They cover R ids resolving to their own names, the app label and dev server
 * settings, cleartext access to the dev host, adaptive launcher icon layers, theme attributes, and
 * whether drawables, fonts and bundled files open. Each test reads from the shared Resources and
 * ApplicationInfo taken from the Robolectric application.
 */
package com.renviren;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.res.*;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.security.net.config.*;
import java.lang.reflect.Field;
import java.nio.file.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();
    private final ApplicationInfo info = app.getApplicationInfo();

    @Test
    public void everyIdNamesItsResource() throws Exception {
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field f : type.getFields()) {
                // Style names with dots appear in R with underscores, so the underscores are
                // turned back into dots; for example, Theme_App_SplashScreen is expected as
                // "com.renviren:style/Theme.App.SplashScreen".
                String name = type == R.style.class ? f.getName().replace('_', '.') : f.getName();
                assertEquals("com.renviren:" + type.getSimpleName() + "/" + name, res.getResourceName(f.getInt(null)));
            }
        }
    }

    @Test
    public void labelAndDevServer() {
        assertEquals(R.string.app_name, info.labelRes);
        assertEquals("renviren", res.getString(R.string.app_name));
        String host = res.getString(R.string.react_native_dev_server_ip);
        assertEquals("localhost", host);
        assertEquals(8081, res.getInteger(R.integer.react_native_dev_server_port));
        assertEquals(R.xml.network_security_config, info.networkSecurityConfigRes);
        // Parses the network security XML named by the manifest and asks whether plain HTTP to the
        // dev host is allowed, which is what lets the app reach the server at localhost:8081.
        assertTrue(new ApplicationConfig(new XmlConfigSource(app, info.networkSecurityConfigRes, info))
                .isCleartextTrafficPermitted(host));
    }

    @Test
    public void launcherIconsAreAdaptive() throws Exception {
        assertEquals(R.mipmap.ic_launcher, info.icon);
        assertEquals(R.mipmap.ic_launcher_round, info.roundIconRes);
        for (int id : new int[] {info.icon, info.roundIconRes}) {
            assertTrue(res.getDrawable(id, null) instanceof AdaptiveIconDrawable);
            XmlResourceParser xml = res.getXml(id);
            for (int layer : new int[] {R.color.iconBackground, R.mipmap.ic_launcher_foreground}) {
                // Skips ahead to the next start tag at depth 2 or more, meaning a child of the
                // root element, which sits at depth 1. The first match must hold the background
                // colour and the second the foreground, so the layer order matters. Attribute
                // index 0 is taken to be the layer's resource reference.
                while (xml.next() != XmlResourceParser.START_TAG || xml.getDepth() < 2) {}
                assertEquals(layer, xml.getAttributeResourceValue(0, 0));
            }
        }
    }

    @Test
    public void themes() {
        assertEquals(R.style.AppTheme, info.theme);
        Resources.Theme splash = res.newTheme();
        splash.applyStyle(R.style.Theme_App_SplashScreen, true);
        // The attribute order must match the ids array by index, and colorAccent sits at index 5,
        // past the end of ids.
        TypedArray a = splash.obtainStyledAttributes(new int[] {android.R.attr.colorPrimary,
                android.R.attr.colorPrimaryDark, android.R.attr.editTextBackground,
                android.R.attr.windowSplashScreenBackground, android.R.attr.windowSplashScreenAnimatedIcon,
                android.R.attr.colorAccent});
        int[] ids = {R.color.colorPrimary, R.color.colorPrimaryDark, R.drawable.rn_edit_text_material,
                R.color.splashscreen_background, R.drawable.splashscreen_logo};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], a.getResourceId(i, 0));
        }
        assertTrue(a.hasValue(5)); // colorAccent, from Theme.Material
    }

    @Test
    public void assetsOpen() throws Exception {
        for (Field f : R.drawable.class.getFields()) {
            assertNotNull(res.getDrawable(f.getInt(null), null));
        }
        // This path is resolved against the test's working directory, so the packaged PNG bytes
        // are compared with the source files.
        String npm = "node_modules/@react-navigation/elements/lib/module/assets/";
        for (String name : new String[] {"back-icon", "back-icon-mask", "clear-icon", "close-icon", "search-icon"}) {
            // Hyphens are dropped from the resource names, so "back-icon-mask" is looked up as the
            // field ending in "_backiconmask".
            Field f = R.drawable.class.getField("node_modules_reactnavigation_elements_lib_module_assets_"
                    + name.replace("-", ""));
            assertArrayEquals(Files.readAllBytes(Path.of(npm + name + ".png")),
                    res.openRawResource(f.getInt(null)).readAllBytes());
        }
        for (Field f : R.raw.class.getFields()) {
            // Every raw resource except keep is expected to load as a font.
            if (f.getInt(null) != R.raw.keep) {
                assertNotNull(res.getFont(f.getInt(null)));
            }
        }
        assertTrue(new String(res.openRawResource(R.raw.keep).readAllBytes()).contains("tools:keep="));
    }
}
