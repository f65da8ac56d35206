/*
 * Before each test, beforeTest waits for leftover SDK threads and restores the backend's operator
 * data. It then clears or resets the static fields of the classes in PROCESS_STATE and empties the
 * SDK directory, and only after that runs Robolectric's own setup. backend() starts the shared
 * backend on first use. createClassLoaderConfig keeps the backend and this package out of
 * Robolectric's sandbox, so the tests and the runner see the same static backend.
 */
package com.lorvetor.testsupport;

import com.lorvetor.backend.BackendStub;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric with the backend stand-in up before any app starts, the SDK pointed at it by the
 * JVM's proxy setting, and each test starting as a fresh app process (the SDK's static state reset)
 * on a fresh device.
 */
public class SdkTestRunner extends RobolectricTestRunner {
    /**
     * Loaded by name through the sandbox class loader, because the test code uses the sandbox's
     * copies of these classes and not the runner's.
     */
    private static final String[] PROCESS_STATE = {"com.lorvetor.sdk.core.SdkState",
        "com.lorvetor.sdk.storage.ConfigStore", "com.lorvetor.sdk.storage.SettingsStore",
        "com.lorvetor.sdk.util.ReportUtils", "com.lorvetor.sdk.util.AppUtils", "com.lorvetor.sdk.util.Logger",
        "com.lorvetor.sdk.permission.PermissionActivity", "com.reyun.sdk.ReYunGame"};
    private static BackendStub backend;
    /**
     * Kept so that data a test replaced through setOperatorData is restored before the next test.
     */
    private static String operatorData;

    public SdkTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** The backend stand-in, started once for the JVM; each test starts with stubs/operator.json. */
    public static synchronized BackendStub backend() {
        // Port 0 lets the system choose a free port, and the proxy properties can only be set once
        // that port is known.
        if (backend == null) {
            try {
                operatorData = new String(Files.readAllBytes(Paths.get("stubs/operator.json")), StandardCharsets.UTF_8);
                backend = BackendStub.start(0, operatorData);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        }
        return backend;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Without these exclusions, the sandbox would load its own SdkTestRunner and BackendStub,
        // and backend() called from a test would find a separate, null static field.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.lorvetor.backend")
                .doNotAcquirePackage("com.lorvetor.testsupport")
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // the previous test's background work (the SDK's unnamed threads) ends first, as its process would
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads created without a name get names like "Thread-7", and each one gets up to 10
            // seconds to end.
            if (thread.getName().matches("Thread-\\d+")) {
                thread.join(10000);
            }
        }
        backend().setOperatorData(operatorData);
        for (String name : PROCESS_STATE) {
            for (Field field : sandbox.getRobolectricClassLoader().loadClass(name).getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
                // Collections and maps, even final ones, are emptied in place. Other final fields
                // are left alone because they cannot be reassigned.
                if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                } else if (!Modifier.isFinal(mod)) {
                    Class<?> type = field.getType();
                    // A one-element primitive array holds that type's default, so int fields
                    // become 0 and boolean fields false. Reference fields become null.
                    field.set(null, type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null);
                }
            }
        }
        // and a fresh device: no SDK files from an earlier test
        Class<?> paths = sandbox.getRobolectricClassLoader().loadClass("com.lorvetor.sdk.core.SdkPaths");
        // listFiles returns null when the directory does not exist, which the loop below treats as
        // empty.
        File[] files = new File((String) paths.getField("sdkDir").get(null)).listFiles();
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
        // Robolectric's setup runs last, after the static state and files have been reset.
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
