/*
 * Raised by HttpUtil.request when the response code is exactly 511.
 */
package com.ixvelor.sfim.me.service.sfdownload.exception;

public class HttpNetAuthException extends FileBaseException {

	public HttpNetAuthException(String message) {
		super(message);
	}
}
