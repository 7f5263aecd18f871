// Replacement for the app's backend: the endpoints of the notification jobs (see ReplacementServer).
package server;

final class NotificationEndpoints {
    private NotificationEndpoints() {}

    static void register(ReplacementServer s) {
        State state = s.state;
    }
}
