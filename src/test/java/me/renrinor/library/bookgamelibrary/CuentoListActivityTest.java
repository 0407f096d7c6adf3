package me.renrinor.library.bookgamelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CuentoListActivityTest extends AppTest {

    private static List<String> titles(Activity activity) {
        ListView list = activity.findViewById(R.id.lv_cuentos);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add((String) list.getAdapter().getItem(i));
        }
        return titles;
    }

    @Test
    public void listsTheCachedStoriesAndOpensTheClickedOne() throws Exception {
        assertEquals(0, titles(Robolectric.buildActivity(CuentoListActivity.class).setup().get()).size());
        cacheCatalogue();
        CuentoListActivity activity = Robolectric.buildActivity(CuentoListActivity.class).setup().get();
        assertEquals(Arrays.asList("El castillo de las sombras", "Misterio en el expreso", "La nave perdida",
                "La ciudad de los lobos", "Cuentos para dormir"), titles(activity));

        ((ListView) activity.findViewById(R.id.lv_cuentos)).performItemClick(null, 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(CuentoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("cuento_id"));
        assertEquals("2", detail.getStringExtra("item_id"));
        assertEquals("Misterio en el expreso", detail.getStringExtra("titulo"));
    }

    private static BuscarActivity openBuscar(CuentoListActivity list) {
        shadowOf(list).clickMenuItem(R.id.action_buscar);
        ShadowActivity.IntentForResult buscar = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(BuscarActivity.class.getName(), buscar.intent.getComponent().getClassName());
        return Robolectric.buildActivity(BuscarActivity.class, buscar.intent).setup().get();
    }

    private static void filtrar(CuentoListActivity list, BuscarActivity buscar) {
        buscar.findViewById(R.id.btn_filtrar).performClick();
        assertTrue(buscar.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(buscar).getResultCode());
        shadowOf(list).receiveResult(shadowOf(list).peekNextStartedActivity(), Activity.RESULT_OK, null);
    }

    @Test
    public void searchFiltersAreStoredRestoredAndApplied() throws Exception {
        cacheCatalogue();
        CuentoListActivity list = Robolectric.buildActivity(CuentoListActivity.class).setup().get();
        BuscarActivity buscar = openBuscar(list);
        ((EditText) buscar.findViewById(R.id.et_nombre)).setText("LA");
        ((Spinner) buscar.findViewById(R.id.sp_idioma)).setSelection(3);
        ((Switch) buscar.findViewById(R.id.sw_completados)).setChecked(true);
        ((Switch) buscar.findViewById(R.id.sw_solorpg)).setChecked(true);
        filtrar(list, buscar);
        assertEquals(Arrays.asList("El castillo de las sombras", "La ciudad de los lobos"), titles(list));

        buscar = openBuscar(list);
        assertEquals("LA", ((EditText) buscar.findViewById(R.id.et_nombre)).getText().toString());
        assertEquals(3, ((Spinner) buscar.findViewById(R.id.sp_idioma)).getSelectedItemPosition());
        assertTrue(((Switch) buscar.findViewById(R.id.sw_completados)).isChecked());
        assertTrue(((Switch) buscar.findViewById(R.id.sw_solorpg)).isChecked());
        assertFalse(((Switch) buscar.findViewById(R.id.sw_recomendados)).isChecked());

        ((EditText) buscar.findViewById(R.id.et_nombre)).setText("");
        ((Spinner) buscar.findViewById(R.id.sp_idioma)).setSelection(0);
        ((Switch) buscar.findViewById(R.id.sw_completados)).setChecked(false);
        filtrar(list, buscar);
        assertEquals(5, titles(list).size());
    }

    private static List<String> titlesWith(String filter, Object value) {
        SharedPreferences.Editor editor = prefs("Buscador").edit().clear();
        if (value instanceof Integer) {
            editor.putInt(filter, (Integer) value);
        } else {
            editor.putBoolean(filter, true);
        }
        editor.commit();
        return titles(Robolectric.buildActivity(CuentoListActivity.class).setup().get());
    }

    @Test
    public void eachFilterKeepsOnlyTheMatchingStories() throws Exception {
        cacheCatalogue();
        prefs("Librojuegos").edit().putString("librosfavoritos", "3,5").putString("autoresfavoritos", "9").commit();
        // Category: the main one or one of the other categories.
        assertEquals(Arrays.asList("Misterio en el expreso"), titlesWith("sp_categoria", 13));
        assertEquals(Arrays.asList("El castillo de las sombras"), titlesWith("sp_categoria", 5));
        // Language: the first or the second one; position 2 is German, code 23.
        assertEquals(Arrays.asList("La nave perdida", "La ciudad de los lobos"), titlesWith("sp_idioma", 2));
        assertEquals(Arrays.asList("El castillo de las sombras", "La nave perdida", "Cuentos para dormir"),
                titlesWith("sw_recomendados", true));
        assertEquals(Arrays.asList("La nave perdida", "Cuentos para dormir"), titlesWith("sw_librosfavoritos", true));
        assertEquals(Arrays.asList("La ciudad de los lobos"), titlesWith("sw_autoresfavoritos", true));
        assertEquals(5, titlesWith("sw_solointeractivos", true).size());
    }
}
