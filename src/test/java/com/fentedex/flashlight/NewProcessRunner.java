package com.fentedex.flashlight;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Test helper: runs each test in a Robolectric sandbox of its own, so the app starts in it as in a
 * new process: its singletons, static caches and static initializers (PreferenceStore's
 * preferences, PackageFilter's whitelist, the EventBus registrations) begin anew instead of
 * carrying over from the tests before. Costs a sandbox start (about 10 s) per test.
 */
public class NewProcessRunner extends RobolectricTestRunner {

    public NewProcessRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** Sandboxes are keyed by this configuration: a name of no real class makes it one per test. */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("process." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }
}
