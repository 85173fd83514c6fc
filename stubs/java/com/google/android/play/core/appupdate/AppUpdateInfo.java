// Stand-in for Google Play's in-app update info (play core is served by no registry).
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateInfo {
    private final int _mAvailability;

    AppUpdateInfo(int availability) {
        _mAvailability = availability;
    }

    public int updateAvailability() {
        return _mAvailability;
    }

    // Every type of update is allowed once one is available.
    public boolean isUpdateTypeAllowed(int updateType) {
        return _mAvailability == UpdateAvailability.UPDATE_AVAILABLE;
    }
}
