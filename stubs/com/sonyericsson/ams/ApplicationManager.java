/*
 * Stand-in for the phone's application manager, which only the handset has: it records and
 * prints each start request instead of starting another application.
 */
package com.sonyericsson.ams;

import java.util.Vector;

public final class ApplicationManager {
    private static final ApplicationManager manager = new ApplicationManager();

    /** Each start request, as "application,vendor,arguments". */
    public final Vector requests = new Vector();

    public static ApplicationManager getApplicationManager() {
        return manager;
    }

    public void startApplication(String application, String vendor, String arguments, boolean exitCurrent) {
        String request = application + "," + vendor + "," + arguments;
        requests.addElement(request);
        System.out.println("ApplicationManager: start " + request + (exitCurrent ? " (exit current)" : ""));
    }
}
