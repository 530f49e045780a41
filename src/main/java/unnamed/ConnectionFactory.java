package unnamed;

import java.io.IOException;

public class ConnectionFactory {

	public static Connection fromUrl(String url) throws IOException {
		Connection connection = null;
		
		int len = url.indexOf("://");
		if(len != -1) {
			int indexOfColon = url.lastIndexOf(':');
			String protocolName = url.substring(0, len).trim().toLowerCase( );
			if (protocolName.equals("socket")) {
				if(indexOfColon - (len + 3) <= 0 || ((indexOfColon + 1) >= url.length())){
				}
				else{
					String host = url.substring(len + 3, indexOfColon);
					String port = url.substring(indexOfColon + 1).trim();
					connection = new SocketConnection(host, Integer.parseInt(port));
				}
			} 
			else if (protocolName.equals("http") || protocolName.equals("https")) {
				connection = new HttpConnection(url);
			}
	    }
		return connection;
	}

	/**
	 * The port argument is not used; only the URL decides the connection.
	 */
	public static Connection fromUrlWithPort(String url,int port) throws IOException {
		return fromUrl(url);
	}
}
