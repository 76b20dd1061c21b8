package co.welralio.simswipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;
import co.welralio.simswipe.activity.login.SignUpActivity;
import co.welralio.simswipe.activity.main.MainActivity;
import co.welralio.simswipe.common.PrefHelper;
import co.welralio.simswipe.common.Util;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the backend replacement once and points the app at it, through a front that lets a test
 * answer a method itself; helpers to wait and to log in.
 */
public abstract class AppTestBase {

    protected static final String DEMO_EMAIL = "demo@simswipe.example";
    protected static final String DEMO_PASSWORD = "demo1234";

    /** Answers that a test gives in place of the backend's, by method; cleared after each test. */
    protected static final Map<String, String> serverAnswers = new ConcurrentHashMap<>();

    private static BackendServer server;
    private static int userCount;

    protected Application app;
    protected ActivityController<MainActivity> mainScreen;

    @Before
    public void startBackend() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
            HttpServer front = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            front.createContext("/", AppTestBase::answer);
            front.start();
            System.setProperty("simswipe.server_url", "http://127.0.0.1:" + front.getAddress().getPort() + "/");
        }
        app = RuntimeEnvironment.getApplication();
        PrefHelper.init(app);
    }

    /** Lets the answers still on their way arrive in this test, not the next one. */
    @After
    public void waitForAnswers() {
        serverAnswers.clear();
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** The app's server: the test's own answer for the method, else the backend's. */
    private static void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        int status = 200;
        if (serverAnswers.containsKey(method)) {
            body = serverAnswers.get(method).getBytes(StandardCharsets.UTF_8);
        } else {
            HttpURLConnection backend = (HttpURLConnection) new URL(server.url() + method).openConnection();
            backend.setDoOutput(true);
            try (OutputStream out = backend.getOutputStream()) {
                out.write(exchange.getRequestBody().readAllBytes());
            }
            status = backend.getResponseCode();
            try (InputStream in = status == 200 ? backend.getInputStream() : backend.getErrorStream()) {
                body = in == null ? new byte[0] : in.readAllBytes();
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the main looper until the condition holds, while the backend answers on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Waits for the activity to start another one, and returns that intent. */
    protected Intent waitForStarted(Class<? extends Activity> expected) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Runs the action and waits for the toast that it shows. */
    protected void waitForToast(String text, Runnable action) {
        int shown = ShadowToast.shownToastCount();
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String uniqueEmail() {
        return "user" + (++userCount) + "_" + System.nanoTime() + "@mail.example";
    }

    /** Starts MainActivity as the app does after a login, and waits for its pages. */
    protected MainActivity startMain(Intent intent) {
        mainScreen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = mainScreen.get();
        waitFor(() -> main.m_uiItem.getAdapter() != null);
        waitFor(() -> main.getSupportFragmentManager().getFragments().size() == 5);
        return main;
    }

    /** A returning user: SignUpActivity logs in with the kept email and password's MD5. */
    protected MainActivity loginAs(String email, String password) {
        PrefHelper.setPrefValue("email", email);
        PrefHelper.setPrefValue("password", Util.md5(password));
        Robolectric.buildActivity(SignUpActivity.class).setup();
        return startMain(waitForStarted(MainActivity.class));
    }

    /** A new user signs up by email on the sign-up screen. */
    protected MainActivity signUpNewUser() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        fillSignUp(signUp, "New", "User", uniqueEmail(), "secret1");
        signUp.findViewById(R.id.rly_create_account).performClick();
        return startMain(waitForStarted(MainActivity.class));
    }

    protected static void fillSignUp(Activity signUp, String first, String last, String email, String password) {
        ((TextView) signUp.findViewById(R.id.edt_firstname)).setText(first);
        ((TextView) signUp.findViewById(R.id.edt_lastname)).setText(last);
        ((TextView) signUp.findViewById(R.id.edt_email)).setText(email);
        ((TextView) signUp.findViewById(R.id.edt_password)).setText(password);
    }

    protected static boolean shown(View view) {
        assertNotNull(view);
        return view.getVisibility() == View.VISIBLE;
    }
}
