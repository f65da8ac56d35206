package com.lorvetor.sdk.api;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.lorvetor.backend.BackendStub;
import com.lorvetor.sdk.TestGame;
import com.lorvetor.sdk.bridge.AbsSDKPlugin;
import com.lorvetor.sdk.bridge.DebugPlugin;
import com.lorvetor.sdk.bridge.SDKConfig;
import com.lorvetor.sdk.core.SdkState;
import com.lorvetor.sdk.plugin.PluginsManager;
import com.lorvetor.sdk.storage.ConfigStore;
import com.lorvetor.testsupport.SdkTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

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
        TestGame.waitFor("activation", () -> backend.activationCount(uuid) == 1
                && !com.lorvetor.sdk.util.AppUtils.shouldReport(app));
        app.onCreate();
        TestGame.settle();
        assertEquals(1, backend.activationCount(uuid));
        assertEquals(uuid, ConfigStore.getInstance().getUuid());

        AbsSDKPlugin plugin = SdkState.getSdkPlugin();
        XwSDK.onApplicationCreate(app);
        assertSame(plugin, SdkState.getSdkPlugin());

        AtomicReference<Throwable> offMain = new AtomicReference<>();
        Thread worker = new Thread(() -> {
            try {
                XwSDK.onApplicationCreate(app);
            } catch (Throwable t) {
                offMain.set(t);
            }
        });
        worker.start();
        worker.join();
        assertTrue(offMain.get() instanceof IllegalStateException);
    }

    @Test
    public void pluginComesFromTheConfigElseDebugPlugin() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestGame.addAsset(app, "xw_sdk_plugin.cfg", "{\"plugin_name\":\"" + ChannelPlugin.class.getName()
                + "\",\"sdk_id\":\"23\",\"is_debug\":\"1\",\"extra\":\"x\"}");
        AbsSDKPlugin configured = PluginsManager.createSdkPlugin(app);
        assertEquals(ChannelPlugin.class, configured.getClass());
        assertEquals("23", configured.getSdkId());
        assertEquals("x", configured.getExtra());

        TestGame.addAsset(app, "xw_sdk_plugin.cfg", "{\"plugin_name\":\"" + Activity.class.getName()
                + "\",\"sdk_id\":\"23\"}");
        AbsSDKPlugin fallback = PluginsManager.createSdkPlugin(app);
        assertEquals(DebugPlugin.class, fallback.getClass());
        assertEquals("10000", fallback.getSdkId());
    }

    /** A channel's plugin, as a channel package would bring it. */
    public static class ChannelPlugin extends DebugPlugin {
        public ChannelPlugin(Context context) {
            super(context);
        }
    }
}
