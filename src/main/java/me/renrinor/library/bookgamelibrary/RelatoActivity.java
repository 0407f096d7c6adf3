/*
 * Shows a story page in a WebView and connects it to Play in-app billing and to rewarded and
 * interstitial ads. The page is loaded by POSTing the saved login values to the story server. The
 * page's JavaScript calls the JsBridge methods, which only store values in the activity fields and
 * post runnables to main-thread handlers. Those runnables start a purchase, show an ad, or call
 * page functions such as personaje(), pistas() and location.reload(). Completed purchases and
 * earned rewards are reported by ApiRequestTask, which builds its POST body from the same shared
 * fields. A bridge call must therefore set those fields before its runnable, onActivityResult or
 * onRewarded reads them. Purchase details are also written to SharedPreferences before they are
 * reported, so onCreate can send them again on the next launch until a success clears them.
 */
package me.renrinor.library.bookgamelibrary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.vending.billing.IInAppBillingService;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.net.ssl.SSLContext;

import me.renrinor.library.bookgamelibrary.c.InAppBillingTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RewardedVideoAdListener itself, so the rewarded-ad callbacks below move rewardReady
 * and start the reward request through onRewarded.
 */
public class RelatoActivity extends AppCompatActivity implements RewardedVideoAdListener {

    // InAppBilling

    public String productKey;
    /**
     * orderId, developerPayload and purchaseToken are filled from the purchase JSON in
     * onActivityResult, or restored from preferences in onCreate. They are sent as the pago_*
     * parameters.
     */
    public String orderId;
    public String developerPayload;
    public String purchaseToken;
    /**
     * Assigned only when a pending purchase is restored in onCreate. onActivityResult reads the
     * purchase time into a local of the same name and saves it to preferences.
     */
    public String purchaseTime;
    /**
     * Sent as cuento_id. When it is 0, the default branch of ApiRequestTask sends the string
     * cuentoId instead.
     */
    public int storyId;
    /**
     * Character id used as personaje_id for endpoints other than user/nuevatransaccion and
     * user/monedasextra.
     */
    private int personajeId;
    /**
     * capituloId and objetoId are set by pagos() and are appended to every API request. They
     * default to 0 until they are set or restored.
     */
    private int capituloId;
    private int objetoId;

    WebView webView;
    /**
     * Story id from the launching intent's cuento_id extra. A pending purchase restored in
     * onCreate overwrites it.
     */
    public String cuentoId;
    //---- Billing
    IInAppBillingService billingService;
    /**
     * Package name kept for the billing connection callback, which starts a fresh InAppBillingTask
     * on every connect.
     */
    String packageName;
    /**
     * Character id for the coin endpoints. The first switch in ApiRequestTask uses it for
     * user/nuevatransaccion and user/monedasextra.
     */
    private int monedasPersonajeId;
    /**
     * tipo_id from pago() or pagomonedas(). It is sent only for endpoints that have no tipo_id
     * mapping of their own.
     */
    public int paymentType;


    /**
     * Server endpoint path, such as user/monedasextra, that is reported to after a reward or
     * purchase. It is saved as pagos_url_recompensa while a purchase is pending.
     */
    private String rewardUrl;

    private RewardedVideoAd rewardedAd;
    public InterstitialAd interstitialAd;
    /**
     * True after a rewarded video has loaded. showRewardAd only shows the video when this is true.
     * onCreate sets it to false first.
     */
    private Boolean rewardReady;

    // Runnables para Handlers

    Handler adHandler;
    /**
     * All handlers are created in onCreate on the main thread. Bridge methods run on the WebView's
     * JavaScript thread, so they post these runnables instead of touching views or ads directly.
     */
    Runnable adRunnable;

    Handler rewardHandler;
    Runnable rewardRunnable;

    Handler personajeHandler;
    Runnable personajeRunnable;

    Handler reloadHandler;
    Runnable reloadRunnable;

    Handler pauseHandler;
    Runnable pauseAudioRunnable;

    Handler pistasHandler;
    Runnable pistasRunnable;

    Handler billingHandler;
    Runnable billingRunnable;

    private String appId;
    /**
     * Loading overlay, shown while a reward request is in flight and hidden when the task finishes
     * or is cancelled.
     */
    private View vidasGratisView;
    /**
     * Chooses between the production and test ad units. In billingRunnable it also chooses between
     * a real Play purchase and sending rewardUrl directly.
     */
    private Boolean useProductionAds = true;

    /**
     * Returns a lowercase two-letter country code, or an empty string when it is unknown. The SIM
     * country is tried first. The network country is tried only on phones that are not CDMA.
     */
    public static String getCountryCode(Context context) {

        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            // Only a value of exactly two characters counts as a country code. For example, "ES"
            // becomes "es", and an empty or longer value falls through.
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        }
        catch (Exception e) { }
        // An empty string is still sent, as country= with no value.
        return "";
    }

    /**
     * Joins all lines without separators, so line breaks are dropped. That does not matter for a
     * single JSON reply. On a read error it logs and returns the text read so far, and the stream
     * is always closed in finally.
     */
    private String readStream(InputStream is) {
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader bufferedReader = new BufferedReader(isr);
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e ) {
            Log.e("ConvertStreamToString", "Error in ConvertStreamToString", e);
        } catch (Exception e ) {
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
     * Sends one form-encoded POST to the story server. The endpoint chooses which ids and tipo_id
     * go into the body. The server's message is shown as a toast, and the page is then refreshed
     * through the handlers. A new instance is needed for each request.
     */
    public class ApiRequestTask extends AsyncTask<Void, Void, Boolean> {

        private String endpoint;
        private String params;
        private String message;
        /**
         * The endpoint is a relative path such as user/pistas. It is appended to the server base
         * URL in doInBackground.
         */
        ApiRequestTask(String endpoint){
            this.endpoint = endpoint;
            Log.w("ConexionAPI", "Url: " + endpoint);
        }

        @Override
        protected Boolean doInBackground(Void... params2) {
            try {
                // Asks Play services to update the security provider for TLS. Either failure is
                // only logged, and the request goes on with the current provider.
                ProviderInstaller.installIfNeeded(getApplicationContext());
            } catch (GooglePlayServicesRepairableException e) {
                // Indicates that Google Play services is out of date, disabled, etc.
                e.printStackTrace();

            } catch (GooglePlayServicesNotAvailableException e) {
                // Indicates a non-recoverable error; the ProviderInstaller is not able
                // to install an up-to-date Provider.
                e.printStackTrace();

            }

            SSLContext sc = null;
            try {
                sc = SSLContext.getInstance("TLSv1.2");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            try {
                sc.init(null, null, null);
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }

            sc.createSSLEngine();

            Log.w("ConexionAPI", "VAMOS ALLA: " + endpoint);
            try {
                SharedPreferences misPreferencias = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
                String token = misPreferencias.getString("token", "");
                String email = misPreferencias.getString("email", "");

                // Picks the story and character ids. Example: user/monedasextra with storyId 20
                // and monedasPersonajeId 3 gives cuento_id=20&personaje_id=3.
                switch(endpoint)
                {
                    case "user/nuevatransaccion":
                    case "user/monedasextra":
                    {
                        this.params = "cuento_id=" + storyId;
                        this.params = this.params + "&personaje_id=" + monedasPersonajeId;
                    }break;
                    default:
                    {
                        // A storyId of 0 means no bridge call set it, so the intent's cuentoId
                        // string is used.
                        if (storyId != 0) {
                            this.params = "cuento_id=" + storyId;
                        } else {
                            this.params = "cuento_id=" + cuentoId;
                        }
                        this.params = this.params + "&objeto_id=" + objetoId;
                        this.params = this.params + "&personaje_id=" + personajeId;
                    }
                }

                // Adds tipo_id by endpoint. Example: user/comprarcapitulo with productKey
                // capitulo3 adds &tipo_id=13. An unknown key adds tipo_id with an empty value.
                switch(endpoint)
                {
                    case "user/monedasextra":
                        this.params = this.params + "&tipo_id=1"; break;
                    case "user/resucitar":
                        this.params = this.params + "&tipo_id=2"; break;
                    case "user/comprarcapitulo":
                    {
                        switch (productKey)
                        {
                            case "capitulo1": this.params = this.params + "&tipo_id=11"; break;
                            case "capitulo2": this.params = this.params + "&tipo_id=12"; break;
                            case "capitulo3": this.params = this.params + "&tipo_id=13"; break;
                            case "capitulo4": this.params = this.params + "&tipo_id=14"; break;
                            case "capitulo5": this.params = this.params + "&tipo_id=15"; break;
                            default: this.params = this.params + "&tipo_id="; break;
                        }
                    }break;
                    case "user/comprarobjeto":
                    {
                        switch (productKey)
                        {
                            case "objeto1": this.params = this.params + "&tipo_id=21"; break;
                            case "objeto2": this.params = this.params + "&tipo_id=22"; break;
                            case "objeto3": this.params = this.params + "&tipo_id=23"; break;
                            case "objeto4": this.params = this.params + "&tipo_id=24"; break;
                            case "objeto5": this.params = this.params + "&tipo_id=25"; break;
                            default: this.params = this.params + "&tipo_id="; break;
                        }
                    }break;
                    // Any other endpoint sends paymentType, which is 0 if neither pago nor
                    // pagomonedas has run.
                    default: this.params = this.params + "&tipo_id=" + paymentType; break;
                }
                // These values are not URL-encoded. After an ad reward with no purchase, they are
                // still null and concatenate as the text null.
                this.params = this.params + "&pago_orderId=" +  orderId;
                this.params = this.params + "&pago_developerPayload=" +  developerPayload;
                this.params = this.params + "&pago_purchaseToken=" +  purchaseToken;
                // Only the email is URL-encoded here, so a + or @ in it reaches the server intact.
                this.params = this.params + "&email=" + URLEncoder.encode(email, "UTF-8");

                this.params = this.params + "&pago_orderId=" +  orderId;
                this.params = this.params + "&pago_developerPayload=" +  developerPayload;
                this.params = this.params + "&pago_purchaseToken=" +  purchaseToken;
                this.params = this.params + "&purchaseTime=" +  purchaseTime;

                this.params = this.params + "&capitulo_id=" +  capituloId;
                this.params = this.params + "&objeto_id=" +  objetoId;

                String language = misPreferencias.getString("idioma_seleccionado", "");
                Log.w("idioma_seleccionado", "idioma_seleccionado " + language);

                this.params = this.params + "&app_id=" + getString(R.string.app_id);

                // An empty language preference falls back to the device language, for example
                // "es".
                if (language.equals("")){
                    language = Locale.getDefault().getLanguage();
                }
                this.params = this.params + "&lang=" + language;
                this.params = this.params + "&country=" + getCountryCode(getApplicationContext());

                URL url = new URL("https://storyserver.example/" + endpoint);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // A connect or read that takes longer than 5000 ms throws an IOException. The
                // catch below logs it.
                conn.setReadTimeout(5000);
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(this.params);
                wr.flush();
                wr.close();

                int responseCode= conn.getResponseCode();
                Log.w("ConexionAPI", "responseCode " + String.valueOf(responseCode));
                // Only an HTTP 200 reply is parsed. For any other code, message stays null and the
                // toast in onPostExecute shows no text.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream responseStream = conn.getInputStream();
                    Log.w("ConexionAPI", "Exito");
                    String responseString = readStream(responseStream);
                    Log.e("ConexionAPI", "Resultado " + responseString);

                    // The reply must be a JSON object with success and message keys. If one is
                    // missing, a JSONException is thrown and logged.
                    JSONObject jsonData = new JSONObject(responseString);
                    String success = jsonData.getString("success");
                    this.message = jsonData.getString("message");

                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Every caught IO or JSON failure also reaches this line and returns true.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            setLoadingVisible(false);
            if (success) {
                Toast.makeText(getApplicationContext(), this.message, Toast.LENGTH_LONG).show();
                personajeHandler.post(personajeRunnable);
                // Coin and free-life rewards need no more page action. Hints call pistas(). Every
                // other endpoint reloads the page after 1000 ms.
                switch (endpoint) {
                    case "user/monedasextra":
                    case "user/vidasgratis":

                        break;
                    case "user/pistas":
                        pistasHandler.post(pistasRunnable);
                        break;
                    default: {
                        // This handler is bound to the main looper because onPostExecute runs
                        // there. The delayed post then reuses reloadHandler.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                reloadHandler.post(reloadRunnable);
                            }
                        }, 1000);
                    }
                    break;
                }

                // Clears the saved purchase. pagos_clave and pagos_url_recompensa become empty, so
                // the resend check in onCreate skips it, even though monedaspendientes stays true.
                SharedPreferences misPreferencias = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = misPreferencias.edit();
                editor.putString("pagos_orderId", "");
                editor.putString("pagos_developerPayload", "");
                editor.putString("pagos_purchaseToken", "");
                editor.putString("pagos_purchaseTime", "");
                editor.putString("pagos_cuento_id", "");
                editor.putInt("pagos_monedas_personaje_id", 1);
                editor.putInt("pagos_capitulo_id", 20);
                editor.putInt("pagos_objeto_id", 1);
                editor.putString("pagos_clave", "");
                editor.putString("pagos_url_recompensa", "");
                editor.commit();
            }   else {
                switch(endpoint)
                {
                    case "user/nuevatransaccion":
                        // A finished AsyncTask cannot run again, so a retry needs a new task
                        // instance.
                        new ApiRequestTask("user/nuevatransaccion").execute((Void) null);
                        break;
                    case "user/vidasgratis":
                        Toast.makeText(getApplicationContext(), this.message, Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task must still hide the overlay shown by onRewarded.
            setLoadingVisible(false);
        }
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void setLoadingVisible(final boolean visible) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            vidasGratisView.setVisibility(visible ? View.VISIBLE : View.GONE);
            vidasGratisView.animate().setDuration(shortAnimTime).alpha(visible ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            vidasGratisView.setVisibility(visible ? View.VISIBLE : View.GONE);
                        }
                    });
        } else {
            vidasGratisView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private static boolean isStoryServerUrl(Uri uri) {
        Uri base = Uri.parse("https://storyserver.example/");
        return base.getScheme().equalsIgnoreCase(uri.getScheme())
                && base.getHost().equalsIgnoreCase(uri.getHost());
    }

    /**
     * When no video is loaded, a toast tells the user instead of showing an ad.
     */
    private void showRewardAd() {
        if (rewardReady) {
            rewardedAd.show();
        }
        else
        {
            Toast.makeText(getApplicationContext(), getString(R.string.nohayvideosparaver), Toast.LENGTH_LONG).show();
        }
    }

    // Interfaz

    public class JsBridge {

        JsBridge(Context context) {
        }

        @JavascriptInterface
        public void redirigeAGooglePlayStore() {
            String googlePlayStoreLink = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + googlePlayStoreLink)));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + googlePlayStoreLink)));
            }
        }

        @JavascriptInterface
        public void pago(int tipo_id, int cuento_id) {
            Log.w("PAGO", "Tipo: " + String.valueOf(tipo_id) + " Cuento id: " + String.valueOf(cuento_id));
            storyId = cuento_id;
            paymentType = tipo_id;

            productKey = "quitaranuncios";
            billingHandler.post(billingRunnable);
        }

        @JavascriptInterface
        public void pagomonedas(int tipo_id, int cuento_id,int personaje_id) {
            Log.w("PAGO", "Tipo: " + String.valueOf(tipo_id) + " Cuento id: " + String.valueOf(cuento_id));
            storyId = cuento_id;
            paymentType = tipo_id;
            monedasPersonajeId = personaje_id;
            productKey = "monedas";
            rewardUrl = "user/monedasextra";

            billingHandler.post(billingRunnable);
        }

        @JavascriptInterface
        public void pagos(int int_personaje_id, String string_pago_clave, String url, String string_capitulo_id, String string_objeto_id){

            Log.w("ConexionAPI2", "capitulo_id " + String.valueOf(int_personaje_id));
            Log.w("ConexionAPI2", "int_personaje_id " + String.valueOf(int_personaje_id));
            Log.w("ConexionAPI2", "string_pago_clave " + string_pago_clave);
            Log.w("ConexionAPI2", "url " + url);
            Log.w("ConexionAPI2", "string_capitulo_id " + string_capitulo_id);
            Log.w("ConexionAPI2", "string_objeto_id " + string_objeto_id);

            // These locals shadow the fields, which is why the assignments below use
            // RelatoActivity.this. An empty string keeps the default 1. A non-numeric string
            // throws NumberFormatException, which goes back to the bridge.
            int capituloId = 1;
            int objetoId = 1;

            if (!string_capitulo_id.equals("")) {
                capituloId = Integer.parseInt(string_capitulo_id);
            }
            if (!string_objeto_id.equals("")) {
                objetoId = Integer.parseInt(string_objeto_id);
            }

            Log.w("ConexionAPI", "Datos que llegan: capitulo_id: " + String.valueOf(capituloId));

            productKey = string_pago_clave;
            monedasPersonajeId = int_personaje_id;
            personajeId = int_personaje_id;
            rewardUrl = url;
            RelatoActivity.this.capituloId = capituloId;
            RelatoActivity.this.objetoId = objetoId;

            storyId = 20;

            billingHandler.post(billingRunnable);

        }

        @JavascriptInterface
        public void muestraAnuncioVideo(int id, String url)
        {
            storyId = 20;
            personajeId = id;
            rewardUrl = url;

            Log.e("ConexionAPI", "url_recompensa " + rewardUrl);

            rewardHandler.post(rewardRunnable);
        }

        @JavascriptInterface
        public void muestraAnuncioVideoVidas(int idPersonaje)
        {
            storyId = 20;
            personajeId = idPersonaje;
            rewardHandler.post(rewardRunnable);
            rewardUrl = "user/vidasgratis";
        }

        @JavascriptInterface
        public void muestraAnuncio()
        {
            Log.w("VIDEO", "Cargando anuncio de interstitial");
            SharedPreferences misPreferencias = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
            Boolean quitaranuncios = misPreferencias.getBoolean("quitaranuncios", false);
            if (!quitaranuncios ){
                adHandler.post(adRunnable);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            // Only a completed purchase goes on. A cancelled 1001 result does nothing.
            if (resultCode == RESULT_OK) {
                try {
                    Log.w("PAGO_REALIZADO", "Se ha realizado el pago");

                    // If the purchase JSON is missing any key read here, an error toast is shown
                    // and nothing is saved or sent.
                    JSONObject jo = new JSONObject(purchaseData);
                    Log.w("PAGO_REALIZADO", jo.getString("productId"));

                    orderId = jo.getString("orderId");

                    String purchaseTime = jo.getString("purchaseTime");
                    Log.w("PAGO_REALIZADO", purchaseTime);

                    developerPayload = jo.getString("developerPayload");
                    Log.w("PAGO_REALIZADO", developerPayload);

                    purchaseToken = jo.getString("purchaseToken");

                    Toast.makeText(getApplicationContext(), getString(R.string.muchasgraciasporelpago),Toast.LENGTH_LONG).show();

                    // The purchase is saved and flagged before the request is sent. If the request
                    // does not complete, onCreate resends it on the next launch.
                    SharedPreferences misPreferencias = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = misPreferencias.edit();
                    editor.putString("pagos_orderId", orderId);
                    editor.putString("pagos_developerPayload",developerPayload);
                    editor.putString("pagos_purchaseToken",purchaseToken);
                    editor.putString("pagos_purchaseTime",purchaseTime);

                    editor.putString("pagos_cuento_id",cuentoId);
                    editor.putInt("pagos_monedas_personaje_id",monedasPersonajeId);
                    editor.putInt("pagos_capitulo_id",capituloId);
                    editor.putInt("pagos_objeto_id",objetoId);
                    editor.putString("pagos_clave",productKey);
                    editor.putString("pagos_url_recompensa",rewardUrl);
                    editor.putBoolean("monedaspendientes", true);

                    editor.apply();
                    // Reports the purchase to the endpoint set by the bridge call that started it,
                    // using the fields just filled.
                    new ApiRequestTask(rewardUrl).execute((Void) null);

                }
                catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.errorenelpago), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }
        else
        {
            Toast.makeText(getApplicationContext(), getString(R.string.algonohafuncionado), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_relato);

        new InAppBillingTask(getPackageName(), getApplicationContext()).execute((Void) null);

        Log.w("PRECIOS", "ANTES DE LA ASYNC TASK");

        packageName = this.getPackageName();
        ServiceConnection mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect billingService is null until the service connects again.
                billingService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                billingService = IInAppBillingService.Stub.asInterface(service);
                billingService = IInAppBillingService.Stub.asInterface(service);

                // Cada vez que nos conectamos al Service recuperamos los precios
                new InAppBillingTask(packageName, getApplicationContext()).execute((Void) null);
            }
        };

        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Binding needs the explicit Play Store package, because implicit service intents are
        // rejected on newer Android versions.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        Bundle extras = getIntent().getExtras();
        extras.getString("titulo");
        // The activity must be started with extras, because getExtras() is dereferenced directly.
        cuentoId = extras.getString("cuento_id");

        vidasGratisView = findViewById(R.id.lp_vidas_gratis);

        SharedPreferences misPreferencias = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        String email = misPreferencias.getString("email", "");
        String password = misPreferencias.getString("password", "");
        String token = misPreferencias.getString("token", "");

        appId = getString(R.string.app_id);

        webView = (WebView) findViewById(R.id.wv_pagina);
        // JavaScript must be enabled for the page functions and the JSReceiver bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (isStoryServerUrl(uri)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        Log.w("Relato", "No se puede abrir: " + url, e);
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Starts the page's first audio element unless the volumen cookie is off. It
                // relies on the page defining getCookie.
                view.loadUrl("javascript:(function() { if(getCookie('volumen') != 'off'){ document.getElementsByTagName('audio')[0].play();} })()");
                Log.w("Relato", "4");
            }
        });

        MobileAds.initialize(this, getString(R.string.codigo_ads));
        interstitialAd = new InterstitialAd(this);
        if(useProductionAds) {
            interstitialAd.setAdUnitId(getString(R.string.codigo_interstitial));
        }else
        {
            interstitialAd.setAdUnitId(getString(R.string.codigo_interstitial_test));
        }
        // Preloads an interstitial so adRunnable has one ready to show.
        interstitialAd.loadAd(new AdRequest.Builder().build());

        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(this);

        if(useProductionAds) {
            this.rewardedAd.loadAd(getString(R.string.codigo_rewarded), new AdRequest.Builder().build());
        }else {
            this.rewardedAd.loadAd(getString(R.string.codigo_rewarded_test), new AdRequest.Builder().build());
        }

        try {

            JsBridge jsBridge = new JsBridge(this);
            // JavaScript on the page reaches the bridge as window.JSReceiver.
            webView.addJavascriptInterface(jsBridge, "JSReceiver");

            String idioma = misPreferencias.getString("idioma_seleccionado", "");
            Log.w("idioma_seleccionado", "idioma_seleccionado " + idioma);

            if (idioma.equals("")){
                idioma = Locale.getDefault().getLanguage();
            }
            Log.w("idioma_seleccionado", "idioma_seleccionado " + idioma);

            // Form body for the logged-in page. The token, email and password are URL-encoded,
            // while appId and cuentoId are sent as they are.
            String postData = "id_app=" + appId;
            postData += "&lang=" + idioma;
            postData += "&token=" + URLEncoder.encode(token, "UTF-8");
            postData += "&email=" + URLEncoder.encode(email, "UTF-8");
            postData += "&password=" + URLEncoder.encode(password, "UTF-8");

            postData += "&cuento=" + cuentoId;
            postData += "&idioma=es";
            postData += "&token=" + URLEncoder.encode(token, "UTF-8");

            String urlpost = "https://storyserver.example/user/app";
            Log.w("postData", urlpost);
            // POSTs the body, so the first page is the server's reply to the app login.
            webView.postUrl(urlpost, postData.getBytes());

        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        adHandler = new Handler();
        // Shows the interstitial, starts loading the next one, and reports the view to
        // user/interstitial.
        adRunnable = new Runnable() {
            @Override
            public void run() {
                interstitialAd.show();
                interstitialAd.loadAd(new AdRequest.Builder().build());
                new ApiRequestTask("user/interstitial").execute((Void) null);
            }
        };

        // Stays false until onRewardedVideoAdLoaded runs.
        rewardReady = false;
        rewardHandler = new Handler();
        rewardRunnable = new Runnable() {
            @Override
            public void run() {
                Log.w("ConexionAPI", "url_recompensa " + rewardUrl);

                showRewardAd();
            }
        };

        personajeHandler = new Handler();
        // Calls the page's personaje() function. evaluateJavascript needs API 19, so older
        // versions use a javascript: URL instead.
        personajeRunnable = new Runnable() {
            @Override
            public void run() {
                // Desde KitKat se usa evaluateJavascript
                if (Build.VERSION.SDK_INT >= 19) {
                    String jquery = "personaje()";
                    webView.evaluateJavascript(jquery, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            // nothing to do with the result...
                        }
                    });
                } else {
                    webView.loadUrl("javascript:" + "personaje()");
                }
            }
        };

        reloadHandler = new Handler();
        // Reloads the page from inside itself, with the same API 19 split.
        reloadRunnable = new Runnable() {
            @Override
            public void run() {
                // Desde KitKat se usa evaluateJavascript
                if (Build.VERSION.SDK_INT >= 19) {
                    String jquery = "location.reload();";
                    webView.evaluateJavascript(jquery, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            // nothing to do with the result...
                        }
                    });
                } else {
                    webView.loadUrl("javascript:" + "location.reload();");
                }
            }
        };

        pistasHandler = new Handler();
        // Calls the page's pistas() function after a hint reward.
        pistasRunnable = new Runnable() {
            @Override
            public void run() {
                // Desde KitKat se usa evaluateJavascript
                if (Build.VERSION.SDK_INT >= 19) {
                    String jquery = "pistas();";
                    webView.evaluateJavascript(jquery, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            // nothing to do with the result...
                        }
                    });
                } else {
                    webView.loadUrl("javascript:" + "pistas();");
                }
            }
        };

        pauseHandler = new Handler();
        // Pauses the page's first audio element. onPause posts this runnable.
        pauseAudioRunnable = new Runnable() {
            @Override
            public void run() {
                // Desde KitKat se usa evaluateJavascript
                if (Build.VERSION.SDK_INT >= 19) {
                    String jquery = "var audio = document.getElementsByTagName('audio')[0]; audio.pause();";
                    webView.evaluateJavascript(jquery, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            // nothing to do with the result...
                        }
                    });
                } else {
                    webView.loadUrl("javascript:var audio = document.getElementsByTagName('audio')[0]; audio.pause();");
                }
            }
        };

        billingHandler = new Handler();
        // In production, asks the billing service (API version 3, type inapp) for a buy intent for
        // productKey, using the same developer payload string for every product. An unknown key
        // sets refrescar and starts nothing. Otherwise it skips the store and sends rewardUrl
        // directly.
        billingRunnable = new Runnable() {
            @Override
            public void run() {

                if(useProductionAds) {
                    try {
                        SharedPreferences misprefencias = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

                        Bundle buyIntentBundle = null;

                        Boolean refrescar = false;

                        // Distintos productos

                        switch (productKey) {
                            case "monedas":{
                                buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), "monedas", "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                            } break;
                            case "capitulo1":{
                                buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), "capitulo1", "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                            } break;
                            case "capitulo2":{
                                buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), "capitulo2", "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                            } break;
                            case "capitulo3":{
                                buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), "capitulo3", "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                            } break;
                            case "capitulo4":{
                                buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), "capitulo4", "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                            } break;
                            case "capitulo5":{
                                buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), "capitulo5", "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                            } break;
                            case "objeto1":{
                                buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), "objeto1", "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                            } break;
                            case "objeto2":{
                                buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), "objeto2", "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                            } break;
                            case "objeto3":{
                                buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), "objeto3", "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                            } break;
                            case "objeto4":{
                                buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), "objeto4", "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                            } break;
                            case "objeto5":{
                                buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), "objeto5", "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                            } break;
                            case "resucitar":{
                                buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), "resucitar", "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                            } break;
                            default:
                                refrescar  = true;
                                break;
                        }

                        if (!refrescar) {
                            // The buy intent's PendingIntent is started with request code 1001.
                            // The result comes back through onActivityResult.
                            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                            startIntentSenderForResult(pendingIntent.getIntentSender(),
                                    1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                                    Integer.valueOf(0));
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    new ApiRequestTask(rewardUrl).execute((Void) null);
                }
            }
        };

        // Restores a purchase saved by onActivityResult. It is sent again only when both the
        // product key and the endpoint are non-empty, and a successful send clears both.
        Boolean monedaspendientes = misPreferencias.getBoolean("monedaspendientes", false);
        if (monedaspendientes){
            orderId = misPreferencias.getString("pagos_orderId","");
            developerPayload = misPreferencias.getString("pagos_developerPayload","");
            purchaseToken = misPreferencias.getString("pagos_purchaseToken","");
            purchaseTime = misPreferencias.getString("pagos_purchaseTime","");

            // A missing story id falls back to "20". The numeric ids fall back to 1.
            cuentoId = misPreferencias.getString("pagos_cuento_id","20");
            monedasPersonajeId= misPreferencias.getInt("pagos_monedas_personaje_id", 1);
            productKey = misPreferencias.getString("pagos_clave","");
            capituloId = misPreferencias.getInt("pagos_capitulo_id", 1);
            objetoId = misPreferencias.getInt("pagos_objeto_id", 1);

            rewardUrl = misPreferencias.getString("pagos_url_recompensa","");

            if (!productKey.equals("")) {
                if (!rewardUrl.equals("")) {
                    new ApiRequestTask(rewardUrl).execute((Void) null);
                }
            }
        }

        // Shows an interstitial at launch unless ads have been removed.
        Boolean quitaranuncios = misPreferencias.getBoolean("quitaranuncios", false);
        if (!quitaranuncios ){
            adHandler.post(adRunnable);
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        rewardReady = false;
        if(useProductionAds) {
            this.rewardedAd.loadAd(getString(R.string.codigo_rewarded), new AdRequest.Builder().build());
        }else {
            this.rewardedAd.loadAd(getString(R.string.codigo_rewarded_test), new AdRequest.Builder().build());
        }
        rewardReady = true;
    }
    @Override
    public void onRewardedVideoAdOpened() {
    }
    @Override
    public void onRewardedVideoAdLoaded() {
        // Lets showRewardAd display the video.
        rewardReady = true;
    }
    @Override
    public void onRewardedVideoStarted() {
    }
    @Override
    public void onRewardedVideoAdLeftApplication() {
    }
    @Override
    public void onRewardedVideoCompleted(){
    }
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewarded(RewardItem reward) {
        setLoadingVisible(true);
        new ApiRequestTask(rewardUrl).execute((Void) null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseHandler.post(pauseAudioRunnable);
    }

}
