/*
 * Stand-in for the game dock service's client com.blackshark.gamedock.GameDockManager, which only
 * the game dock vendor's phones have. Written from UiUtils.isRejectInCallOn: one dock per process,
 * whose "reject calls while gaming (lite)" state is off, as no dock settings are here.
 */
package com.blackshark.gamedock;

import android.content.Context;

public class GameDockManager {
    private static GameDockManager sService;

    private GameDockManager() {
    }

    public static synchronized GameDockManager getService(Context context) {
        if (sService == null) {
            sService = new GameDockManager();
        }
        return sService;
    }

    public static boolean isDisturbCallLiteOn(Context context) {
        return false;
    }
}
