package me.renrinor.library.bookgamelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CuentoDetailActivityTest extends AppTest {

    private static CuentoDetailActivity detail(String id) throws Exception {
        cacheCatalogue();
        return open(id);
    }

    private static CuentoDetailActivity open(String id) {
        Intent intent = new Intent().putExtra("cuento_id", id).putExtra("item_id", id).putExtra("titulo", "Título " + id);
        return Robolectric.buildActivity(CuentoDetailActivity.class, intent).setup().get();
    }

    private static String text(CuentoDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCachedBookOrTitlesItUnavailable() throws Exception {
        CuentoDetailActivity activity = detail("1");
        assertEquals("The Castle of Shadows",
                ((CollapsingToolbarLayout) activity.findViewById(R.id.toolbar_layout)).getTitle().toString());
        assertEquals("The Castle of Shadows", text(activity, R.id.tv_titulo_librojuego));
        assertEquals("Explore the castle and find its secret.", text(activity, R.id.tv_autor));
        assertEquals("Aventura Terror Fantasía", text(activity, R.id.tv_comentario_texto));
        assertEquals("12", text(activity, R.id.tv_ncapitulos));
        assertEquals("2K", text(activity, R.id.tv_lecturastotales));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_avisoidioma).getVisibility());

        ListView comments = activity.findViewById(R.id.lv_lista_comentarios);
        View second = comments.getAdapter().getView(1, null, comments);
        assertEquals("Pablo", ((TextView) second.findViewById(R.id.tv_autor_comentario)).getText().toString());
        assertEquals(View.VISIBLE, second.findViewById(R.id.iv_estrella3).getVisibility());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.iv_estrella4).getVisibility());

        // A title, comment text, name and date that come as "null" show empty.
        JSONArray books = new JSONArray(catalogue());
        books.getJSONObject(0).put("titulo2", "null").getJSONArray("lista_comentarios").getJSONObject(0)
                .put("texto", "null").put("name", "null").put("created_at", "null");
        prefs("Librojuegos").edit().putString("lista", books.toString()).commit();
        CuentoDetailActivity nulls = open("1");
        assertEquals("", text(nulls, R.id.tv_titulo_librojuego));
        comments = nulls.findViewById(R.id.lv_lista_comentarios);
        View blank = comments.getAdapter().getView(0, null, comments);
        for (int field : new int[] {R.id.tv_comentario_texto, R.id.tv_autor_comentario, R.id.tv_fecha}) {
            assertEquals("", ((TextView) blank.findViewById(field)).getText().toString());
        }

        CuentoDetailActivity missing = detail("99");
        assertEquals("Cuento no disponible",
                ((CollapsingToolbarLayout) missing.findViewById(R.id.toolbar_layout)).getTitle().toString());
        assertEquals("", text(missing, R.id.tv_titulo_librojuego));
    }

    @Test
    public void genresAndCountsFollowTheirRules() throws Exception {
        CuentoDetailActivity lobos = detail("4");
        // Other categories are named only from 1 to 16: 19 and 40 are "otros".
        assertEquals("Hombres lobo Otros Otros", text(lobos, R.id.tv_comentario_texto));
        assertEquals(View.INVISIBLE, lobos.findViewById(R.id.tv_aviso).getVisibility());
        // The first language's flag follows the book's first language, German here.
        assertEquals(R.mipmap.de, shadowOf(((ImageView) lobos.findViewById(R.id.iv_idioma1)).getDrawable()).getCreatedFromResId());
        CuentoDetailActivity nave = detail("3");
        // An empty list of other categories adds nothing.
        assertEquals("Ciencia ficción", text(nave, R.id.tv_comentario_texto));
        assertEquals("999", text(nave, R.id.tv_lecturastotales));
        assertEquals("1K", text(nave, R.id.tv_lecturascompletadas));
        assertEquals("Lectura recomendada", text(nave, R.id.tv_aviso));
        CuentoDetailActivity expreso = detail("2");
        assertEquals("3.03M", text(expreso, R.id.tv_lecturastotales));
        assertEquals("1000K", text(expreso, R.id.tv_lecturascompletadas));
        assertEquals("Lectura no recomendada", text(expreso, R.id.tv_aviso));
        assertEquals(View.INVISIBLE, expreso.findViewById(R.id.tv_avisoidioma).getVisibility());
    }

    @Test
    public void theHeartsAddAndRemoveTheBookAndItsAuthor() throws Exception {
        prefs("Librojuegos").edit().putString("librosfavoritos", "3").commit();
        CuentoDetailActivity activity = detail("1");
        activity.findViewById(R.id.iv_libro_favorito).performClick();
        assertEquals("3,1", prefs("Librojuegos").getString("librosfavoritos", ""));
        activity.findViewById(R.id.iv_libro_favorito).performClick();
        assertEquals("3", prefs("Librojuegos").getString("librosfavoritos", ""));
        activity.findViewById(R.id.iv_recomendado).performClick();
        assertEquals("7", prefs("Librojuegos").getString("autoresfavoritos", ""));
        activity.findViewById(R.id.iv_recomendado).performClick();
        assertEquals("", prefs("Librojuegos").getString("autoresfavoritos", ""));
    }

    private static String next(CuentoDetailActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aLanguageFlagStoresTheLanguageThenReadsOrAsks() throws Exception {
        CuentoDetailActivity activity = detail("1");
        activity.findViewById(R.id.iv_idioma2).performClick();
        assertEquals("en", prefs("MisPreferencias").getString("idioma_seleccionado", ""));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        prefs("MisPreferencias").edit().putString("email", "ana@example.org").commit();
        activity.findViewById(R.id.iv_idioma1).performClick();
        assertEquals("es", prefs("MisPreferencias").getString("idioma_seleccionado", ""));
        assertEquals(RelatoActivity.class.getName(), next(activity));
    }

    private static void choose(CuentoDetailActivity activity, int button) {
        activity.findViewById(R.id.fab).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No estás registrado", shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theFabReadsWhenRegisteredAndOtherwiseOffersThreeWays() throws Exception {
        CuentoDetailActivity activity = detail("3");
        choose(activity, DialogInterface.BUTTON_POSITIVE);
        assertEquals(RegistroActivity.class.getName(), next(activity));
        choose(activity, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(LoginActivity.class.getName(), next(activity));
        choose(activity, DialogInterface.BUTTON_NEGATIVE);
        Intent later = shadowOf(activity).getNextStartedActivity();
        assertEquals(RelatoActivity.class.getName(), later.getComponent().getClassName());
        assertEquals("3", later.getStringExtra("cuento_id"));

        prefs("MisPreferencias").edit().putString("email", "ana@example.org").commit();
        activity.findViewById(R.id.fab).performClick();
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(RelatoActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("3", read.getStringExtra("cuento_id"));
        assertEquals("Título 3", read.getStringExtra("titulo"));
    }

    @Test
    public void upGoesToTheStoryList() throws Exception {
        CuentoDetailActivity activity = detail("1");
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(CuentoListActivity.class.getName(),
                NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
    }
}
