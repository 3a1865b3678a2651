package server;

import com.norvivan.androidapp.AppTest;
import com.norvivan.androidapp.R;

import org.junit.Test;

/**
 * The start command (README), not a test: AppTest starts the stand-in with its seed, writes the
 * server setting and the token and starts MainActivity under Robolectric; this prints its first screen.
 */
public class StartApp extends AppTest {
    @Test
    public void printFirstScreen() {
        System.out.println("First screen (server " + server.url() + "): " + activity.getString(R.string.alarms));
        for (int i = 0; i < list().getCount(); i++) {
            System.out.println("  " + list().getItemAtPosition(i));
        }
    }
}
