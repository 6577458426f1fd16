package com.selrorio;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the sample app under Robolectric with the stand-in server, outside a test run:
 *   mvn -q test-compile exec:exec -Drun.actions=click:btnCode,back,click:btnCode2,back,click:btnXml
 * Actions, comma-separated: click:ID_NAME, tap-ad (taps the shown ad), back. Screens go to target/run/.
 */
public final class RunApp {
    private RunApp() {}

    public static void main(String[] args) {
        // With no arguments, the session only snapshots the launcher screen.
        System.setProperty("run.actions", args.length > 0 ? String.join(",", args) : "");
        Result result = new JUnitCore().run(Request.method(AppSession.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exits with status 1 on any failure, so scripts can check the result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
