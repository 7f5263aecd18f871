// Replacement for the app's backend: the endpoints of the survey jobs (see ReplacementServer).
package server;

final class SurveyEndpoints {
    private SurveyEndpoints() {}

    static void register(ReplacementServer s) {
        State state = s.state;
    }
}
