// Stand-in for the app's relocated Apache HttpClient 4.3 "cxhttp" (that repackaged jar can't be had here): a POST, handed on to org.apache.httpcomponents.
package cxhttp.client.methods;

public class HttpPost extends org.apache.http.client.methods.HttpPost {
	public HttpPost(String uri) {
		super(ServerUrl.rewrite(uri));
	}
}
