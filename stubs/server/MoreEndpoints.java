// Replacement for the app's backend: the endpoints of the more jobs (see ReplacementServer).
package server;

final class MoreEndpoints {
    private MoreEndpoints() {}

    static void register(ReplacementServer s) {
        State state = s.state;
    }
}
