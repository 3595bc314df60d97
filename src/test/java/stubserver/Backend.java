package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * For tests: starts the replacement backend in this JVM, waits for the app's async work and seeds
 * users. Robolectric sandboxes may each load stubserver's classes again, so the running server is
 * only reached through the JVM-global instance StubServer.start() keeps, by reflection with JDK types.
 */
public class Backend {

    public static void start() {
        StubServer.start();
    }

    /** Runs the main looper and sleeps until cond holds; fails after about 15 s. */
    public static void await(BooleanSupplier cond) {
        // Counted, not timed: Robolectric fakes the clock that System.currentTimeMillis reads.
        for (int i = 0; i < 750; i++) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for the app");
    }

    /** Requests the running server got for that path, e.g. "/api/sketchcode/notification/list.php". */
    public static int hits(String path) {
        return (Integer) call("StubServer", "hits", path);
    }

    /**
     * After a screen's first request for path fails (before: the count until then), it is not sent
     * again at once, but once the clock has moved 3 s.
     */
    public static void assertAskedAgainOnlyAfterAPause(String path, int before) {
        await(() -> hits(path) > before);
        int[] rounds = {0};
        await(() -> ++rounds[0] == 50);
        assertEquals(before + 1, hits(path));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        await(() -> hits(path) == before + 2);
    }

    /** Creates a user in the running server's store; returns its uid. */
    public static String addUser(String email, String password, String username) {
        start();
        Object server = System.getProperties().get(StubServer.INSTANCE_KEY);
        if (server == null) {
            throw new IllegalStateException("port 443 is served by another process; its users can't be seeded from here");
        }
        try {
            Object store = server.getClass().getField("store").get(server);
            Object user = store.getClass().getMethod("addUser", String.class, String.class, String.class)
                    .invoke(store, email, password, username);
            if (user == null) {
                throw new IllegalArgumentException("email taken: " + email);
            }
            return (String) user.getClass().getField("uid").get(user);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a static method of one of the running server's classes, e.g. call("TutorialsApi", "pending", "tutorial"). */
    public static Object call(String className, String method, Object... args) {
        start();
        Object server = System.getProperties().get(StubServer.INSTANCE_KEY);
        if (server == null) {
            throw new IllegalStateException("port 443 is served by another process");
        }
        try {
            for (Method m : server.getClass().getClassLoader().loadClass("stubserver." + className).getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(null, args);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("no " + className + "." + method);
    }
}
