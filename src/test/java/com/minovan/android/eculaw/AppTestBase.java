package com.minovan.android.eculaw;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import com.minovan.android.eculaw.model.LoginModel;
import com.minovan.android.eculaw.model.LoginModelProvider;
import com.minovan.android.eculaw.server.EculawServer;
import com.minovan.android.eculaw.util.Perser;
import com.minovan.android.eculaw.util.SessionManager;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the server replacement for each test and lets replies from other threads arrive. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    protected EculawServer server;

    @Before
    public void startServer() throws Exception {
        server = EculawServer.start(EculawServer.port());
        // Picasso's singleton outlives each test's application: after the first test its loads
        // would never show the picture.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Pulls the list down: the spinner shows and the layout calls the listener it was given, as
     *  at the end of a drag past the trigger; the spinner must then stop. */
    protected void pull(SwipeRefreshLayout container) throws ReflectiveOperationException {
        container.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(container)).onRefresh();
        waitUntil(() -> !container.isRefreshing());
    }

    /** Runs the main looper until the condition holds (replies come from other threads). */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts the seeded user in the session, as a login does. */
    protected LoginModel loginUser(String email) {
        LoginModel model = Perser.getLoginCradential(new JSONObject(server.user(email)));
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(model);
        return model;
    }

    protected LoginModelProvider loginProvider(String email) {
        LoginModelProvider model = Perser.getLoginCradentialProvider(new JSONObject(server.user(email)));
        new SessionManager(RuntimeEnvironment.getApplication()).createProLoginSession(model);
        return model;
    }
}
