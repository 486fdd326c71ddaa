/*
 * Hook script registered under type "post_hook"; all invocation logic comes from HookScript.
 */
package com.soltatra.app.models.other.scripts;

public class PostHookScript extends HookScript {
	public String getType() {
		return "post_hook";
	}
}
