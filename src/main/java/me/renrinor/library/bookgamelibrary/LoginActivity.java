package me.renrinor.library.bookgamelibrary;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Login screen. On success the story server's token is stored with the email and password in the
 * "MisPreferencias" preferences, which is how the rest of the app tells that the user is
 * registered.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText emailEditText;
    private EditText passwordEditText;
    private View progressView;

    /**
     * The story server's endpoint this form is posted to.
     */
    protected String getEndpoint() {
        return "user/login";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        emailEditText = findViewById(R.id.et_email);
        passwordEditText = findViewById(R.id.et_password);
        progressView = findViewById(R.id.login_progress);
        Button entrarButton = findViewById(R.id.btn_entrar);
        entrarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
    }

    private void attemptLogin() {
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        // An empty field is flagged and nothing is sent.
        if (TextUtils.isEmpty(email)) {
            emailEditText.setError(getString(R.string.campoobligatorio));
            emailEditText.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            passwordEditText.setError(getString(R.string.campoobligatorio));
            passwordEditText.requestFocus();
            return;
        }
        progressView.setVisibility(View.VISIBLE);
        new UserLoginTask(email, password).execute((Void) null);
    }

    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        private final String email;
        private final String password;
        private String message = "";
        private String token = "";

        UserLoginTask(String email, String password) {
            this.email = email;
            this.password = password;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String form = "email=" + URLEncoder.encode(email, "UTF-8")
                        + "&password=" + URLEncoder.encode(password, "UTF-8")
                        + "&app_id=" + getString(R.string.app_id);
                URL url = new URL("https://storyserver.example/" + getEndpoint());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(5000);
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(form);
                wr.close();

                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                rd.close();
                JSONObject jsonData = new JSONObject(sb.toString());
                message = jsonData.getString("message");
                token = jsonData.optString("token");
                return jsonData.getString("success").equals("true");
            } catch (Exception e) {
                Log.e("Login", "Error!", e);
                message = getString(R.string.algonohafuncionado);
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            progressView.setVisibility(View.GONE);
            if (success) {
                SharedPreferences.Editor editor = getSharedPreferences("MisPreferencias", MODE_PRIVATE).edit();
                editor.putString("email", email);
                editor.putString("password", password);
                editor.putString("token", token);
                editor.commit();
                finish();
            } else {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
