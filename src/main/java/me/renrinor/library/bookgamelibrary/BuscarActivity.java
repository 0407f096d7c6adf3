/*
 * Shows a search-filter form and remembers its values between visits using the "Buscador"
 * preferences file. On create, each input is restored from a key that matches its view id.
 * Pressing the filter button writes every input back under the same keys, sets RESULT_OK with an
 * empty intent, and closes the screen. The caller gets no filter values in the result, so it has
 * to read them from "Buscador" itself.
 */
package me.renrinor.library.bookgamelibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

public class BuscarActivity extends AppCompatActivity {

    private EditText nombreEditText;
    private Spinner categoriaSpinner;
    private Spinner idiomaSpinner;
    private Switch recomendadosSwitch;
    private Switch librosFavoritosSwitch;
    private Switch autoresFavoritosSwitch;
    private Switch completadosSwitch;
    private Switch soloRpgSwitch;
    private Switch soloInteractivosSwitch;
    private Button filterButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, otherwise they return
        // null.
        setContentView(R.layout.activity_buscar);

        //Inicializacion de componentes
        filterButton = (Button) findViewById(R.id.btn_filtrar);
        nombreEditText = (EditText) findViewById(R.id.et_nombre);
        categoriaSpinner = (Spinner) findViewById(R.id.sp_categoria);
        idiomaSpinner = (Spinner) findViewById(R.id.sp_idioma);
        recomendadosSwitch = (Switch) findViewById(R.id.sw_recomendados);
        librosFavoritosSwitch = (Switch) findViewById(R.id.sw_librosfavoritos);
        autoresFavoritosSwitch = (Switch) findViewById(R.id.sw_autoresfavoritos);
        completadosSwitch = (Switch) findViewById(R.id.sw_completados);
        soloRpgSwitch = (Switch) findViewById(R.id.sw_solorpg);
        soloInteractivosSwitch = (Switch) findViewById(R.id.sw_solointeractivos);

        // This file and these keys must match the ones written in the click handler. On the first
        // run no keys exist, so the defaults apply: empty text, position 0 and switches off.
        SharedPreferences prefs = getSharedPreferences
                ("Buscador", MODE_PRIVATE);
        nombreEditText.setText(prefs.getString("et_nombre",""));
        // Spinner choices are stored as item positions, not values. If the entries in the layout
        // are reordered, a saved index will select a different entry.
        categoriaSpinner.setSelection(prefs.getInt("sp_categoria",0));
        Log.w("sp_idioma", String.valueOf(prefs.getInt("sp_idioma",0)));
        // A stored position of 0 is not applied, so the language spinner keeps whatever selection
        // it had after inflation.
        if (prefs.getInt("sp_idioma",0)!=0) {
            idiomaSpinner.setSelection(prefs.getInt("sp_idioma", 0));
        }
        recomendadosSwitch.setChecked(prefs.getBoolean("sw_recomendados",false));
        librosFavoritosSwitch.setChecked(prefs.getBoolean("sw_librosfavoritos",false));
        autoresFavoritosSwitch.setChecked(prefs.getBoolean("sw_autoresfavoritos",false));
        completadosSwitch.setChecked(prefs.getBoolean("sw_completados",false));
        soloRpgSwitch.setChecked(prefs.getBoolean("sw_solorpg",false));
        soloInteractivosSwitch.setChecked(prefs.getBoolean("sw_solointeractivos",false));

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferencesBuscador;
                SharedPreferences.Editor editorBuscador;

                sharedPreferencesBuscador = getSharedPreferences
                        ("Buscador", MODE_PRIVATE);

                editorBuscador = sharedPreferencesBuscador.edit();

                editorBuscador.putString("et_nombre", nombreEditText.getText().toString());
                editorBuscador.putInt("sp_categoria", categoriaSpinner.getSelectedItemPosition());
                editorBuscador.putInt("sp_idioma", idiomaSpinner.getSelectedItemPosition());
                editorBuscador.putBoolean("sw_recomendados", recomendadosSwitch.isChecked());
                editorBuscador.putBoolean("sw_librosfavoritos", librosFavoritosSwitch.isChecked());
                editorBuscador.putBoolean("sw_autoresfavoritos", autoresFavoritosSwitch.isChecked());
                editorBuscador.putBoolean("sw_completados", completadosSwitch.isChecked());
                editorBuscador.putBoolean("sw_solorpg", soloRpgSwitch.isChecked());
                editorBuscador.putBoolean("sw_solointeractivos", soloInteractivosSwitch.isChecked());
                // commit() writes synchronously, so the new filter is stored before the result is
                // delivered and the screen finishes.
                editorBuscador.commit();


                // The result intent has no extras. Only RESULT_OK signals that new filter values
                // were saved.
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });

    }

}
