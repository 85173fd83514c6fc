// Stand-in for the ads SDK's initialization callback (play-services-ads is served by no registry).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
