/*
 * Shows the book catalog as a list, using a JSON array cached under "lista" in the "Librojuegos"
 * preferences. If the cache is empty on create, or the refresh menu item is chosen,
 * DownloadBooksTask posts to the catalog URL in the background. It stores the response body in the
 * cache, then calls loadBooks on the UI thread. loadBooks parses the cache into Book objects,
 * turns each book's "lista_comentarios" into Chapter objects, binds them through a BookAdapter,
 * and makes each row open CuentoListActivity. The progress view is shown when a download starts
 * and hidden when it ends or is cancelled.
 */
package me.renrinor.library.bookgamelibrary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import me.renrinor.library.bookgamelibrary.b.BookAdapter;
import me.renrinor.library.bookgamelibrary.model.Book;
import me.renrinor.library.bookgamelibrary.model.Chapter;

import org.json.JSONArray;
import org.json.JSONException;

public class ListaActivity extends AppCompatActivity {

    private ListView listView;
    private BookAdapter bookAdapter;
    /**
     * Holds the most recently started download. Each new download replaces the reference.
     */
    private DownloadBooksTask mDownloadTask = null;
    // UI references.
    private View progressView;

    /**
     * Concatenates lines without separators, which is harmless for JSON because newlines there are
     * only whitespace. On a read error it logs and returns whatever was read so far. The stream is
     * closed in every case.
     */
    private String readStream(InputStream is) {
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        try {
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            Log.e("ConvertStreamToString", "Error in ConvertStreamToString", e);
        } catch (Exception e) {
            Log.e("ConvertStreamToString", "Error in ConvertStreamToString", e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e("ConvertStreamToString", "Error in ConvertStreamToString", e);
            } catch (Exception e) {
                Log.e("ConvertStreamToString", "Error in ConvertStreamToString", e);
            }
        }
        return sb.toString();
    }

    /**
     * Visibility is set before the fade so that a fade-in is visible. The listener sets the final
     * visibility again once the alpha animation ends.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Downloads the book list in the background and stores it in the
     * "Librojuegos" preferences.
     */
    public class DownloadBooksTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Number of entries in the downloaded array. It stays 0 when the request fails, returns a
         * non-200 code or has unparseable JSON, so the toast then reports 0 books.
         */
        int num_libros = 0;

        DownloadBooksTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL("https://catalog.example/listadelibros");
                urlConnection = (HttpURLConnection) url.openConnection();
                // Connect and read each time out after 5 seconds. A timeout throws and ends up in
                // the catch below.
                urlConnection.setReadTimeout(5000 /* milliseconds */);
                urlConnection.setConnectTimeout(5000 /* milliseconds */);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);

                urlConnection.connect();

                int responseCode=urlConnection.getResponseCode();
                Log.w("responseCode", String.valueOf(responseCode));

                // Only an HTTP 200 touches the cache. Any other code leaves the previous list in
                // place.
                if(responseCode == HttpURLConnection.HTTP_OK){
                    //Download OK
                    InputStream inputStream = urlConnection.getInputStream();
                    Log.w("Exito","Exito");

                    String result = readStream(inputStream);

                    Log.w("Resultado", result);
                    // Parsing before storing means a body that is not a JSON array throws here and
                    // is never cached.
                    JSONArray json = new JSONArray(result);
                    num_libros = json.length();

                    SharedPreferences sharedPreferencesLibrojuegos;
                    SharedPreferences.Editor editorLibrojuegos;
                    sharedPreferencesLibrojuegos = getSharedPreferences("Librojuegos", MODE_PRIVATE);
                    editorLibrojuegos = sharedPreferencesLibrojuegos.edit();
                    editorLibrojuegos.putString("lista", result);
                    // commit() is synchronous, so the loadBooks call in onPostExecute reads the
                    // newly stored list.
                    editorLibrojuegos.commit();
                }

            } catch (Exception e) {
                Log.e("ERROR", "Error!", e);
                e.printStackTrace();
            } finally {
                // The connection is released on every path, including after exceptions.
                if(urlConnection!=null) {
                    urlConnection.disconnect();
                }
            }


            // Every path returns true, whether or not the download worked. onPostExecute does not
            // read the flag.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Runs on the UI thread after doInBackground, so hiding the progress view and
            // rebuilding the list are done here.
            showProgress(false);

            // For example, with 12 downloaded entries the toast reads the "sehandescargado" text,
            // then 12, then the "libros" text.
            Toast.makeText(getApplicationContext(), getString(R.string.sehandescargado) + " " + num_libros + " " + getString(R.string.libros), Toast.LENGTH_LONG).show();
            loadBooks();
        }

        @Override
        protected void onCancelled() {
            showProgress(false);
        }
    }

    /**
     * Rebuilds the whole list from the cached string on every call. With an empty cache, or any
     * required key missing from any book or comment, a JSONException is thrown and caught. In that
     * case no adapter is attached and the list view keeps its previous contents.
     */
    private void loadBooks() {
        SharedPreferences sharedPreferencesLibrojuegos = getSharedPreferences
                ("Librojuegos", MODE_PRIVATE);
        String libros = sharedPreferencesLibrojuegos.getString("lista", "");
        try {
            JSONArray json = new JSONArray(libros);

            ArrayList<Book> books = new ArrayList<Book>();
            for (int i = 0; i < json.length(); i++) {
                // Only "titulo", "resumen" and "id" are optional. They default to "", "" and 0
                // when absent.
                String titulo = "";
                if (json.getJSONObject(i).has("titulo")) {
                    titulo = json.getJSONObject(i).getString("titulo");
                }
                String resumen = "";
                if (json.getJSONObject(i).has("resumen")) {
                    resumen = json.getJSONObject(i).getString("resumen");
                }

                int id = 0;
                if (json.getJSONObject(i).has("id")) {
                    id = json.getJSONObject(i).getInt("id");
                }
                // "puntitos" is read as a string and parsed, so "4.5" becomes 4.5f. A missing key
                // throws JSONException.
                Float puntitos = Float.parseFloat(json.getJSONObject(i).getString("puntitos"));


                // Every field from here on is required. Calling getString or getInt on an absent
                // key throws and stops the load of the entire list.
                String titulo2 = json.getJSONObject(i).getString("titulo2");
                String resumen2 = json.getJSONObject(i).getString("resumen2");
                int autor_id = json.getJSONObject(i).getInt("autor_id");
                int categoria_id = json.getJSONObject(i).getInt("categoria_id");
                String otras_categorias = json.getJSONObject(i).getString("otras_categorias");
                int idioma_id = json.getJSONObject(i).getInt("idioma_id");
                int idioma_id2 = json.getJSONObject(i).getInt("idioma_id2");
                int capitulos = json.getJSONObject(i).getInt("capitulos");
                int paginas = json.getJSONObject(i).getInt("paginas");
                int palabras = json.getJSONObject(i).getInt("palabras");
                String portada = json.getJSONObject(i).getString("portada");
                // The JSON key is "aventura", not "aventura_id".
                int aventura_id = json.getJSONObject(i).getInt("aventura");
                String urlandroid = json.getJSONObject(i).getString("urlandroid");
                String autor = json.getJSONObject(i).getString("autor");
                int lecturastotales = json.getJSONObject(i).getInt("lecturastotales");
                int lecturascompletadas = json.getJSONObject(i).getInt("lecturascompletadas");
                int videorecompensas = json.getJSONObject(i).getInt("videorecompensas");
                int monedasrecompensa = json.getJSONObject(i).getInt("monedasrecompensa");
                int anuncios = json.getJSONObject(i).getInt("anuncios");
                int recomendado = json.getJSONObject(i).getInt("recomendado");
                int norecomendado = json.getJSONObject(i).getInt("norecomendado");
                int comentarios = json.getJSONObject(i).getInt("comentarios");
                String notificacionlectores = json.getJSONObject(i).getString("notificacionlectores");
                String valoracionmedia = json.getJSONObject(i).getString("valoracionmedia");
                // Each element of "lista_comentarios" becomes one Chapter built from its id,
                // texto, puntos, user_id, name, comentario_id and created_at. An empty array gives
                // the book an empty list.
                ArrayList<Chapter> comments = new ArrayList<Chapter>();
                JSONArray comments_array = json.getJSONObject(i).getJSONArray("lista_comentarios");
                for (int j=0; j<comments_array.length(); j++) {
                    int comment_id = comments_array.getJSONObject(j).getInt("id");
                    String text = comments_array.getJSONObject(j).getString("texto");
                    int comment_points = comments_array.getJSONObject(j).getInt("puntos");
                    int user_id = comments_array.getJSONObject(j).getInt("user_id");
                    String name = comments_array.getJSONObject(j).getString("name");
                    int comentario_id = comments_array.getJSONObject(j).getInt("comentario_id");
                    String created_at = comments_array.getJSONObject(j).getString("created_at");
                    comments.add(new Chapter(comment_id, text, comment_points, user_id, name, comentario_id, created_at));
                }
                Log.w("Cuento:", json.getJSONObject(i).toString());

                // The argument order must match the Book constructor.
                books.add(new Book(id, puntitos, titulo, resumen, titulo2, resumen2, autor_id, categoria_id, otras_categorias, idioma_id, idioma_id2, capitulos, paginas, palabras, portada, aventura_id, urlandroid, autor, lecturastotales, lecturascompletadas, videorecompensas, monedasrecompensa, anuncios, recomendado, norecomendado, comentarios, notificacionlectores, valoracionmedia, comments));
            }

            // A new adapter is created on each call, so a refreshed list replaces the old one
            // rather than being merged into it.
            bookAdapter = new BookAdapter(this, books);
            bookAdapter.notifyDataSetChanged();

            // Get a reference to the ListView, and attach this adapter to it.
            listView = (ListView) findViewById(R.id.lv_listalibros);
            listView.setAdapter(bookAdapter);
            bookAdapter.notifyDataSetChanged();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    // The clicked Book is fetched by position from the adapter. The toast shows
                    // that position and the book's id.
                    Book book = (Book) listView.getItemAtPosition(position);
                    Toast.makeText(getApplicationContext(), "Position: " + position + " - Valor: " + book.getId(), Toast.LENGTH_LONG).show();
                    // The intent carries no extras, so the selected book is not passed to
                    // CuentoListActivity.
                    Intent intent = new Intent(ListaActivity.this, CuentoListActivity.class);
                    startActivity(intent);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        // Must be assigned before any showProgress call, which comes later in this method and in
        // the task.
        progressView = findViewById(R.id.login_progress);

        SharedPreferences sharedPreferencesLibrojuegos = getSharedPreferences
                ("Librojuegos", MODE_PRIVATE);

        String listadelibros = sharedPreferencesLibrojuegos.getString("lista", "");

        // A download starts only when nothing is cached. Otherwise the cached list is shown with
        // no network access.
        if (listadelibros.equals("")) {
            showProgress(true);
            Toast.makeText(getApplicationContext(), getString(R.string.descargandolistadelibrojuegos), Toast.LENGTH_LONG).show();
            mDownloadTask = new DownloadBooksTask();
            mDownloadTask.execute((Void) null);
        }

        // Runs right away, even while a download is pending. With an empty cache the parse fails
        // and the list stays empty until onPostExecute calls loadBooks again.
        loadBooks();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lista, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The refresh action always downloads, even when a cached list exists, and the list is
        // rebuilt once the task finishes.
        if (id == R.id.action_actualizarlibros) {
            showProgress(true);
            Toast.makeText(getApplicationContext(), getString(R.string.descargandolistadelibrojuegos), Toast.LENGTH_SHORT).show();
            mDownloadTask = new DownloadBooksTask();
            mDownloadTask.execute((Void) null);
            // Returning true marks the item as handled, so the superclass is not consulted.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
