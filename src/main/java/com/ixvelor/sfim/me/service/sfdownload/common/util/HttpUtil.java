/*
 * Builds and runs the HTTP requests of the download code and reads file names and charsets from
 * URLs and responses. openConnection configures and connects a connection, reports the outcome to
 * RequestMonitor, and returns null on any failure. request wraps it: it keeps only 2xx responses
 * and turns every other code into a typed exception after disconnecting. getRangeHeaders builds a
 * header map for request that asks for the rest of a file from a byte offset. The result of
 * getCharset can be passed as the charset of getFileNameFromHeader.
 */
package com.ixvelor.sfim.me.service.sfdownload.common.util;

import android.util.Log;

import com.ixvelor.sfim.analytics.RequestMonitor;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.me.service.sfdownload.exception.HttpNetAuthException;
import com.ixvelor.sfim.me.service.sfdownload.exception.HttpRedirectException;
import com.ixvelor.sfim.me.service.sfdownload.exception.HttpRequestException;
import com.ixvelor.sfim.me.service.sfdownload.exception.HttpServerException;
import com.ixvelor.sfim.me.service.sfdownload.exception.HttpTempResponseException;
import com.ixvelor.sfim.me.service.sfdownload.exception.ParameterException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import evvirel.commons.util.Logger2;

public class HttpUtil {
	
	private HttpUtil() {
		
	}
	
	/**
	 * <pre>
	 * 根据URL解析出文件名。
	 * 文件名：URL分割后的最后一段(编码)。
	 * </pre>
	 * @param url
	 * @param charset
	 * @return 文件名称
	 */
	public static String getFileNameFromUrl(String url, String charset) {
		/*
		 * the filename of task's url
		 */
		if (url == null || url.isEmpty()) {
			return null;
		}
		
		String taskName = null;

		try {
			// Everything after the last slash becomes the name, including any query. For example,
			// .../dir/a%20b.apk gives "a b.apk", and a URL with no slash is used whole. Decoding
			// always uses UTF-8.
			taskName = url.substring(url.lastIndexOf("/") + 1);
			// A malformed escape, such as a lone %, makes decode throw, and the method then
			// returns null.
			taskName = URLDecoder.decode(taskName, "utf-8");
		} catch (Exception e) {
			Logger2.error(HttpUtil.class, "Exception.", e);
			return null;
		}

		return taskName;
	}

	/**
	 * <pre>
	 * 获取请求响应内容编码方式（先从响应头获取，获取不到再取默认值）。
	 * </pre>
	 * @param http Http Connection
	 * @return 编码
	 */
	public static String getCharset(HttpURLConnection http) {
		
		String defaultCharset = "utf-8";
		String charsetKey = "charset";

		// A missing Content-Type gives null here and leads to the utf-8 default.
		String contentType = http.getContentType();
		String charset = null;
		if (contentType != null) {
			int index = contentType.toLowerCase().indexOf(charsetKey); // 特殊情况：charset=ISO-8859-1怎么办
			if (index >= 0) {
				// For text/html; charset="GBK" the text after the key is ="GBK". The part after
				// the first = is "GBK", and removing the quotes leaves GBK. Any parameters that
				// follow the charset stay in the result.
				charset = contentType.substring(index + charsetKey.length());
				index = charset.indexOf("=") + 1;
				charset = charset.substring(index);
				charset = charset.replace("\"", "");
			}
		}
		// A charset= with nothing after it also falls back to utf-8.
		if (charset == null || charset.isEmpty()) {
			charset = defaultCharset;
		}

		return charset;
	}

	/**
	 * <pre>
	 * 根据请求响应头获取文件名
	 * 编码先从响应头获取，获取不到再取默认值utf-8。
	 * </pre>
	 * @param http Http Connection
	 * @param charset 编码方式
	 * @return 响应头的文件名称
	 */
	@SuppressWarnings("all")
	public static String getFileNameFromHeader(HttpURLConnection http, String charset) {
		String FILE_NAME = "filename";

		String fileName = null;
		String headerValue = null;

		try {
			headerValue = http.getHeaderField("Content-Disposition");
			if (headerValue != null) { // filename="" 可能为空字符串
				// The raw header is turned back into bytes with the platform default charset and
				// then decoded with the given charset. An unsupported charset name throws, and the
				// method returns null.
				headerValue = new String(headerValue.getBytes(), charset);

				int index = headerValue.indexOf(FILE_NAME);
				if (index >= 0) {
					// attachment; filename="a.apk" gives a.apk. When the header has no filename
					// key, the result stays null.
					fileName = headerValue.substring(index + FILE_NAME.length());

					index = fileName.indexOf("=") + 1;
					fileName = fileName.substring(index);
					fileName = fileName.replace("\"", "");
				}
			}
		} catch (Exception e) {
			Logger2.error(HttpUtil.class, "Exception.", e);
		}

		return fileName;
	}
	
	/**
	 * <pre>
	 * 打开http连接
	 * </pre>
	 * @param url
	 * @param props
	 * @param methodTye
	 * @return 请求响应值
	 * @throws HttpNetAuthException 
	 * @throws HttpTempResponseException 
	 * @throws HttpServerException 
	 * @throws HttpRequestException 
	 * @throws HttpRedirectException 
	 */
	public static HttpURLConnection request(String url, Map<String, String> props, String methodTye) 
			throws HttpNetAuthException, HttpTempResponseException, HttpServerException, HttpRequestException, HttpRedirectException {
		
		HttpURLConnection conn = null;
		int respCode = 0;
		
		try {
			// openConnection has already sent the request. A null result from it, a malformed URL
			// or a parameter error all make this method return null instead of throwing.
			conn = openConnection(new URL(url), methodTye, props);
		} catch (ParameterException e) {
			Logger2.error(HttpUtil.class, "ParameterException.", e);
			return null;
		} catch (MalformedURLException e) {
			return null;
		}
		
		if (conn == null) {
			return null;
		}
		
		try {
			respCode = conn.getResponseCode();
			// Any code outside 200 to 299 closes the connection before the matching exception
			// below is raised. Callers therefore never receive an open connection on failure.
			if (respCode < 200 || respCode >= 300) {
				conn.disconnect();
				conn = null;
				LogUtil.error("HttpUtil", "connect [" + url + "]," + "responsecode " + respCode);
			} else {
				LogUtil.info("HttpUtil", "connect [" + url + "]," + "responsecode " + respCode);
			}
			
			// The order of tests matters: 511 is tested before the general 500-and-above case. A
			// response with no valid status reads as -1 and falls into the below-200 case.
			if (respCode == 511) {
				throw new HttpNetAuthException("Network Authentication Required");
			} else if (respCode >= 500) {
				throw new HttpServerException("Server Error");
			} else if (respCode >= 400) {
				throw new HttpRequestException("Request Error");
			} else if (respCode >= 300) {
				throw new HttpRedirectException("Redirection Error");
			} else if (respCode < 200) {
				throw new HttpTempResponseException("The client should continue by sending the remainder of the request");
			}
			
		} catch (IOException e) {
			// An I/O error while reading the code disconnects the connection and returns null
			// instead of throwing.
			LogUtil.info("HttpUtil", Log.getStackTraceString(e));
			conn.disconnect();
			conn = null;
		}
		
		return conn;
	}
	
	
	
	/**
	 * <pre>
	 * 打开http连接。
	 * </pre>
	 * @param url
	 * @param method
	 * @param headers
	 * @return 请求响应值
	 * @throws ParameterException
	 */
	public static HttpURLConnection openConnection(URL url, String method, Map<String, String> headers) throws ParameterException {
		// A null URL is the only case turned into ParameterException. Every later failure in this
		// method returns null instead.
		if (url == null) {
			throw new ParameterException("parameters error!");
		}
		
		HttpURLConnection connection = null;
		
		try {
			if ("https".equalsIgnoreCase(url.getProtocol().toString())) {
				connection = (HttpsURLConnection)url.openConnection();
			} else {
				connection = (HttpURLConnection)url.openConnection();
			}
			
			connection.setRequestMethod(method);
			// The connect timeout is 5 seconds and the read timeout is 10 seconds. Redirects are
			// not followed, so 3xx codes reach request, which raises HttpRedirectException.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			connection.setInstanceFollowRedirects(false);
			// POST turns on a request body sent in 4096-byte chunks, with caching off. The method
			// name must match exactly, so a lower-case post skips this setup.
			if ("POST".equals(method)) {
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setUseCaches(false);
				connection.setChunkedStreamingMode(4096);
			}

			// add header
			Set<Entry<String, String>> entrySet;
			// Each map entry becomes one request header. getRangeHeaders builds such a map.
			if (headers != null && (entrySet = headers.entrySet()) != null) {
				for (Entry<String, String> entry : entrySet) {
					connection.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			
			connection.connect();
			
			// For non-POST methods, reading the code here completes the exchange and reports it.
			// For POST the code is not read, which leaves the body for the caller to write.
			if (!"POST".equals(method)) {
				RequestMonitor.report(url.toString(), connection.getResponseCode(), ""); 
			}
			return connection;
		} catch (ProtocolException e) {
			// Every failure path reports code 0 with the exception message and then falls through
			// to return null.
			String stackTrace = Log.getStackTraceString(e);
			LogUtil.info("HttpUtil", stackTrace);
			RequestMonitor.report(url.toString(), 0, e.getMessage()); 
		} catch (IOException e) {
			String stackTrace = Log.getStackTraceString(e);
			LogUtil.info("HttpUtil", stackTrace);
			RequestMonitor.report(url.toString(), 0, e.getMessage()); 
		} catch (Exception e) {
			String stackTrace = Log.getStackTraceString(e);
			LogUtil.info("HttpUtil", stackTrace);
			RequestMonitor.report(url.toString(), 0, e.getMessage()); 
		}
	
		return null;
	}

	/**
	 * <pre>
	 * 为已建立成功的http连接添加属性。
	 * Range表明获取内容的区段，而HTTP协议从0开始计数（bytes=fromPos-toPos，包括头尾）。
	 * </pre>
	 * @param startPos
	 * @return 请求分段头
	 */
	public static Map<String, String> getRangeHeaders(long startPos) {
		// A startPos of 2048 gives Range bytes=2048-, which asks for byte 2048 through the end.
		// Offsets count from 0, so passing the number of bytes already stored continues right
		// after them. That matches the append position set by FileUtil2.createRandomAccessFile.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-agent", "sfim-android"); // 设置用户代理，表明下载意向
		headers.put("Range", "bytes=" + startPos + "-"); // 到文件尾部为止
		return headers;
	}

}
