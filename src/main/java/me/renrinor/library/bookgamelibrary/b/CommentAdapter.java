/*
 * Shows a list of Chapter objects as comment rows, each with an author name, text, a star rating
 * from zero to five and a date. ListView calls getCount and getView. getView reuses a recycled row
 * when one is passed in and otherwise inflates a new one, then fills it from the Chapter at that
 * position.
 */
package me.renrinor.library.bookgamelibrary.b;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import me.renrinor.library.bookgamelibrary.R;
import me.renrinor.library.bookgamelibrary.model.Chapter;

public class CommentAdapter extends BaseAdapter {

    protected Activity activity;
    /**
     * Backing list. getCount, getItem and getView all index into it, so its size sets how many
     * rows are shown.
     */
    protected ArrayList<Chapter> comments;

    public CommentAdapter(Activity activity, ArrayList<Chapter> comments) {
        this.activity = activity;
        this.comments = comments;
    }

    public int getCount() {
        return comments.size();
    }

    public Object getItem(int position) {
        return comments.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so an id stays with a row only while the list order does
        // not change.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A non-null convertView is a row this method returned before, so it already has this
        // layout and only its contents are rewritten.
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inf.inflate(R.layout.comentario_list_content, null);
        }

        Chapter comentario = comments.get(position);

        TextView autor = (TextView) v.findViewById(R.id.tv_autor_comentario);
        autor.setText(comentario.getName());

        TextView contenido = (TextView) v.findViewById(R.id.tv_comentario_texto);
        contenido.setText(comentario.getText());

        // Every star is made visible before any is hidden because a recycled row keeps the
        // visibility set for the last comment it showed.
        ImageView estrella1 = (ImageView) v.findViewById(R.id.iv_estrella1);
        ImageView estrella2 = (ImageView) v.findViewById(R.id.iv_estrella2);
        ImageView estrella3 = (ImageView) v.findViewById(R.id.iv_estrella3);
        ImageView estrella4 = (ImageView) v.findViewById(R.id.iv_estrella4);
        ImageView estrella5 = (ImageView) v.findViewById(R.id.iv_estrella5);

        // dejamos por defecto a cinco estrellas
        estrella1.setVisibility(View.VISIBLE);
        estrella2.setVisibility(View.VISIBLE);
        estrella3.setVisibility(View.VISIBLE);
        estrella4.setVisibility(View.VISIBLE);
        estrella5.setVisibility(View.VISIBLE);

        // la puntuación indica cuántas estrellas se muestran
        int puntuacion = comentario.getPoints();

        // The checks run from the fifth star down, and each one hides one more star. For 3 points,
        // stars four and five are hidden and one to three stay. A score of 5 or more shows all
        // five, and 0 or less hides them all.
        if (puntuacion < 5)
            estrella5.setVisibility(View.INVISIBLE);
        if (puntuacion < 4)
            estrella4.setVisibility(View.INVISIBLE);
        if (puntuacion < 3)
            estrella3.setVisibility(View.INVISIBLE);
        if (puntuacion < 2)
            estrella2.setVisibility(View.INVISIBLE);
        if (puntuacion < 1)
            estrella1.setVisibility(View.INVISIBLE);

        TextView tv = (TextView) v.findViewById(R.id.tv_fecha);
        // getCreatedAt is shown exactly as returned, with no date formatting here.
        tv.setText(comentario.getCreatedAt());

        return v;
    }
}
