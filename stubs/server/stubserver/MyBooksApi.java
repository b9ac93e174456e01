// Part of the stand-in backend (see StubServer): the endpoints of issue 10: my lent, borrowed and requested books, my orders, my collection.
package stubserver;

class MyBooksApi {

	static void register(StubServer server) {
		Store store = server.store;
	}
}
