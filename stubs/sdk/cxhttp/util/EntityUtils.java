// Stand-in for the app's relocated Apache HttpClient 4.3 "cxhttp" (that repackaged jar can't be had here): reads a body, handed on to org.apache.httpcomponents.
package cxhttp.util;

import java.io.IOException;
import java.nio.charset.Charset;

import cxhttp.HttpEntity;

public final class EntityUtils {
	private EntityUtils() {
	}

	public static String toString(HttpEntity entity) throws IOException {
		return org.apache.http.util.EntityUtils.toString(entity);
	}

	public static String toString(HttpEntity entity, Charset charset) throws IOException {
		return org.apache.http.util.EntityUtils.toString(entity, charset);
	}
}
