// Part of the stand-in backend (see StubServer): the endpoints of issue 12: book discovery with comments, the daily question.
package stubserver;

class DiscoveryApi {

	static void register(StubServer server) {
		Store store = server.store;
	}
}
