// Part of the stand-in backend (see StubServer): registers every area's endpoints.
package stubserver;

class Api {

	static void registerAll(StubServer server) {
		AccountApi.register(server);
		FileApi.register(server);
		HomeApi.register(server);
		ProfileApi.register(server);
		ChatApi.register(server);
		BookApi.register(server);
		PublishApi.register(server);
		OrderApi.register(server);
		ClassBuyApi.register(server);
		MyBooksApi.register(server);
		LiveApi.register(server);
		DiscoveryApi.register(server);
		TimetableApi.register(server);
		ExpertApi.register(server);
	}
}
