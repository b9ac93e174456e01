// Stand-in for the app's relocated Apache HttpClient 4.3 "cxhttp" (that repackaged jar can't be had here): a response, handed on to org.apache.httpcomponents.
package cxhttp.client.methods;

import java.io.Closeable;
import java.io.IOException;

import org.apache.http.entity.HttpEntityWrapper;

import cxhttp.HttpEntity;

public class CloseableHttpResponse implements Closeable {
	private final org.apache.http.client.methods.CloseableHttpResponse response;

	public CloseableHttpResponse(org.apache.http.client.methods.CloseableHttpResponse response) {
		this.response = response;
	}

	/** null when the response has no body. */
	public HttpEntity getEntity() {
		org.apache.http.HttpEntity entity = response.getEntity();
		return entity == null ? null : new Entity(entity);
	}

	public void close() throws IOException {
		response.close();
	}

	private static final class Entity extends HttpEntityWrapper implements HttpEntity {
		Entity(org.apache.http.HttpEntity entity) {
			super(entity);
		}
	}
}
