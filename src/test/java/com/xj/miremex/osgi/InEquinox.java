package com.xj.miremex.osgi;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Runs a test class inside Equinox, as a class of a fragment of the project's bundle, so that it
 * meets the preferences, the extension registry and the other services of the platform.
 */
public class InEquinox extends Runner {

    private static Bundle host;

    private final Runner runner;

    public InEquinox(Class<?> testClass) throws Exception {
        runner = new BlockJUnit4ClassRunner(host().loadClass(testClass.getName()));
    }

    private static synchronized Bundle host() throws Exception {
        if (host == null) {
            Path target = Paths.get("target").toAbsolutePath();
            BundleContext context = Equinox.start(target,
                    Equinox.fragment(target.resolve("equinox/tests"), target.resolve("test-classes")).toString());
            for (Bundle bundle : context.getBundles()) {
                if ("com.xj.miremex.ui".equals(bundle.getSymbolicName())) {
                    host = bundle;
                }
            }
            if (host == null || host.getState() == Bundle.INSTALLED) {
                throw new IllegalStateException("The bundle com.xj.miremex.ui does not resolve");
            }
        }
        return host;
    }

    @Override
    public Description getDescription() {
        return runner.getDescription();
    }

    @Override
    public void run(RunNotifier notifier) {
        runner.run(notifier);
    }
}
