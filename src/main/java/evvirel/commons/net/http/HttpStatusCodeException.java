/*
 * IOException that also carries an integer HTTP status code, so code catching I/O failures can
 * read the code; each constructor stores it alongside the usual message and cause.
 */
package evvirel.commons.net.http;

import java.io.IOException;

import evvirel.commons.util.StringUtil;

/**
 * A subclass of {@link IOException} that carries an HTTP status code.
 */
public class HttpStatusCodeException extends IOException {

	private static final long serialVersionUID = 1L;

	private int statusCode;

	/**
	 * 构造函数<br>
	 */
	public HttpStatusCodeException(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * 构造函数<br>
	 */
	public HttpStatusCodeException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	/**
	 * 构造函数<br>
	 */
	public HttpStatusCodeException(int statusCode, String message,
			Throwable cause) {
		super(message, cause);
		this.statusCode = statusCode;
	}

	/**
	 * 构造函数<br>
	 */
	public HttpStatusCodeException(int statusCode, Throwable cause) {
		super(cause);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Joins the localized message with the code in brackets: "Not Found" and 404 give "Not
	 * Found[status code:404]".
	 */
	public String getStatusCodeAndMessage() {
		return StringUtil.toStringOrDefault(this.getLocalizedMessage(), "")
				+ "[status code:" + statusCode + "]";
	}

	/**
	 * Puts the class name before the message-and-code text, so the status code shows up in logs
	 * and stack traces.
	 */
	@Override
	public String toString() {
		return getClass().getName() + ": " + getStatusCodeAndMessage();
	}
}
