// Part of the stand-in backend (see StubServer): registers every area's endpoints.
package stubserver;

class Api {

	static void registerAll(StubServer server) {
		AccountApi.register(server);
	}
}
