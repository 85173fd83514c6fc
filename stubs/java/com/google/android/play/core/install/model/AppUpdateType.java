// Stand-in for Google Play's in-app update types (play core is served by no registry).
package com.google.android.play.core.install.model;

public class AppUpdateType {
    public static final int IMMEDIATE = 1;
}
