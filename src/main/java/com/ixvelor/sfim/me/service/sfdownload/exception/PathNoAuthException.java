/*
 * Raised when the download directory exists but is not writable.
 */
package com.ixvelor.sfim.me.service.sfdownload.exception;

public class PathNoAuthException extends FileBaseException {

	public PathNoAuthException(String message) {
		super(message);
	}
}
