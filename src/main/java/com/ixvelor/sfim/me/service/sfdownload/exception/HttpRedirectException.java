/*
 * Raised by HttpUtil.request for codes 300 to 399, because redirects are not followed.
 */
package com.ixvelor.sfim.me.service.sfdownload.exception;

public class HttpRedirectException extends FileBaseException {

	public HttpRedirectException(String message) {
		super(message);
	}
}
