/*
 * Application class that extends SugarApp and adds nothing to its startup.
 */
package de.solnenor.verflixteeins.app;

import com.orm.SugarApp;

public class VerflixteEinsApp extends SugarApp {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
