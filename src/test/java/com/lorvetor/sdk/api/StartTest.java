/*
 * Checks SDK startup in the application. Config values come from the app's setup, DebugPlugin is
 * the default plugin, and one device activation is reported even when onCreate runs again.
 * XwSDK.onApplicationCreate is a no-op when repeated on the main thread and throws off it. The
 * second test puts plugin configs in the assets so that PluginsManager loads ChannelPlugin and
 * passes the Application's lifecycle calls to ProxyApplication, which records them in order. A
 * configured class that is not an SDK plugin falls back to DebugPlugin.
 */
package com.lorvetor.sdk.api;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.lorvetor.backend.BackendStub;
import com.lorvetor.sdk.TestGame;
import com.lorvetor.sdk.bridge.AbsSDKPlugin;
import com.lorvetor.sdk.bridge.DebugPlugin;
import com.lorvetor.sdk.bridge.ISDKApplication;
import com.lorvetor.sdk.bridge.SDKConfig;
import com.lorvetor.sdk.core.SdkState;
import com.lorvetor.sdk.plugin.PluginsManager;
import com.lorvetor.sdk.storage.ConfigStore;
import com.lorvetor.sdk.storage.SettingsStore;
import com.lorvetor.testsupport.SdkTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(SdkTestRunner.class)
public class StartTest {

    @Test
    public void appStartsTheSdkAndReportsTheActivationOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SDKConfig config = XwSDK.getSDKConfig();
        assertEquals(1001, config.getAppId());
        assertEquals("example-app-key", config.getAppKey());
        assertEquals(1, config.getOrientation());
        assertEquals("10000", config.getChannelId());
        assertEquals("1.2.7", XwSDK.getSDKVersionName());
        assertTrue(SdkState.getSdkPlugin() instanceof DebugPlugin);
        assertEquals("10000", SdkState.getSdkPlugin().getSdkId());

        BackendStub backend = SdkTestRunner.backend();
        String uuid = ConfigStore.getInstance().getUuid();
        // Activation is reported in the background, so this waits until the backend holds exactly
        // one activation for this device's uuid and AppUtils no longer wants to report.
        TestGame.waitFor("activation", () -> backend.activationCount(uuid) == 1
                && !com.lorvetor.sdk.util.AppUtils.shouldReport(app));
        // Running onCreate again must neither report a second activation nor change the stored
        // uuid.
        app.onCreate();
        TestGame.settle();
        assertEquals(1, backend.activationCount(uuid));
        assertEquals(uuid, ConfigStore.getInstance().getUuid());

        AbsSDKPlugin plugin = SdkState.getSdkPlugin();
        // A repeated call keeps the plugin instance created at startup instead of building a new
        // one.
        XwSDK.onApplicationCreate(app);
        assertSame(plugin, SdkState.getSdkPlugin());

        AtomicReference<Throwable> offMain = new AtomicReference<>();
        // The call must be made from a non-main thread, and its exception is captured because a
        // throw on another thread would not fail the test.
        Thread worker = new Thread(() -> {
            try {
                XwSDK.onApplicationCreate(app);
            } catch (Throwable t) {
                offMain.set(t);
            }
        });
        worker.start();
        // join ensures the worker has finished and any exception is stored before the check.
        worker.join();
        assertTrue(offMain.get() instanceof IllegalStateException);
    }

    @Test
    public void pluginsComeFromTheConfigElseDebugPlugin() throws Exception {
        XwApplication app = (XwApplication) RuntimeEnvironment.getApplication();
        SettingsStore.getInstance().setLastPayType(1);
        // sdk_id and extra from this config must reach the plugin, giving getSdkId "23" and
        // getExtra "x".
        TestGame.addAsset(app, "xw_sdk_plugin.cfg", "{\"plugin_name\":\"" + ChannelPlugin.class.getName()
                + "\",\"sdk_id\":\"23\",\"is_debug\":\"1\",\"extra\":\"x\"}");
        String proxyConfig = "{\"plugin_name\":\"" + ProxyApplication.class.getName() + "\"}";
        TestGame.addAsset(app, "xw_application_plugin.cfg", proxyConfig);
        app.onCreate();
        app.onConfigurationChanged(new Configuration());
        AbsSDKPlugin configured = SdkState.getSdkPlugin();
        assertEquals(ChannelPlugin.class, configured.getClass());
        assertEquals("23", configured.getSdkId());
        assertEquals("x", configured.getExtra());
        // The proxy gets its raw config string first, then attach, create and configuration, in
        // the order the Application receives them.
        assertEquals(List.of(proxyConfig, "attach", "create", "configuration"), ProxyApplication.calls);
        SettingsStore.getInstance().setLastPayType(2);
        assertEquals(List.of("--setLastPayType=2"), ShadowLog.getLogsForTag("xwsdk").stream()
                .map(log -> log.msg).filter(msg -> msg.startsWith("--setLastPayType")).collect(Collectors.toList()));

        // Activity is not an SDK plugin, so createSdkPlugin falls back to DebugPlugin with the
        // default sdk id "10000".
        TestGame.addAsset(app, "xw_sdk_plugin.cfg", "{\"plugin_name\":\"" + Activity.class.getName()
                + "\",\"sdk_id\":\"23\"}");
        AbsSDKPlugin fallback = PluginsManager.createSdkPlugin(app);
        assertEquals(DebugPlugin.class, fallback.getClass());
        assertEquals("10000", fallback.getSdkId());
    }

    /** A channel's proxy application, as a channel package would bring it. */
    public static class ProxyApplication implements ISDKApplication {
        /**
         * Static, since the SDK creates the proxy itself from the configured class name and the
         * test can reach the recorded calls only through the class.
         */
        static final List<String> calls = new ArrayList<>();

        @Override
        public void onApplicationPluginCreate(String pluginConfig) {
            calls.add(pluginConfig);
        }

        @Override
        public void onProxyAttachBaseContext(Context base) {
            calls.add("attach");
        }

        @Override
        public void onProxyCreate() {
            calls.add("create");
        }

        @Override
        public void onProxyConfigurationChanged(Configuration newConfig) {
            calls.add("configuration");
        }
    }

    /** A channel's plugin, as a channel package would bring it. */
    public static class ChannelPlugin extends DebugPlugin {
        public ChannelPlugin(Context context) {
            super(context);
        }
    }
}
