package me.renrinor.library.bookgamelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ListaActivityTest extends AppTest {

    private static String cached() {
        return prefs("Librojuegos").getString("lista", "");
    }

    private static String rowTitle(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_autor_comentario))
                .getText().toString();
    }

    @Test
    public void theFirstStartDownloadsCachesAndListsTheCatalogue() throws Exception {
        ListaActivity activity = Robolectric.buildActivity(ListaActivity.class).setup().get();
        awaitToast("Se han descargado 5 librojuegos");
        assertEquals(5, new JSONArray(cached()).length());
        ListView list = activity.findViewById(R.id.lv_listalibros);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("La nave perdida", rowTitle(list, 2));
        TextView lecturas = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_lecturas);
        assertEquals("1500", lecturas.getText().toString());
    }

    @Test
    public void theMenuDownloadsAgainAndReplacesTheCache() throws Exception {
        prefs("Librojuegos").edit().putString("lista", "[]").commit();
        ListaActivity activity = Robolectric.buildActivity(ListaActivity.class).setup().get();
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_listalibros)).getAdapter().getCount());
        shadowOf(activity).clickMenuItem(R.id.action_actualizarlibros);
        awaitToast("Se han descargado 5 librojuegos");
        assertEquals(5, new JSONArray(cached()).length());
        assertEquals(5, ((ListView) activity.findViewById(R.id.lv_listalibros)).getAdapter().getCount());
    }

    @Test
    public void aRowOpensTheStoryList() throws Exception {
        cacheCatalogue();
        ListaActivity activity = Robolectric.buildActivity(ListaActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_listalibros);
        list.performItemClick(null, 1, 1);
        assertEquals(CuentoListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aReplyThatIsNoArrayKeepsTheCache() throws Exception {
        Path notAnArray = Files.createTempFile("catalogo", ".json");
        Files.write(notAnArray, "{\"error\":\"mantenimiento\"}".getBytes());
        Path catalogue = StandInServer.catalogue;
        StandInServer.catalogue = notAnArray;
        try {
            prefs("Librojuegos").edit().putString("lista", "[]").commit();
            ListaActivity activity = Robolectric.buildActivity(ListaActivity.class).setup().get();
            shadowOf(activity).clickMenuItem(R.id.action_actualizarlibros);
            awaitToast("Se han descargado 0 librojuegos");
            assertEquals("[]", cached());
        } finally {
            StandInServer.catalogue = catalogue;
        }
    }

    @Test
    public void anEntryMissingARequiredKeyLeavesTheListUnset() throws Exception {
        JSONArray books = new JSONArray(catalogue());
        books.getJSONObject(3).remove("autor");
        prefs("Librojuegos").edit().putString("lista", books.toString()).commit();
        ListaActivity activity = Robolectric.buildActivity(ListaActivity.class).setup().get();
        assertNull(((ListView) activity.findViewById(R.id.lv_listalibros)).getAdapter());
    }
}
