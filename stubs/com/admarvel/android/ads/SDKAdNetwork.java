// Stand-in for the AdMarvel ad SDK: the network an ad came from; the stand-in only serves its own placeholder.
package com.admarvel.android.ads;

public enum SDKAdNetwork {
	ADMARVEL
}
