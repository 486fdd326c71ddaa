// Stand-in for the Rhythm ad SDK: why a request got no ad; the stand-in only answers NO_FILL.
package com.rhythmnewmedia.sdk;

public enum NoAdReason {
	NO_FILL
}
