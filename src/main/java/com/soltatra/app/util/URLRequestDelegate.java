package com.soltatra.app.util;

/**
 * Hears how a URLRequest ended.
 */
public interface URLRequestDelegate {
	public void finishWithData(URLRequest request, StringBuilder data);
	public void finishWithFile(String path);
	public void failedWithError(URLRequest request, String error);
}
