// Stand-in for Google Play's in-app update manager (play core is served by no registry). It
// answers "no update available" unless a test sets another answer with setUpdateAvailability.
// The update flow is an activity started for the caller's result, which a test hands back.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {
    private static int _mAvailability = UpdateAvailability.UPDATE_NOT_AVAILABLE;

    public static void setUpdateAvailability(int availability) {
        _mAvailability = availability;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(new AppUpdateInfo(_mAvailability));
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo info, int updateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        // Always starts; play core returns false when no update may start.
        activity.startActivityForResult(new Intent("in.app.update"), requestCode);
        return true;
    }
}
