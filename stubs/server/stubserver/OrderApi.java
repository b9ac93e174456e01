// Part of the stand-in backend (see StubServer): the endpoints of issue 8: basket, orders, payment charges, the official store, the wallet.
package stubserver;

class OrderApi {

	static void register(StubServer server) {
		Store store = server.store;
	}
}
