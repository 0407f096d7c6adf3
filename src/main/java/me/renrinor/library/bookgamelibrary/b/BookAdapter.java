/*
 * Fills each list row with one Book: title, summary, read count, comment count and chapter count
 * go into text views, and Picasso loads the cover into an image view. The list given to the
 * constructor goes to ArrayAdapter and is also kept as dataSet, which getView indexes by position.
 */
package me.renrinor.library.bookgamelibrary.b;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import me.renrinor.library.bookgamelibrary.R;
import me.renrinor.library.bookgamelibrary.model.Book;

public class BookAdapter extends ArrayAdapter<Book> {
        private ArrayList<Book> dataSet;

        public BookAdapter(Context context, ArrayList<Book> objects) {
            super(context, R.layout.item_libro, objects);
            this.dataSet = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is never reused, so every row
            // shown gets freshly built views.
            View row = LayoutInflater.from(getContext()).inflate(R.layout.item_libro, null);

            TextView tvTitulo = (TextView) row.findViewById(R.id.tv_autor_comentario);
            tvTitulo.setText(dataSet.get(position).getTitle());
            TextView tvResumen = (TextView) row.findViewById(R.id.tv_resumen);
            tvResumen.setText(dataSet.get(position).getSummary());
            ImageView ivImagen = (ImageView)row.findViewById(R.id.imageView);

            // The cover address is the book's getCoverUrl value appended to a fixed base address;
            // fit and centerCrop scale the image to the ImageView's size and crop what overflows.
            RequestCreator loader = Picasso.get().load("https://reading.example/"+dataSet.get(position).getCoverUrl());
            loader.fit();
            loader.centerCrop();
            loader.into(ivImagen);

            TextView tvLecturas = (TextView) row.findViewById(R.id.tv_lecturas);
            // The counts become strings first because TextView.setText with an int would look the
            // number up as a string resource id.
            tvLecturas.setText(String.valueOf(dataSet.get(position).getTotalReads()));

            TextView tvValoraciones = (TextView) row.findViewById(R.id.tv_valoraciones);
            tvValoraciones.setText(String.valueOf(dataSet.get(position).getCommentCount()));

            TextView tvCapitulos = (TextView) row.findViewById(R.id.tv_capitulos);
            tvCapitulos.setText(String.valueOf(dataSet.get(position).getChapterCount()));

            return row;
        }
    }
