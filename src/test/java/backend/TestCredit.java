package backend;

/** Test only: sets a user's credit on the back end stand-in, which no request can do (credits are billing). */
public final class TestCredit {
    private TestCredit() {}

    public static void set(String fid, int credit) {
        synchronized (BackendServer.class) {
            BackendServer.user(fid).credit = credit;
        }
    }
}
