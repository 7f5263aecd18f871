// Replacement for the app's backend: the endpoints of the myinfo jobs (see ReplacementServer).
package server;

final class MyInfoEndpoints {
    private MyInfoEndpoints() {}

    static void register(ReplacementServer s) {
        State state = s.state;
    }
}
