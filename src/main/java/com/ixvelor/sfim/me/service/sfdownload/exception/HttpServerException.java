/*
 * Raised by HttpUtil.request for codes 500 and above, except 511.
 */
package com.ixvelor.sfim.me.service.sfdownload.exception;

public class HttpServerException extends FileBaseException {

	public HttpServerException(String message) {
		super(message);
	}
}
