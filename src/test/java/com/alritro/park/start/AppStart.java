package com.alritro.park.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start (README): runs the app the way a phone would, with Robolectric as its host. It checks
 * that the manifest's Application and launcher classes are built, then runs {@link AppSession},
 * which takes actions from standard input.
 */
public final class AppStart {
    static final String APPLICATION = "com.alritro.nest.RmadApplication";
    static final String LAUNCHER = "com.alritro.nest.WelcomeActivity";

    private AppStart() {
    }

    public static void main(String[] args) {
        for (String name : new String[] {APPLICATION, LAUNCHER}) {
            try {
                // Loading with initialize=false only checks that the class resolves and links; its
                // static initializers do not run here.
                Class.forName(name, false, AppStart.class.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                System.out.println("The app can't start yet: " + name + " is not built (" + e + ").");
                // Exit code 2 means the app is not built, and 1 means a session test failed, so a
                // caller can tell them apart.
                System.exit(2);
            }
        }
        Result result = new JUnitCore().run(AppSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
