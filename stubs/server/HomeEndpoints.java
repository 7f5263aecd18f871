// Replacement for the app's backend: the endpoints of the home jobs (see ReplacementServer).
package server;

final class HomeEndpoints {
    private HomeEndpoints() {}

    static void register(ReplacementServer s) {
        State state = s.state;
    }
}
