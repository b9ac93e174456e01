// Part of the stand-in backend (see StubServer): the endpoints of issue 9: class group-buy.
package stubserver;

class ClassBuyApi {

	static void register(StubServer server) {
		Store store = server.store;
	}
}
