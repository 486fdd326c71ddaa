// Stand-in for the Foursquare OAuth library: an error of the sign-in dialog (never raised by the stand-in).
package com.jiramot.foursquare.android;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
