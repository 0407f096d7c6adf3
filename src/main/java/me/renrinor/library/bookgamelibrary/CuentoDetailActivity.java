package me.renrinor.library.bookgamelibrary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * An activity representing a single Cuento detail screen, hosting a
 * {@link StoryDetailFragment}.
 */
public class CuentoDetailActivity extends AppCompatActivity {

    /**
     * Detail screen for one story. It forwards the "cuento_id" and "titulo" extras to the story
     * reader and the detail fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cuento_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.detail_toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty "email" in "MisPreferencias" is how this screen tells that no account
                // is stored. Any other value skips the dialog.
                SharedPreferences prefs = getSharedPreferences
                        ("MisPreferencias", MODE_PRIVATE);
                String email = prefs.getString("email","");
                if (email.equals("")) {
                    // Unregistered users get three choices: register, log in, or read now without
                    // saving progress.
                    AlertDialog.Builder builder = new AlertDialog.Builder(CuentoDetailActivity.this);
                    builder.setTitle(getString(R.string.noestasregistrado));
                    builder.setMessage(getString(R.string.siteregistraspodrasguardarlapartida));
                    builder.setPositiveButton(getString(R.string.registrate), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Nothing here waits for the registration result. Once the user is
                            // back, the fab has to be tapped again to reach the story.
                            Intent intent = new Intent(CuentoDetailActivity.this, RegistroActivity.class);
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.mastarde), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reading later builds the same extras as the registered branch below.
                            // Keep both branches in step if the extras passed to RelatoActivity
                            // change.
                            Bundle arguments = new Bundle();
                            arguments.putString("cuento_id", getIntent().getStringExtra("cuento_id"));
                            arguments.putString("titulo", getIntent().getStringExtra("titulo"));
                            Intent intent;
                            intent = new Intent(CuentoDetailActivity.this, RelatoActivity.class);
                            intent.putExtras(arguments);
                            startActivity(intent);

                        }
                    });
                    builder.setNeutralButton(getString(R.string.yatengocuenta), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(CuentoDetailActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    });
                    builder.create().show();
                } else {
                    Bundle arguments = new Bundle();
                    arguments.putString("cuento_id", getIntent().getStringExtra("cuento_id"));
                    arguments.putString("titulo", getIntent().getStringExtra("titulo"));
                    Intent intent;
                    intent = new Intent(CuentoDetailActivity.this, RelatoActivity.class);
                    intent.putExtras(arguments);
                    startActivity(intent);
                }
            }
        });

        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            // Only the fragment receives "item_id"; RelatoActivity gets just "cuento_id" and
            // "titulo". A missing extra is passed on as null.
            arguments.putString("item_id", getIntent().getStringExtra("item_id"));
            arguments.putString("cuento_id", getIntent().getStringExtra("cuento_id"));
            arguments.putString("titulo", getIntent().getStringExtra("titulo"));

            Fragment fragment = new StoryDetailFragment();
            fragment.setArguments(arguments);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.cuento_detail_container, fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // This ID represents the Home or Up button. In the case of this
            // activity, the Up button is shown. Use NavUtils to allow users
            // to navigate up one level in the application structure.
            NavUtils.navigateUpTo(this, new Intent(this, CuentoListActivity.class));
            // Returning true consumes the event, so the superclass never handles the Up press.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
