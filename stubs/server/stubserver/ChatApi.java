// Part of the stand-in backend (see StubServer): the endpoints of issue 5: chat users, tip messages, SMS notices, finding users, friends, rankings.
package stubserver;

class ChatApi {

	static void register(StubServer server) {
		Store store = server.store;
	}
}
