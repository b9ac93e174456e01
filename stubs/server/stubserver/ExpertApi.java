// Part of the stand-in backend (see StubServer): the endpoints of issue 14: expert share.
package stubserver;

class ExpertApi {

	static void register(StubServer server) {
		Store store = server.store;
	}
}
