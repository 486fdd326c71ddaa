// Stand-in for the Rhythm ad SDK: the listener an AdView answers its requests through (on the main thread).
package com.rhythmnewmedia.sdk.display;

import com.rhythmnewmedia.sdk.NoAdReason;

public interface AdEventListener<T> {
	void onWillRequestAd(T ad);
	void onAdReceived(T ad);
	void onAdReady(T ad);
	void onNoAdReceived(T ad, NoAdReason reason);
}
