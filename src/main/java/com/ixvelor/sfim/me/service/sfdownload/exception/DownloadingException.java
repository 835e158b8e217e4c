/*
 * Checked download error carrying a message. Handlers for FileBaseException also catch it.
 */
package com.ixvelor.sfim.me.service.sfdownload.exception;

public class DownloadingException extends FileBaseException {

	public DownloadingException(String message) {
		super(message);
	}
}
