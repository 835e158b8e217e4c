/*
 * Raised by openConnection for a null URL. request catches it and returns null.
 */
package com.ixvelor.sfim.me.service.sfdownload.exception;

public class ParameterException extends FileBaseException {
	
	public ParameterException(String message) {
		super(message);
	}
}
