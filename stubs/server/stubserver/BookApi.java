// Part of the stand-in backend (see StubServer): the endpoints of issue 6: drift books by type and campus, search, book detail, borrowing and buying.
package stubserver;

class BookApi {

	static void register(StubServer server) {
		Store store = server.store;
	}
}
