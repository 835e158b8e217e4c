/*
 * Raised by HttpUtil.request for codes below 200, including -1 for a missing status.
 */
package com.ixvelor.sfim.me.service.sfdownload.exception;

public class HttpTempResponseException extends FileBaseException {

	public HttpTempResponseException(String message) {
		super(message);
	}
}
