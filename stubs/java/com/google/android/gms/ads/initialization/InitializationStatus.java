// Stand-in for the ads SDK's initialization status (play-services-ads is served by no registry).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
