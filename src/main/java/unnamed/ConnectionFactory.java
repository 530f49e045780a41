package unnamed;

import java.io.IOException;

public class ConnectionFactory {

	public static Connection fromUrl(String url) throws IOException {
		Connection connection = null;
		
		int len = url.indexOf("://");
		if(len != -1) {
			int indexOfDdt = url.lastIndexOf(':');
			String protocolName = url.substring(0, len).trim().toLowerCase( );
			if (protocolName.equals("socket")) {
				if(indexOfDdt - (len + 3) <= 0 || ((indexOfDdt + 1) >= url.length())){
				}
				else{
					String host = url.substring(len + 3, indexOfDdt);
					String ping = url.substring(indexOfDdt + 1).trim();
					connection = new SocketConnection(host, Integer.parseInt(ping));
				}
			} 
			else if (protocolName.equals("http") || protocolName.equals("https")) {
				connection = new HttpConnection(url);
			}
	    }
		return connection;
	}

	public static Connection fromUrlWithPort(String url,int port) throws IOException {
		Connection connection = null;
		connection = fromUrl(url);
		return connection;
	}
}
