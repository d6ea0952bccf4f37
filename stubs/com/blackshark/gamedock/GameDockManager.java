/*
 * Stand-in for the game dock service's client com.blackshark.gamedock.GameDockManager, which only
 * the game dock vendor's phones have. Written from UiUtils.isRejectInCallOn: one dock per process,
 * whose "reject calls while gaming (lite)" state a run turns on with setDisturbCallLiteOn.
 */
package com.blackshark.gamedock;

import android.content.Context;

public class GameDockManager {
    private static GameDockManager sService;
    private boolean mDisturbCallLiteOn;

    private GameDockManager() {
    }

    public static synchronized GameDockManager getService(Context context) {
        if (sService == null) {
            sService = new GameDockManager();
        }
        return sService;
    }

    public static boolean isDisturbCallLiteOn(Context context) {
        return getService(context).mDisturbCallLiteOn;
    }

    /** What the dock's own settings do when the user turns call rejection on or off. */
    public void setDisturbCallLiteOn(boolean on) {
        mDisturbCallLiteOn = on;
    }
}
