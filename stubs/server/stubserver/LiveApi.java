// Part of the stand-in backend (see StubServer): the endpoints of issue 11: live rooms.
package stubserver;

class LiveApi {

	static void register(StubServer server) {
		Store store = server.store;
	}
}
