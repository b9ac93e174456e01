// Stand-in for the app's relocated Apache HttpClient 4.3 "cxhttp" (that repackaged jar can't be had here): a GET, handed on to org.apache.httpcomponents.
package cxhttp.client.methods;

public class HttpGet extends org.apache.http.client.methods.HttpGet {
	public HttpGet(String uri) {
		super(ServerUrl.rewrite(uri));
	}
}
