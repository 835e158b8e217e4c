/*
 * Raised when a missing download directory cannot be created under storage.
 */
package com.ixvelor.sfim.me.service.sfdownload.exception;

public class NoPathException extends FileBaseException {
	
	public NoPathException(String message) {
		super(message);
	}
}
