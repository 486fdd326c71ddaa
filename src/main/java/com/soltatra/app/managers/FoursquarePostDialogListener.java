/*
 * Callbacks from the check-in post dialog: the posted text, or cancel.
 */
package com.soltatra.app.managers;

interface FoursquarePostDialogListener {
	public void didFinishWithText(String text);
	public void didCancel();
}
