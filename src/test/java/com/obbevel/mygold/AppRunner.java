package com.obbevel.mygold;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.SandboxTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.StubServer;

/**
 * Runs a test under Robolectric with the server stand-in up on a free port of 127.0.0.1, and
 * points the app's base URL setting (ApiClient's api.base.url) at it. The stand-in's classes stay
 * outside the sandbox, so the test and the app see the one running server. After each test it
 * lets the app's requests end (AppDriver.letRepliesCome), so that no late reply reaches the next test.
 */
public class AppRunner extends RobolectricTestRunner {
    static {
        try {
            int port = StubServer.start(0);
            System.setProperty("api.base.url", "http://127.0.0.1:" + port + "/");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(org.junit.runners.model.FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver")
                .doNotAcquirePackage("com.google.gson")
                .build();
    }

    @Override
    protected SandboxTestRunner.HelperTestRunner getHelperTestRunner(Class<?> bootstrappedTestClass) throws InitializationError {
        return new HelperTestRunner(bootstrappedTestClass) {
            @Override
            protected Statement withAfters(FrameworkMethod method, Object target, Statement statement) {
                Statement afters = super.withAfters(method, target, statement);
                return new Statement() {
                    @Override
                    public void evaluate() throws Throwable {
                        try {
                            afters.evaluate();
                        } finally {
                            // AppDriver as the sandbox loaded it.
                            bootstrappedTestClass.getClassLoader().loadClass(AppDriver.class.getName())
                                    .getMethod("letRepliesCome").invoke(null);
                        }
                    }
                };
            }
        };
    }
}
