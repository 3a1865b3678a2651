package com.norvivan.androidapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.norvivan.androidapp.activity.MainActivity;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** Starts the stand-in, signs in (writes the token) and starts MainActivity against it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;
    protected MainActivity activity;

    @Before
    public void start() throws Exception {
        server = new StubServer();
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putString("server", server.url()).putString("jwt", server.token).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> list().getCount() == 3);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Idles the main looper until condition holds: requests run on their own threads. */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for the snackbar that ends each actionCall and gives its text. */
    protected String snackbar() throws InterruptedException {
        await(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    protected ListView list() {
        return activity.findViewById(R.id.list);
    }

    protected void click(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends DialogFragment> T dialog(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected View inDialog(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }
}
