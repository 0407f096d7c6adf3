/*
 * Builds the detail screen for one story kept in a JSON array in SharedPreferences "Librojuegos"
 * under "lista". onCreate runs before onCreateView in the fragment lifecycle. It picks the entry
 * whose "id" matches the "cuento_id" argument, builds a Book with its comments and sets the
 * toolbar title. onCreateView then fills the layout from that Book and wires its listeners, or
 * leaves it blank when none was found. Two heart icons toggle comma-separated ID lists for the
 * book and its author. Tapping a language flag saves a language code in "MisPreferencias" and
 * calls startReadingOrRegister, which opens the reader or first offers registration or login.
 */
package me.renrinor.library.bookgamelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import me.renrinor.library.bookgamelibrary.b.CommentAdapter;
import me.renrinor.library.bookgamelibrary.model.Book;
import me.renrinor.library.bookgamelibrary.model.Chapter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A fragment showing the details of a single story.
 */
public class StoryDetailFragment extends Fragment {

    /**
     * The story this fragment is presenting.
     */
    private Book book;

    /**
     * FragmentManager re-creates fragments through a public no-argument constructor, so the story
     * to show must come from the arguments Bundle read in onCreate and not from constructor
     * parameters.
     */
    public StoryDetailFragment() {
    }
    /**
     * Language codes set in onCreateView from the book's two language ids and read later by the
     * flag click listeners when they store the chosen code. Both start empty, and language2 stays
     * empty when the book's second language id is 0.
     */
    String language1 = "";
    String language2 = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; the container is passed only so the root's layout parameters are
        // resolved.
        View rootView = inflater.inflate(R.layout.cuento_detail, container, false);
        // book stays null when onCreate found no matching entry or parsing failed; in that case
        // none of the views below are filled and no listeners are attached.
        if (book != null) {
            ImageView iv_imagen = (ImageView) rootView.findViewById(R.id.iv_portada2);
            RequestCreator datos;
            // Three cover cases. A value over 8 characters that starts with "storage/" is a
            // relative path appended to the covers host. Any other value over 8 characters is
            // loaded as a full URL. Anything of 8 characters or fewer, including "storage/" alone,
            // loads the placeholder image. Example: "storage/a.jpg" becomes the host URL followed
            // by "storage/a.jpg".
            if (book.getCoverUrl().length()>8 && book.getCoverUrl().substring(0,8).equals("storage/"))
                datos = Picasso.get().load("https://covers.example/"+book.getCoverUrl());
            else if (book.getCoverUrl().length()>8)
                datos = Picasso.get().load(book.getCoverUrl());
            else
                datos = Picasso.get().load("https://covers.example/img/No-image-found.jpg");
            // fit() waits until the ImageView has been measured and targets its bounds, which
            // gives centerCrop() the size it needs to fill them. Both are set on the same request
            // before into() starts the load.
            datos.fit();
            datos.centerCrop();
            datos.into(iv_imagen);

            ((TextView) rootView.findViewById(R.id.tv_titulo_librojuego)).setText(book.getLocalizedTitle());
            ((TextView) rootView.findViewById(R.id.cuento_detail)).setText(book.getAuthor());
            ((TextView) rootView.findViewById(R.id.tv_autor)).setText(book.getLocalizedSummary());
            // getNotRecommended() == 1 takes precedence, so when it holds the getRecommended() check
            // is never reached. The view is inflated fresh each time, so no branch has to undo
            // another's styling.
            if (book.getNotRecommended() == 1) {
                ((TextView) rootView.findViewById(R.id.tv_aviso)).setText(getString(R.string.lecturanorecomendada));
                ((TextView) rootView.findViewById(R.id.tv_aviso)).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.tv_aviso)).setTextColor(Color.BLACK);
                ((ImageView) rootView.findViewById(R.id.iv_aviso_icono)).setVisibility(View.INVISIBLE);
            } else if (book.getRecommended() == 1) {
                ((TextView) rootView.findViewById(R.id.tv_aviso)).setText(getString(R.string.lecturarecomendada));
                ((TextView) rootView.findViewById(R.id.tv_aviso)).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.tv_aviso)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                ((ImageView) rootView.findViewById(R.id.iv_aviso_icono)).setVisibility(View.VISIBLE);
                ((ImageView) rootView.findViewById(R.id.iv_aviso_icono)).setImageResource(R.drawable.ic_recomendado);
            } else {
                ((TextView) rootView.findViewById(R.id.tv_aviso)).setVisibility(View.INVISIBLE);
                ((ImageView) rootView.findViewById(R.id.iv_aviso_icono)).setVisibility(View.INVISIBLE);
            }

            // Starts as the main genre name, and each extra category below is appended to it with
            // a leading space.
            String Genero="";
            // getCategoryId() selects the main genre label. Values 1 to 31 are named, and any other
            // value, including 0, shows the "otros" text.
            switch (book.getCategoryId()) {
                case 1: Genero =getString(R.string.infantil);
                    break;
                case 2: Genero =getString(R.string.aventura);
                    break;
                case 3: Genero =getString(R.string.policial);
                    break;
                case 4: Genero =getString(R.string.romantica);
                    break;
                case 5: Genero =getString(R.string.terror);
                    break;
                case 6: Genero =getString(R.string.ficcionrealidad);
                    break;
                case 7: Genero =getString(R.string.cienciaficcion);
                    break;
                case 8: Genero =getString(R.string.clasicos);
                    break;
                case 9: Genero =getString(R.string.espiritual);
                    break;
                case 10: Genero =getString(R.string.fantasia);
                    break;
                case 11: Genero =getString(R.string.humor);
                    break;
                case 12: Genero =getString(R.string.politico);
                    break;
                case 13: Genero =getString(R.string.misterio);
                    break;
                case 14: Genero =getString(R.string.historica);
                    break;
                case 15: Genero =getString(R.string.suspenso);
                    break;
                case 16: Genero =getString(R.string.vampiros);
                    break;
                case 17: Genero =getString(R.string.educacion);
                    break;
                case 18: Genero =getString(R.string.hombres_lobo);
                    break;
                case 19: Genero =getString(R.string.sobrenatural);
                    break;
                case 20: Genero =getString(R.string.belica);
                    break;
                case 21: Genero =getString(R.string.western);
                    break;
                case 22: Genero =getString(R.string.apocalipsis);
                    break;
                case 23: Genero =getString(R.string.distopia);
                    break;
                case 24: Genero =getString(R.string.utopia);
                    break;
                case 25: Genero =getString(R.string.biografica);
                    break;
                case 26: Genero =getString(R.string.negra);
                    break;
                case 27: Genero =getString(R.string.psicologica);
                    break;
                case 28: Genero =getString(R.string.filosofica);
                    break;
                case 29: Genero =getString(R.string.satirica);
                    break;
                case 30: Genero =getString(R.string.surrealista);
                    break;
                case 31: Genero =getString(R.string.tutoriales);
                    break;
                default: Genero =getString(R.string.otros);
                    break;
            }
            // getOtherCategories() holds a comma-separated list of numbers whose names are appended
            // after the main one, each with a leading space. Only 1 to 16 are named here, and any
            // other number appends the "otros" text. Example: getCategoryId() 2 and
            // getOtherCategories() "5,40" give aventura, terror and otros joined by spaces.
            String [] MisCategorias = (book.getOtherCategories()).split(",");
            // Empty pieces are skipped, so an empty getOtherCategories(), which splits into one
            // empty string, appends nothing, and neither do the gaps in ",5" or "5,,6". Pieces
            // must be plain integers: " 5" with a space or "x" makes Integer.parseInt throw
            // NumberFormatException.
            for (int i=0;i<MisCategorias.length;i++) {
                if (!MisCategorias[i].equals("")) {
                    // This switch names fewer values than the main one. Example: 17 is educacion
                    // as a main genre but appends the otros text when it appears in the extra
                    // list.
                    switch (Integer.parseInt(MisCategorias[i])) {
                                case 1: Genero +=" "+getString(R.string.infantil);
                                    break;
                                case 2: Genero +=" "+getString(R.string.aventura);
                                    break;
                                case 3: Genero +=" "+getString(R.string.policial);
                                    break;
                                case 4: Genero +=" "+getString(R.string.romantica);
                                    break;
                                case 5: Genero +=" "+getString(R.string.terror);
                                    break;
                                case 6: Genero +=" "+getString(R.string.ficcionrealidad);
                                    break;
                                case 7: Genero +=" "+getString(R.string.cienciaficcion);
                                    break;
                                case 8: Genero +=" "+getString(R.string.clasicos);
                                    break;
                                case 9: Genero +=" "+getString(R.string.espiritual);
                                    break;
                                case 10: Genero +=" "+getString(R.string.fantasia);
                                    break;
                                case 11: Genero +=" "+getString(R.string.humor);
                                    break;
                                case 12: Genero +=" "+getString(R.string.politico);
                                    break;
                                case 13: Genero +=" "+getString(R.string.misterio);
                                    break;
                                case 14: Genero +=" "+getString(R.string.historica);
                                    break;
                                case 15: Genero +=" "+getString(R.string.suspenso);
                                    break;
                                case 16: Genero +=" "+getString(R.string.vampiros);
                                    break;
                                default: Genero +=" "+getString(R.string.otros);
                                    break;
                            }
                }
            }

            ((TextView) rootView.findViewById(R.id.tv_comentario_texto)).setText(Genero);

            // These two ids select a flag for each of the book's languages and set language1 and
            // language2, which the flag listeners later store as the reading language.
            int idioma = book.getLanguageId();
            int idioma2= book.getLanguageId2();
            // Only language1 and its flag matter from this switch, since the getString results are
            // not kept. Codes 1, 23, 27, 34, 51 and 134 map to en, de, es, fr, it and cn, and every
            // other code falls back to "en".
            int imagen1=0;
            switch (idioma) {
                case 1: getString(R.string.ingles);language1="en";imagen1=R.mipmap.en;
                    break;
                case 23: getString(R.string.aleman);language1="de";imagen1=R.mipmap.de;
                    break;
                case 27: getString(R.string.espanol);language1="es";imagen1=R.mipmap.es;
                    break;
                case 34: getString(R.string.frances);language1="fr";imagen1=R.mipmap.fr;
                    break;
                case 51: getString(R.string.italiano);language1="it";imagen1=R.mipmap.it;
                    break;
                case 134: getString(R.string.chino);language1="cn";imagen1=R.mipmap.cn;
                    break;
                default: getString(R.string.otro);language1="en";imagen1=R.mipmap.en;
                    break;
            }
            ((ImageView) rootView.findViewById(R.id.iv_idioma1)).setImageResource(imagen1);
            // MiIdioma is empty only for a second language id of 0, which marks a book without a
            // second language. imagen stays 0 in that case and is not applied.
            String MiIdioma="";
            int imagen=0;
            switch (idioma2) {
                case 1: MiIdioma =getString(R.string.ingles);language2="en";imagen=R.mipmap.en;
                    break;
                case 23: MiIdioma =getString(R.string.aleman);language2="de";imagen=R.mipmap.de;
                    break;
                case 27: MiIdioma =getString(R.string.espanol);language2="es";imagen=R.mipmap.es;
                    break;
                case 34: MiIdioma =getString(R.string.frances);language2="fr";imagen=R.mipmap.fr;
                    break;
                case 51: MiIdioma =getString(R.string.italiano);language2="it";imagen=R.mipmap.it;
                    break;
                case 134: MiIdioma =getString(R.string.chino);language2="cn";imagen=R.mipmap.cn;
                    break;
                case 0: MiIdioma ="";
                    break;
                default: MiIdioma =getString(R.string.otro);language2="en";imagen=R.mipmap.en;
                    break;
            }
            // With a second language, its flag image is set and the notice tv_avisoidioma is
            // shown. Otherwise the notice is hidden and iv_idioma2 keeps the image the layout
            // gives it, though its click listener below is still attached.
            if (!MiIdioma.equals("")) {
                ((ImageView) rootView.findViewById(R.id.iv_idioma2)).setImageResource(imagen);
                ((TextView) rootView.findViewById(R.id.tv_avisoidioma)).setVisibility(View.VISIBLE);
            }else{
                ((TextView) rootView.findViewById(R.id.tv_avisoidioma)).setVisibility(View.INVISIBLE);
            }

            //Comprobar en librosfavoritos si lo tiene guardado
            SharedPreferences pref_listabooks = getActivity().getSharedPreferences("Librojuegos", Context.MODE_PRIVATE);
            // Book favorites are stored as a comma-separated list of ids, such as "3,7,12". With
            // no key, the default "" splits into one empty string, which the loop skips, so the
            // heart shows as off.
            String [] lista_librosfavoritos = pref_listabooks.getString("librosfavoritos", "").split(",");
            boolean encontrado = false;
            if (lista_librosfavoritos.length>0){
                for (int i=0;i<lista_librosfavoritos.length;i++){
                    if (!lista_librosfavoritos[i].equals("")){
                        // Integer.parseInt throws NumberFormatException on a non-numeric entry, so
                        // the stored list must hold only integers. Matching by number means "07"
                        // also matches id 7.
                        if (Integer.parseInt(lista_librosfavoritos[i]) == book.getId())
                            encontrado=true;
                    }
                }
                // The icon reflects the stored state only when the view is created; after that,
                // the click listener switches the icon itself.
                if (!encontrado)
                    ((ImageView)rootView.findViewById(R.id.iv_libro_favorito)).setImageResource(R.drawable.ic_favorite);
                else
                    ((ImageView)rootView.findViewById(R.id.iv_libro_favorito)).setImageResource(R.drawable.ic_favorite_on);
            }
            ((ImageView)rootView.findViewById(R.id.iv_libro_favorito)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click reads the list again from preferences instead of using the copy
                    // read at creation, so the toggle always works on the latest stored value.
                    SharedPreferences pref_listabooks = requireContext().getSharedPreferences("Librojuegos", Context.MODE_PRIVATE);
                    String librosfavoritos = pref_listabooks.getString("librosfavoritos", "");

                    String [] lista_librosfavoritos = librosfavoritos.split(",");
                    boolean encontrado = false;
                    if (lista_librosfavoritos.length>0) {
                        // Non-empty entries are copied into a mutable list so that one id can be
                        // appended or removed before the list is joined back into text.
                        List<String> list_librosfavoritos = new ArrayList<>();
                        for (int i=0;i<lista_librosfavoritos.length;i++) {
                            if (!lista_librosfavoritos[i].equals("")){
                                list_librosfavoritos.add(lista_librosfavoritos[i]);
                                if (Integer.parseInt(lista_librosfavoritos[i])==book.getId())
                                    encontrado=true;
                            }
                        }
                        // Toggle example: stored "3,7" with book id 9 becomes "3,7,9" and the icon
                        // turns on; with book id 7 it becomes "3" and the icon turns off. v is the
                        // clicked icon, so v.findViewById with its own id returns that same view.
                        if (!encontrado) {
                            Log.w("list_librosfavoritos", list_librosfavoritos.toString());
                            list_librosfavoritos.add(String.valueOf(book.getId()));
                            Log.w("list_librosfavoritos", list_librosfavoritos.toString());
                            ((ImageView) v.findViewById(R.id.iv_libro_favorito)).setImageResource(R.drawable.ic_favorite_on);
                        }else {
                            // remove(Object) deletes only the first entry equal to the id's text.
                            // A duplicated id such as "7,7" leaves one "7", and an entry stored as
                            // "07" is matched above but not removed here.
                            list_librosfavoritos.remove(String.valueOf(book.getId()));
                            ((ImageView) v.findViewById(R.id.iv_libro_favorito)).setImageResource(R.drawable.ic_favorite);
                        }
                        //Guardar
                        String lista_final = TextUtils.join(",",list_librosfavoritos);
                        // commit() writes synchronously on this thread and returns whether it
                        // succeeded; that result is not checked here.
                        SharedPreferences.Editor librosfavoritos_ed = pref_listabooks.edit();
                        librosfavoritos_ed.putString("librosfavoritos", lista_final);
                        librosfavoritos_ed.commit();
                    }
                }
            });

            //Comprobar en autoresfavoritos si lo tiene guardado
            String [] lista_autoresfavoritos = pref_listabooks.getString("autoresfavoritos", "").split(",");
            // The flag from the book check is reset before it is reused for the author check.
            encontrado=false;
            if (lista_autoresfavoritos.length>0){
                for (int i=0;i<lista_autoresfavoritos.length;i++){
                    if (!lista_autoresfavoritos[i].equals("")){
                        // Same comma-separated format as the book favorites, but kept under
                        // "autoresfavoritos", matched against book.getAuthorId() and shown on
                        // iv_recomendado.
                        if (Integer.parseInt(lista_autoresfavoritos[i]) == book.getAuthorId())
                            encontrado=true;
                    }
                }
                if (!encontrado)
                    ((ImageView)rootView.findViewById(R.id.iv_recomendado)).setImageResource(R.drawable.ic_favorite);
                else
                    ((ImageView)rootView.findViewById(R.id.iv_recomendado)).setImageResource(R.drawable.ic_favorite_on);
            }
            ((ImageView)rootView.findViewById(R.id.iv_recomendado)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the book toggle, this re-reads "autoresfavoritos" on each click and
                    // saves the joined list back with commit().
                    SharedPreferences pref_listabooks = requireContext().getSharedPreferences("Librojuegos", Context.MODE_PRIVATE);
                    String autoresfavoritos = pref_listabooks.getString("autoresfavoritos", "");

                    String [] lista_autoresfavoritos = autoresfavoritos.split(",");
                    boolean encontrado = false;
                    if (lista_autoresfavoritos.length>0) {
                        List<String> list_autoresfavoritos = new ArrayList<>();
                        for (int i=0;i<lista_autoresfavoritos.length;i++) {
                            if (!lista_autoresfavoritos[i].equals("")){
                                list_autoresfavoritos.add(lista_autoresfavoritos[i]);
                                if (Integer.parseInt(lista_autoresfavoritos[i])==book.getAuthorId())
                                    encontrado=true;
                            }
                        }
                        // Example: stored "4" with author id 4 becomes an empty string after
                        // removal. The next click starts from that empty string, which gives an
                        // empty list, so "4" is added and saved again.
                        if (!encontrado) {
                            Log.w("list_librosfavoritos", list_autoresfavoritos.toString());
                            list_autoresfavoritos.add(String.valueOf(book.getAuthorId()));
                            Log.w("list_librosfavoritos", list_autoresfavoritos.toString());
                            ((ImageView) v.findViewById(R.id.iv_recomendado)).setImageResource(R.drawable.ic_favorite_on);
                        }else {
                            list_autoresfavoritos.remove(String.valueOf(book.getAuthorId()));
                            ((ImageView) v.findViewById(R.id.iv_recomendado)).setImageResource(R.drawable.ic_favorite);
                        }
                        //Guardar
                        String lista_final = TextUtils.join(",",list_autoresfavoritos);
                        SharedPreferences.Editor autoresfavoritos_ed = pref_listabooks.edit();
                        autoresfavoritos_ed.putString("autoresfavoritos", lista_final);
                        autoresfavoritos_ed.commit();
                    }
                }
            });

            ((TextView) rootView.findViewById(R.id.tv_lecturastotales)).setText(String.valueOf(book.getChapterCount()));
            ((TextView) rootView.findViewById(R.id.tv_ncapitulos)).setText(formatCount(book.getChapterCount()));
            ((TextView) rootView.findViewById(R.id.tv_npaginas)).setText(formatCount(book.getPageCount()));
            ((TextView) rootView.findViewById(R.id.tv_npalabras)).setText(formatCount(book.getWordCount()));
            ((TextView) rootView.findViewById(R.id.tv_lecturastotales)).setText(formatCount(book.getTotalReads()));
            ((TextView) rootView.findViewById(R.id.tv_lecturascompletadas)).setText(formatCount(book.getCompletedReads()));
            ((TextView) rootView.findViewById(R.id.tv_ncomentarios)).setText(formatCount(book.getCommentCount()));

            // These are the Chapter objects built from "lista_comentarios" in onCreate;
            // CommentAdapter renders them in the ListView.
            ArrayList<Chapter> comentarios = book.getComments();

            ListView lista_comentarios = (ListView)rootView.findViewById(R.id.lv_lista_comentarios);
            lista_comentarios.setAdapter(new CommentAdapter(getActivity(), comentarios));

            lista_comentarios.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // On each touch the ListView asks its ancestors not to intercept the gesture,
                    // so an enclosing scrolling parent does not take the drag and the list can
                    // scroll on its own. Returning false leaves the event to the ListView's normal
                    // handling.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            //Elegir idioma
            ((ImageView)rootView.findViewById(R.id.iv_idioma1)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences misPreferencias = requireContext().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
                    SharedPreferences.Editor misPreferencias_ed = misPreferencias.edit();
                    // language1 is always one of en, de, es, fr, it or cn, so the value saved
                    // equals language1. Example: a book with language id 34 has language1 "fr", so
                    // "fr" is stored.
                    switch (language1) {
                        case "es":
                            misPreferencias_ed.putString("idioma_seleccionado","es");
                            break;
                        case "de":
                            misPreferencias_ed.putString("idioma_seleccionado","de");
                            break;
                        case "it":
                            misPreferencias_ed.putString("idioma_seleccionado","it");
                            break;
                        case "fr":
                            misPreferencias_ed.putString("idioma_seleccionado","fr");
                            break;
                        case "cn":
                            misPreferencias_ed.putString("idioma_seleccionado","cn");
                            break;
                        default:
                            misPreferencias_ed.putString("idioma_seleccionado","en");
                            break;
                    }


                    // commit() is synchronous, so the choice is saved before the log line below
                    // reads it back and before startReadingOrRegister runs.
                    misPreferencias_ed.commit();
                    Log.w("postData",language1);
                    Log.w("postData",misPreferencias.getString("idioma_seleccionado",""));
                    startReadingOrRegister();
                }
            });
            ((ImageView)rootView.findViewById(R.id.iv_idioma2)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences misPreferencias = requireContext().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
                    SharedPreferences.Editor misPreferencias_ed = misPreferencias.edit();

                    // For a book without a second language, language2 is still "". That falls to
                    // the default case and stores "en".
                    switch (language2) {
                        case "es":
                            misPreferencias_ed.putString("idioma_seleccionado","es");
                            break;
                        case "de":
                            misPreferencias_ed.putString("idioma_seleccionado","de");
                            break;
                        case "it":
                            misPreferencias_ed.putString("idioma_seleccionado","it");
                            break;
                        case "fr":
                            misPreferencias_ed.putString("idioma_seleccionado","fr");
                            break;
                        case "cn":
                            misPreferencias_ed.putString("idioma_seleccionado","cn");
                            break;
                        default:
                            misPreferencias_ed.putString("idioma_seleccionado","en");
                            break;
                    }

                    misPreferencias_ed.commit();
                    Log.w("postData",language2);
                    Log.w("postData",misPreferencias.getString("idioma_seleccionado",""));
                    startReadingOrRegister();
                }
            });

        }

        // When book is null the layout is returned as inflated, with no data and no listeners.
        return rootView;
    }
    //Funcion para pasar unidades en texto
    private String formatCount(int count) {
        // Counts above one million show two decimals and "M": 3030000 / 1000000f is 3.03, giving
        // "3.03M". String.format uses the default locale, so the separator may be a comma. Exactly
        // 1000000 is not above the limit and goes to the K branch as "1000K".
        if (count > 1000000) {
            // Over 1 million, show with two decimals
            return String.format("%.2f",count / 1000000f) + "M"; //3.03M

        } else if (count > 1000) { // Over 1 K, show 1K, 2K
            // Counts from 1001 to 1000000 are rounded to whole thousands. 1500 gives 1.5, which
            // Math.round turns into "2K", and 1499 gives "1K".
            return Math.round(count / 1000f) + "K";
        }
        // Counts of 1000 or less, including 0 and negative values, are shown as they are.
        return String.valueOf(count);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requireContext() throws IllegalStateException when the fragment has no attached context,
        // so onCreate stops here in that case; the returned context is not kept.
        requireContext();

        // The same "Librojuegos" preferences hold the story list read here and the favorite lists
        // used in onCreateView.
        SharedPreferences pref_listabooks = getActivity().getSharedPreferences("Librojuegos", Context.MODE_PRIVATE);

        // The fragment must be created with an arguments Bundle, or getArguments() returns null
        // here. Without a "cuento_id" key, book stays null and the toolbar title is left as it
        // was.
        if (getArguments().containsKey("cuento_id")) {
            // A missing "lista" key gives "", which new JSONArray rejects with a JSONException, so
            // book stays null.
            String lista = pref_listabooks.getString("lista", "");
            Log.w("Lista:", lista);

            // book is cleared before the search so that only an entry found in this pass is shown.
            this.book = null;
            try {
                JSONArray arr = new JSONArray(lista);
                // The loop does not stop at a match, so when several entries share the id, the
                // last one wins.
                for (int i = 0; i < arr.length(); i++) {
                    Log.w("id:", String.valueOf(arr.getJSONObject(i).getInt("id")));
                    Log.w("argument:", getArguments().getString("cuento_id"));
                    // The argument is a string and the JSON id an int, so the id is turned into
                    // text before comparing. The argument "7" matches 7, but "07" does not.
                    if (getArguments().getString("cuento_id").equals(String.valueOf(arr.getJSONObject(i).getInt("id")))) {
                        String titulo = "";
                        // Only "titulo", "resumen" and "id" are optional, defaulting to "" or 0.
                        // Every other key is read with getString, getInt or getJSONArray, which
                        // throw JSONException when the key is missing or cannot be converted.
                        if (arr.getJSONObject(i).has("titulo"))
                            titulo = arr.getJSONObject(i).getString("titulo");
                        String resumen = "";
                        if (arr.getJSONObject(i).has("resumen"))
                            resumen = arr.getJSONObject(i).getString("resumen");
                        int librojuego_id = 0;
                        if (arr.getJSONObject(i).has("id"))
                            librojuego_id = arr.getJSONObject(i).getInt("id");
                        // "puntitos" is read as text and then parsed. A non-numeric value throws
                        // NumberFormatException, which the JSONException catch below does not
                        // handle.
                        Float puntitos = Float.parseFloat(arr.getJSONObject(i).getString("puntitos"));
                        String titulo2 = arr.getJSONObject(i).getString("titulo2");
                        String resumen2 = arr.getJSONObject(i).getString("resumen2");
                        int autor_id = arr.getJSONObject(i).getInt("autor_id");
                        int categoria_id = arr.getJSONObject(i).getInt("categoria_id");
                        String otras_categorias = arr.getJSONObject(i).getString("otras_categorias");
                        int idioma_id = arr.getJSONObject(i).getInt("idioma_id");
                        int idioma_id2 = arr.getJSONObject(i).getInt("idioma_id2");
                        int capitulos = arr.getJSONObject(i).getInt("capitulos");
                        int paginas = arr.getJSONObject(i).getInt("paginas");
                        int palabras = arr.getJSONObject(i).getInt("palabras");
                        String portada = arr.getJSONObject(i).getString("portada");
                        int aventura_id = arr.getJSONObject(i).getInt("aventura");
                        String urlandroid = arr.getJSONObject(i).getString("urlandroid");
                        String autor = arr.getJSONObject(i).getString("autor");
                        int lecturastotales = arr.getJSONObject(i).getInt("lecturastotales");
                        int lecturascompletadas = arr.getJSONObject(i).getInt("lecturascompletadas");
                        int videorecompensas = arr.getJSONObject(i).getInt("videorecompensas");
                        int monedasrecompensa = arr.getJSONObject(i).getInt("monedasrecompensa");
                        int anuncios = arr.getJSONObject(i).getInt("anuncios");
                        int recomendado = arr.getJSONObject(i).getInt("recomendado");
                        int norecomendado = arr.getJSONObject(i).getInt("norecomendado");
                        int terminado = arr.getJSONObject(i).getInt("terminado");
                        int comentarios = arr.getJSONObject(i).getInt("comentarios");
                        String notificacionlectores = arr.getJSONObject(i).getString("notificacionlectores");
                        String valoracionmedia = arr.getJSONObject(i).getString("valoracionmedia");

                        ArrayList<Chapter> lista_comentarios = new ArrayList<Chapter>();
                        // Each comment object needs all seven keys. They are passed to the Chapter
                        // constructor in the order id, texto, puntos, user_id, name,
                        // comentario_id, created_at.
                        JSONArray arr_comentarios = arr.getJSONObject(i).getJSONArray("lista_comentarios");

                        for (int j = 0; j < arr_comentarios.length(); j++) {
                            int id = arr_comentarios.getJSONObject(j).getInt("id");
                            String texto = arr_comentarios.getJSONObject(j).getString("texto");
                            int puntos = arr_comentarios.getJSONObject(j).getInt("puntos");
                            int user_id = arr_comentarios.getJSONObject(j).getInt("user_id");
                            String name = arr_comentarios.getJSONObject(j).getString("name");
                            int comentario_id = arr_comentarios.getJSONObject(j).getInt("comentario_id");
                            String created_at = arr_comentarios.getJSONObject(j).getString("created_at");

                            lista_comentarios.add(new Chapter(id,texto,puntos,user_id,name,comentario_id,created_at));
                        }
                        Log.w("Cuento:", arr.getJSONObject(i).toString());
                        // book is assigned only after every field and comment has been read, so a
                        // failure partway through leaves book null or set to an earlier match.
                        this.book = new Book(librojuego_id,puntitos,titulo,resumen,titulo2,resumen2,autor_id,categoria_id,otras_categorias,idioma_id,idioma_id2, capitulos, paginas, palabras,
                                portada,aventura_id,urlandroid,autor,lecturastotales,lecturascompletadas,videorecompensas,monedasrecompensa,anuncios,recomendado,norecomendado,
                                                        comentarios,notificacionlectores,valoracionmedia,lista_comentarios);
                    }


                }
            } catch (JSONException e) {
                // A JSONException ends the whole search; the trace is printed and whatever book
                // holds at that point is used.
                e.printStackTrace();
            }


            Log.w("Cuento:", getArguments().toString());
            Activity activity = this.getActivity();
            // The title goes on the hosting activity's CollapsingToolbarLayout. When the activity
            // layout has no R.id.toolbar_layout, findViewById returns null and the title is
            // skipped.
            CollapsingToolbarLayout appBarLayout = (CollapsingToolbarLayout) activity.findViewById(R.id.toolbar_layout);

            if (appBarLayout != null) {
                // With no matching story, the title becomes the cuentonodisponible string.
                appBarLayout.setTitle(book!=null? book.getLocalizedTitle() : getString(R.string.cuentonodisponible));
            }
        }
    }
    /**
     * Called after a language flag is tapped. A stored email in "MisPreferencias" counts as signed
     * in and opens RelatoActivity at once; an empty or missing email shows a dialog first.
     */
    public void startReadingOrRegister() {
        //Abrir el cuento en funcion de registrado o no
        SharedPreferences misPreferencias = requireContext().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        String email = misPreferencias.getString("email","");
        Log.w("idioma_seleccionado",misPreferencias.getString("idioma_seleccionado",""));
        // The positive button opens RegistroActivity, the negative one opens RelatoActivity
        // anyway, and the neutral one opens LoginActivity. Only the negative choice reaches the
        // story from this dialog.
        if (email.equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.noestasregistrado));
            builder.setMessage(getString(R.string.siteregistraspodrasguardarlapartida));
            builder.setPositiveButton(getString(R.string.registrate), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(getActivity(), RegistroActivity.class);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(getString(R.string.mastarde), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Bundle arguments = new Bundle();
                    // cuento_id and titulo are copied from the hosting activity's Intent extras,
                    // not from this fragment's arguments or book. getStringExtra returns null for
                    // any extra the activity was started without.
                    arguments.putString("cuento_id", getActivity().getIntent().getStringExtra("cuento_id"));
                    arguments.putString("titulo", getActivity().getIntent().getStringExtra("titulo"));
                    Intent intent = new Intent(getActivity(), RelatoActivity.class);
                    intent.putExtras(arguments);
                    startActivity(intent);
                }
            });
            builder.setNeutralButton(getString(R.string.yatengocuenta), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            });
            // show() returns at once. Nothing after it waits for the user's choice, and each
            // button starts its activity from its own listener.
            builder.create().show();
        } else {
            // Uses the same extras as the negative button, so RelatoActivity receives the same
            // Bundle whether or not the dialog was shown.
            Bundle arguments = new Bundle();
            arguments.putString("cuento_id", getActivity().getIntent().getStringExtra("cuento_id"));
            arguments.putString("titulo", getActivity().getIntent().getStringExtra("titulo"));
            Intent intent = new Intent(getActivity(), RelatoActivity.class);
            intent.putExtras(arguments);
            startActivity(intent);
        }
    }
}
