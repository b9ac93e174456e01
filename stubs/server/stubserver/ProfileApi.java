// Part of the stand-in backend (see StubServer): the endpoints of issue 4: profile editing, addresses, certification, class-buy membership.
package stubserver;

class ProfileApi {

	static void register(StubServer server) {
		Store store = server.store;
	}
}
