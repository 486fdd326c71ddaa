// Stand-in for the Foursquare OAuth library: an error answered by Foursquare (never raised by the stand-in).
package com.jiramot.foursquare.android;

public class FoursquareError extends Throwable {
	public FoursquareError(String message) {
		super(message);
	}
}
