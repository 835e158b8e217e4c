/*
 * Raised when external storage is not in the mounted state.
 */
package com.ixvelor.sfim.me.service.sfdownload.exception;

public class NoSdcardException extends FileBaseException {
	
	public NoSdcardException(String message) {
		super(message);
	}
}
