// Stand-in for the app's relocated Apache HttpClient 4.3 "cxhttp" (that repackaged jar can't be had here): an HTTP protocol error.
package cxhttp.client;

import java.io.IOException;

public class ClientProtocolException extends IOException {
	public ClientProtocolException(Throwable cause) {
		super(cause);
	}
}
