// Stand-in for the app's relocated Apache HttpClient 4.3 "cxhttp" (that repackaged jar can't be had here): sends requests to the piaoshu.server base.
package cxhttp.client.methods;

final class ServerUrl {
	private ServerUrl() {
	}

	/** With the System property piaoshu.server set, its value replaces scheme://host[:port] of the URL. */
	static String rewrite(String url) {
		String server = System.getProperty("piaoshu.server");
		int scheme = url.indexOf("://");
		if (server == null || server.length() == 0 || scheme < 0) {
			return url;
		}
		int path = url.indexOf('/', scheme + 3);
		return server.replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
	}
}
