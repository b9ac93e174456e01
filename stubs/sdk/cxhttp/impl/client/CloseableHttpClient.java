// Stand-in for the app's relocated Apache HttpClient 4.3 "cxhttp" (that repackaged jar can't be had here): the client, handed on to org.apache.httpcomponents.
package cxhttp.impl.client;

import java.io.IOException;

import org.apache.http.client.methods.HttpUriRequest;

import cxhttp.client.ClientProtocolException;
import cxhttp.client.methods.CloseableHttpResponse;

public class CloseableHttpClient {
	private final org.apache.http.impl.client.CloseableHttpClient client;

	CloseableHttpClient(org.apache.http.impl.client.CloseableHttpClient client) {
		this.client = client;
	}

	public CloseableHttpResponse execute(HttpUriRequest request) throws IOException, ClientProtocolException {
		try {
			return new CloseableHttpResponse(client.execute(request));
		} catch (org.apache.http.client.ClientProtocolException e) {
			throw new ClientProtocolException(e);
		}
	}

	public void close() throws IOException {
		client.close();
	}
}
