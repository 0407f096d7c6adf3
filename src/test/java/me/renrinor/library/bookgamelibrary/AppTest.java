package me.renrinor.library.bookgamelibrary;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Toast;

import com.squareup.picasso.PicassoProvider;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** What the app's tests share: the stand-in servers, the cached catalogue and waiting for tasks. */
abstract class AppTest {

    @Before
    public void startHost() throws Exception {
        StandInServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Lets every task this test started finish and post its result inside this test, not the next. */
    @After
    public void finishTasks() throws Exception {
        FutureTask<Void> last = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static String catalogue() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/data/catalogo.json")), StandardCharsets.UTF_8);
    }

    static void cacheCatalogue() throws Exception {
        prefs("Librojuegos").edit().putString("lista", catalogue()).commit();
    }

    static boolean toastShown(String text) {
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            String shown = ReflectionHelpers.getField(shadowOf(toast), "text");
            if (shown != null && shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper, where background tasks post their results, until condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    static void awaitToast(final String text) throws Exception {
        await(() -> toastShown(text));
    }
}
