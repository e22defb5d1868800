/*
 * Runs tests under Robolectric, but tells its class loader not to acquire the org.apache.http and
 * gameserver packages. Those classes therefore come from the ordinary test class path rather than
 * Robolectric's own loader.
 */
package com.allato.spooky;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with httpclient's org.apache.http (not android-all's old copy) and one game-server stand-in shared
 * by every test.
 */
public class SpookyTestRunner extends RobolectricTestRunner {

    public SpookyTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from Robolectric's own configuration for the method and adds only these two
        // exclusions.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .doNotAcquirePackage("gameserver")
                .build();
    }
}
