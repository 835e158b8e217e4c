/*
 * Common checked base type for all download errors here; carries only a message.
 */
package com.ixvelor.sfim.me.service.sfdownload.exception;

public class FileBaseException extends Exception {
	
	public FileBaseException(String message) {
		super(message);
	}
}
