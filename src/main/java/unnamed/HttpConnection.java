/*
 * Wraps HttpURLConnection as a Connection. The constructor opens the connection object without
 * connecting, the setters configure it, and openInputStream connects and returns the body stream.
 * Most failures are printed and turned into null or 0 return values instead of being thrown, so
 * callers must check results. Only disconnect and openOutputStream let an IOException through.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpConnection implements Connection {
	String url = "";
	public HttpURLConnection connection = null;

	public HttpConnection() {
	}

	/**
	 * If the URL is malformed or opening fails, connection stays null, and the null-checking
	 * methods below then do nothing.
	 */
	public HttpConnection(String url) {
		this.url = url;
		URL myUrl;
		try {
			myUrl = new URL(url);
			connection = (HttpURLConnection) myUrl.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public InputStream openInputStream() {
		InputStream in = null;
		try {
			// Sets a 30-second connect timeout just before connecting; the read timeout stays at
			// the platform default.
			connection.setConnectTimeout(30 * 1000);
			connection.connect();
			in = connection.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in;
	}

	public void disconnect() throws IOException {
		if (connection != null)
			connection.disconnect();
	}

	public void setHeader(String name, String value) {
		if (connection != null) {
			connection.setRequestProperty(name, value);
		}
	}

	/**
	 * Returns 0 when there is no connection or the request fails;
	 * HttpURLConnection.getResponseCode sends the request itself if it is not yet connected.
	 */
	public int getResponseCode() {
		int statusCode = 0;
		try {
			if (connection != null) {
				statusCode = connection.getResponseCode();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return statusCode;
	}

	public Map<String, List<String>> getHeaders() {
		Map<String, List<String>> map = null;

		try {
			if (connection != null) {
				map = connection.getHeaderFields();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	public void useGetMethod(String name) {

		try {
			if (connection != null)
				connection.setRequestMethod("GET");
		} catch (ProtocolException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null instead of throwing when there is no underlying connection.
	 */
	public OutputStream openOutputStream() throws IOException {
		return connection != null ? connection.getOutputStream() : null;
	}

	public void setUseCaches(boolean b) {
		if (connection != null)
			connection.setUseCaches(b);
	}

	public void setDoOutput(boolean b) {
		if (connection != null)
			connection.setDoOutput(b);
	}

}
