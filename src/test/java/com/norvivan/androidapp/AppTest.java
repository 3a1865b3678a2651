package com.norvivan.androidapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Pair;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.norvivan.androidapp.activity.MainActivity;
import com.norvivan.androidapp.service.ServiceHandler;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import server.StubServer;

/** Starts the stand-in, signs in (writes the token) and starts MainActivity against it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;
    protected MainActivity activity;

    @Before
    public void start() throws Exception {
        // FileProvider keeps the roots of the first test's folders, which change with each test
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server = new StubServer();
        signIn(server.token);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> list().getCount() == 3);
    }

    @After
    public void stop() {
        server.stop();
    }

    protected void signIn(String token) {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putString("server", server.url()).putString("jwt", token).commit();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until condition holds: requests run on their own threads. */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    protected ListView list() {
        return activity.findViewById(R.id.list);
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected <T> T fragment(String tag) {
        idle();
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The newest dialog shown. */
    protected Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /** Fills the field with id (android.R.id.edit: the one of a one-field dialog) and presses button which. */
    protected void fillAndPress(Dialog dialog, int id, String text, int which) {
        if (text != null) {
            ((EditText) dialog.findViewById(id)).setText(text);
        }
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    /** Item id of the stand-in's collection, as it holds it now. */
    protected JSONObject item(String collection, int id) {
        JSONArray items = server.data.optJSONArray(collection);
        for (int i = 0; i < items.length(); i++) {
            if (items.optJSONObject(i).optInt("id") == id) {
                return items.optJSONObject(i);
            }
        }
        return null;
    }

    /** Adds file through the form's picker, as the picker app answers. */
    protected Uri pick(Dialog form, File file) throws Exception {
        Files.write(file.toPath(), "hello".getBytes());
        form.findViewById(R.id.add_file).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        return Uri.fromFile(file);
    }

    /** Plays the download service for the newest request: fetches it with its headers and reports success. */
    protected void download() throws Exception {
        DownloadManager manager = activity.getSystemService(DownloadManager.class);
        ShadowDownloadManager shadow = shadowOf(manager);
        long id = shadow.getRequestCount() - 1;
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(id));
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        for (Pair<String, String> header : request.getRequestHeaders()) {
            connection.setRequestProperty(header.first, header.second);
        }
        Files.write(new File(request.getDestination().getPath()).toPath(), ServiceHandler.readAll(connection.getInputStream()));
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }

    /** Waits for the snackbar that ends each actionCall and gives its text. */
    protected String snackbar() throws InterruptedException {
        await(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        return text(com.google.android.material.R.id.snackbar_text);
    }

    /** The data of the next activity started, waiting for background threads. */
    protected String started() throws InterruptedException {
        Intent[] intent = new Intent[1];
        await(() -> intent[0] != null || (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0].getDataString();
    }
}
