/*
 * Raised by HttpUtil.request for response codes 400 to 499.
 */
package com.ixvelor.sfim.me.service.sfdownload.exception;

public class HttpRequestException extends FileBaseException {

	public HttpRequestException(String message) {
		super(message);
	}
}
