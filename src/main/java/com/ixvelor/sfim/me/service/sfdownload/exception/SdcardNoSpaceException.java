/*
 * Raised when free storage bytes are fewer than the requested size.
 */
package com.ixvelor.sfim.me.service.sfdownload.exception;

public class SdcardNoSpaceException extends FileBaseException {
	
	public SdcardNoSpaceException(String message) {
		super(message);
	}
}
