// Replacement for the app's backend: the endpoints of the signup jobs (see ReplacementServer).
package server;

final class SignupEndpoints {
    private SignupEndpoints() {}

    static void register(ReplacementServer s) {
        State state = s.state;
    }
}
