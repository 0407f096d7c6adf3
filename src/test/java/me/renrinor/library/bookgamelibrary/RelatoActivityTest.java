/*
 * Exercises RelatoActivity, the screen that loads a story into its WebView, against StandInServer,
 * the billing Store and the ad classes. relato() opens it for story 3. Each test then acts through
 * the activity's lifecycle, its JsBridge, ApiRequestTask or onActivityResult, and checks the
 * posted form, started intents, the "MisPreferencias" preferences and toasts. StandInServer's
 * answer for an unlisted user/ endpoint echoes the cuento_id, tipo_id and personaje_id fields it
 * received. Each awaited "Registrado ..." toast therefore also checks the form the app sent.
 */
package me.renrinor.library.bookgamelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.time.Duration;

import me.renrinor.library.bookgamelibrary.c.InAppBillingTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RelatoActivityTest.PostRecordingWebView.class)
public class RelatoActivityTest extends AppTest {

    /** Robolectric's WebView records loads but not posts: this one records the post too. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Set by the last postUrl call and overwritten by each later one; null while nothing has
         * been posted.
         */
        String postedUrl;
        String postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            // Decoded with the default charset, which suits the URL-encoded ASCII body checked
            // below.
            postedData = new String(postData);
        }
    }

    private static final String PACKAGE = "me.renrinor.library.bookgamelibrary";

    private static ActivityController<RelatoActivity> relato() {
        // Story id 3 travels as a string extra. It reappears below as cuento=3 in the post and as
        // cuento_id=3 in the reports.
        Intent intent = new Intent().putExtra("cuento_id", "3").putExtra("titulo", "La nave perdida");
        return Robolectric.buildActivity(RelatoActivity.class, intent).setup();
    }

    @Test
    public void postsTheSessionReportsTheInterstitialPausesAudioAndOpensOtherLinksOutside() throws Exception {
        prefs("MisPreferencias").edit().putString("email", "ana@example.org").putString("token", "t1")
                .putString("idioma_seleccionado", "fr").commit();
        ActivityController<RelatoActivity> controller = relato();
        WebView webView = controller.get().findViewById(R.id.wv_pagina);
        PostRecordingWebView page = Shadow.extract(webView);
        assertEquals("https://storyserver.example/user/app", page.postedUrl);
        assertTrue(page.postedData.contains("lang=fr&token=t1&email=ana%40example.org"));
        assertTrue(page.postedData.contains("&cuento=3&"));
        awaitToast("Registrado user/interstitial: cuento_id=3");

        // Pausing has to stop the page's audio through evaluated JavaScript. Idling the main
        // looper first runs any work the pause queued there.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getLastEvaluatedJavascript().contains("audio.pause();"));

        // Links under storyserver.example/user/app load in the WebView itself; any other link
        // leaves the app as an ACTION_VIEW intent.
        page.getWebViewClient().shouldOverrideUrlLoading(webView, "https://storyserver.example/user/app?p=2");
        assertEquals("https://storyserver.example/user/app?p=2", page.getLastLoadedUrl());
        page.getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/ayuda");
        Intent outside = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.org/ayuda", outside.getDataString());
    }

    @Test
    public void reportsNoInterstitialOnceAdsAreRemoved() throws Exception {
        prefs("MisPreferencias").edit().putBoolean("quitaranuncios", true).commit();
        RelatoActivity activity = relato().get();
        activity.new JsBridge(activity).muestraAnuncio();
        // Waiting for this later report gives a point after which a missing interstitial toast
        // means none was sent.
        activity.new ApiRequestTask("user/pistas").execute();
        awaitToast("Registrado user/pistas");
        assertFalse(toastShown("user/interstitial"));
    }

    @Test
    public void aPaidChapterIsStoredRegisteredAndCleared() throws Exception {
        RelatoActivity activity = relato().get();
        activity.new JsBridge(activity).pagos(3, "capitulo2", "user/comprarcapitulo", "4", "");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
        // The buy intent is started for result 1001, but the billing Store's purchase screen never
        // returns a result, so nothing is stored or registered yet.
        assertEquals(1001, buy.requestCode);
        // Unpaid, the purchase screen gives nothing back.
        assertEquals("", prefs("MisPreferencias").getString("pagos_clave", ""));
        assertFalse(toastShown("comprarcapitulo"));

        String purchase = new JSONObject().put("productId", "capitulo2").put("orderId", "GPA.1")
                .put("purchaseTime", "1700000000").put("developerPayload", "p").put("purchaseToken", "tok").toString();
        // Returning a purchase by hand stores its key, the pending flag and the token at once.
        // Registration with the server follows and then clears them.
        activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", purchase));
        assertEquals("capitulo2", prefs("MisPreferencias").getString("pagos_clave", ""));
        assertTrue(prefs("MisPreferencias").getBoolean("monedaspendientes", false));
        assertEquals("tok", prefs("MisPreferencias").getString("pagos_purchaseToken", ""));
        awaitToast("Registrado user/comprarcapitulo: cuento_id=20, tipo_id=12, personaje_id=3");
        // The default "x" tells a cleared value from a removed key: both keys are left holding
        // empty strings.
        assertEquals("", prefs("MisPreferencias").getString("pagos_clave", "x"));
        assertEquals("", prefs("MisPreferencias").getString("pagos_purchaseToken", "x"));

        // A payment whose registration was cut off is sent again when the reader opens.
        prefs("MisPreferencias").edit().putString("pagos_clave", "capitulo1").putString("pagos_cuento_id", "4")
                .putString("pagos_url_recompensa", "user/comprarcapitulo").commit();
        // Reopening the reader alone must resend the pending capitulo1 payment for story 4.
        relato();
        awaitToast("Registrado user/comprarcapitulo: cuento_id=4, tipo_id=11");
        assertEquals("", prefs("MisPreferencias").getString("pagos_clave", "x"));
    }

    @Test
    public void aRewardedVideoReportsItsRewardOnceAnAdHasLoaded() throws Exception {
        RelatoActivity activity = relato().get();
        RelatoActivity.JsBridge bridge = activity.new JsBridge(activity);
        bridge.muestraAnuncioVideo(5, "user/vidasgratis");
        // Right after opening, the ad has not loaded yet, so a request only toasts that there are
        // no videos.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toastShown(activity.getString(R.string.nohayvideosparaver)));

        // After LOAD_MILLIS, RewardedVideoAd's delayed load has fired and show() rewards at once.
        // The reward is then registered with personaje_id 5, taken from the first argument.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RewardedVideoAd.LOAD_MILLIS));
        bridge.muestraAnuncioVideo(5, "user/vidasgratis");
        awaitToast("Registrado user/vidasgratis: cuento_id=20, tipo_id=0, personaje_id=5");
    }

    @Test
    public void ownedPurchasesAreStoredAndConsumedButAdRemoval() throws Exception {
        // Store.INSTANCE is what asInterface returns for any binder, so purchases recorded here
        // are the ones the task below is expected to find.
        IInAppBillingService.Store store = IInAppBillingService.Store.INSTANCE;
        String monedas = new JSONObject(store.recordPurchase(PACKAGE, "monedas", "")).getString("purchaseToken");
        String quitar = new JSONObject(store.recordPurchase(PACKAGE, "quitaranuncios", "")).getString("purchaseToken");
        try {
            // get() blocks until the task's result is ready; idling the main looper then runs
            // anything left queued there.
            new InAppBillingTask(PACKAGE, RuntimeEnvironment.getApplication()).execute().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(prefs("MisPreferencias").getBoolean("monedas", false));
            assertEquals(monedas, prefs("MisPreferencias").getString("monedas_token", ""));
            assertTrue(prefs("MisPreferencias").getBoolean("quitaranuncios", false));
            assertEquals(quitar, prefs("MisPreferencias").getString("quitaranuncios_token", ""));
            // Afterwards only quitaranuncios is still owned: monedas was consumed and the ad
            // removal was kept.
            assertEquals("[quitaranuncios]", store.getPurchases(3, PACKAGE, "inapp", null)
                    .getStringArrayList("INAPP_PURCHASE_ITEM_LIST").toString());
        } finally {
            // The Store is one object for the whole JVM, so the kept purchase is consumed here or
            // later tests would still see it owned.
            store.consumePurchase(3, PACKAGE, quitar);
        }
    }

    @Test
    public void theStoreLinkOpensTheAppsPage() {
        RelatoActivity activity = relato().get();
        activity.new JsBridge(activity).redirigeAGooglePlayStore();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is opened through a market: link built from the package name.
        assertEquals("market://details?id=" + PACKAGE, store.getDataString());
    }

    @Test
    public void eachEndpointAndProductSendsItsTipoId() throws Exception {
        RelatoActivity activity = relato().get();
        // paymentType is what user/pistas reports as tipo_id, 7 here. Per product, the expected
        // ids map capitulo5 to 15 and objeto2 to 22.
        activity.paymentType = 7;
        String[][] cases = {
            {"user/monedasextra", "", "cuento_id=0, tipo_id=1"},
            {"user/resucitar", "", "cuento_id=3, tipo_id=2"},
            {"user/comprarcapitulo", "capitulo5", "cuento_id=3, tipo_id=15"},
            {"user/comprarcapitulo", "objeto1", "cuento_id=3, tipo_id=,"},
            {"user/comprarobjeto", "objeto2", "cuento_id=3, tipo_id=22"},
            {"user/pistas", "", "cuento_id=3, tipo_id=7"},
        };
        // Each case awaits its toast before the next one changes productKey and starts another
        // task.
        for (String[] c : cases) {
            activity.productKey = c[1];
            activity.new ApiRequestTask(c[0]).execute();
            awaitToast("Registrado " + c[0] + ": " + c[2]);
        }
    }
}
