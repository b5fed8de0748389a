/*
 * Application subclass holding process-wide state: one Activity reference behind a getter and
 * setter, and a public activity list that PrintImageDetailAct's helpers add to without duplicates.
 */
package com.fenrino.p200demoen.app;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class ActivityApp extends Application {


    private Activity uiactivty;

    public Activity getUiactivty() {
        return uiactivty;
    }

    public void setUiactivty(Activity uiactivty) {
        this.uiactivty = uiactivty;
    }

    public List<Activity> actList = new ArrayList<Activity>();
}
