// Part of the stand-in backend (see StubServer): the endpoints of issue 3: the main screen and its tabs, settings, usage tips, ranks, the home popup.
package stubserver;

class HomeApi {

	static void register(StubServer server) {
		Store store = server.store;
	}
}
