/*
 * Lazily builds one process-wide DefaultHttpClient over a ThreadSafeClientConnManager and returns
 * that same instance on every later call. The method is synchronized, so concurrent first calls
 * build the client only once.
 */
package com.obbevex.randivonal.comm;

import org.apache.http.HttpHost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class HttpClientFactory {
	private static DefaultHttpClient client;
	
	public static synchronized DefaultHttpClient getThreadSafeClient() {
		if(client!=null)
    		return client;
		
		// This first client only supplies the default params and scheme registry for the final
		// client below.
		client = new DefaultHttpClient();
		ClientConnectionManager mgr = client.getConnectionManager();
		
		HttpParams params = client.getParams();
		// The setting randivonal.server (host:port) sends every request, http or https, to that
		// server as a proxy.
		String server = System.getProperty("randivonal.server");
		if (server != null) {
			// The value must be host:port; the part after the first colon goes through parseInt.
			String[] hostPort = server.split(":");
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(hostPort[0], Integer.parseInt(hostPort[1])));
			// Requests for https URLs then go out over plain sockets on port 443.
			mgr.getSchemeRegistry().register(new Scheme("https", PlainSocketFactory.getSocketFactory(), 443));
		}
		client = new DefaultHttpClient(
		    new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
		
		return client;
	}
}
