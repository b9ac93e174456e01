// Part of the stand-in backend (see StubServer): the endpoints of issue 7: publishing a book.
package stubserver;

class PublishApi {

	static void register(StubServer server) {
		Store store = server.store;
	}
}
