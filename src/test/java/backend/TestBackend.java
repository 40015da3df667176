package backend;

/**
 * Test only: what no request to the back end stand-in can do. Each test starts from an empty back end,
 * and a test may give a user credit (credits are billing).
 */
public final class TestBackend {
    private TestBackend() {}

    public static void clear() {
        synchronized (BackendServer.class) {
            BackendServer.users.clear();
            BackendServer.events.clear();
            BackendServer.meetings.clear();
        }
    }

    public static void setCredit(String fid, int credit) {
        synchronized (BackendServer.class) {
            BackendServer.user(fid).credit = credit;
        }
    }

    public static String webLogin(String fid) {
        synchronized (BackendServer.class) {
            return BackendServer.user(fid).webNode;
        }
    }
}
