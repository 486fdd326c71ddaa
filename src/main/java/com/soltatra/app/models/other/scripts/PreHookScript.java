package com.soltatra.app.models.other.scripts;

public class PreHookScript extends HookScript {
	public String getType() {
		// Pre hooks use an empty type name
		return "";
	}
}
