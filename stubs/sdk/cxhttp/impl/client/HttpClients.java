// Stand-in for the app's relocated Apache HttpClient 4.3 "cxhttp" (that repackaged jar can't be had here): makes clients of org.apache.httpcomponents.
package cxhttp.impl.client;

import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public final class HttpClients {
	private HttpClients() {
	}

	/**
	 * Plain http only: httpclient's own TLS socket factory can't start where the platform's legacy
	 * org.apache.http classes come first on the class path (as under Robolectric), so "https" is
	 * refused with an IOException unless piaoshu.server turns the URL into one of the stub server.
	 */
	public static CloseableHttpClient createDefault() {
		return new CloseableHttpClient(org.apache.http.impl.client.HttpClients.custom()
				.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder
						.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory())
						.build()))
				.build());
	}
}
