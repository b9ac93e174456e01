// Part of the stand-in backend (see StubServer): the endpoints of issue 13: the timetable, the school system, exam scores.
package stubserver;

class TimetableApi {

	static void register(StubServer server) {
		Store store = server.store;
	}
}
