// Replacement for the app's backend: the endpoints of the partner jobs (see ReplacementServer).
package server;

final class PartnerEndpoints {
    private PartnerEndpoints() {}

    static void register(ReplacementServer s) {
        State state = s.state;
    }
}
