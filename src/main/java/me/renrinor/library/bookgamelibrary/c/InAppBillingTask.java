/*
 * Queries Google Play in-app billing for the prices of a fixed set of product ids and for the
 * purchases the user owns. It records each owned purchase in a private preferences file and hides
 * the remove-ads button once that purchase is recorded. doInBackground only binds to the Play
 * Store billing service and returns. The price and purchase queries run later, inside the
 * ServiceConnection's onServiceConnected callback. onPostExecute reads the preferences file, so it
 * sees whatever was committed before it runs, which may come from an earlier execution because the
 * binding completes asynchronously.
 */
package me.renrinor.library.bookgamelibrary.c;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import me.renrinor.library.bookgamelibrary.R;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Used to bind the service, open the preferences file and supply the package name for
     * consumption; onPostExecute also casts it to Activity to find the button.
     */
    Context context;
    /**
     * Set when the service connects and cleared when it disconnects; every billing call goes
     * through it inside onServiceConnected.
     */
    IInAppBillingService billingService;
    /**
     * Package name sent with the price and purchase queries, while consumePurchase uses
     * context.getPackageName() instead.
     */
    String packageName;
    /**
     * Receives the remove-ads flag read in onPostExecute.
     */
    Boolean adsRemoved;

    public InAppBillingTask(String packageName, Context context) {

        this.context = context;
        this.packageName = packageName;
        Log.w("PRECIOS", "DENTRO DE LA ASYNC TASK");

        // ponemos de entrada que no hemos quitado anuncios
        adsRemoved = false;

    }

    @Override
    protected Boolean doInBackground(Void... params) {

        Log.w("PRECIOS", "ANTES DE LA ASYNC TASK");

        // All work after binding happens in this callback, which the system calls once the Play
        // Store service is bound.
        ServiceConnection mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;

            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                Log.w("PRECIOS", "DENTRO DE mServiceConn");
                // asInterface turns the raw binder into the AIDL billing interface used by every
                // call below.
                billingService = IInAppBillingService.Stub.asInterface(service);

                billingService = IInAppBillingService.Stub.asInterface(service);
                // The product ids whose prices are requested; the purchase switch below recognizes
                // the same ids.
                ArrayList<String> skuList = new ArrayList<String>();
                skuList.add("donativo_1");
                skuList.add("donativo_2.5");
                skuList.add("donativo_5");
                skuList.add("quitaranuncios");
                skuList.add("monedas");
                skuList.add("resucitar");
                skuList.add("capitulo1");
                skuList.add("capitulo2");
                skuList.add("capitulo3");
                skuList.add("capitulo4");
                skuList.add("capitulo5");
                skuList.add("objeto1");
                skuList.add("objeto2");
                skuList.add("objeto3");
                skuList.add("objeto4");
                skuList.add("objeto5");
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

                try {
                    // getSkuDetails reads the ids from the ITEM_ID_LIST key; 3 is the billing API
                    // version and "inapp" limits the query to one-time products.
                    Log.w("PRECIOS", "ANTES DE skuDetails");
                    // consultamos precios de todo
                    Bundle skuDetails = billingService.getSkuDetails(3, packageName,
                            "inapp", querySkus);

                    // A RESPONSE_CODE of 0 means success, and any other code skips parsing. Each
                    // DETAILS_LIST entry is a JSON string whose productId and price are only
                    // logged, so no price is stored.
                    int response = skuDetails.getInt("RESPONSE_CODE");
                    if (response == 0) {
                        Log.w("PRECIOS", skuDetails.toString());
                        ArrayList<String> responseList
                                = skuDetails.getStringArrayList("DETAILS_LIST");
                        Log.w("PRECIOS", responseList.toString());
                        for (String thisResponse : responseList) {
                            JSONObject object = new JSONObject(thisResponse);
                            String sku = object.getString("productId");
                            String price = object.getString("price");
                            Log.w("PRECIOS", "DETALLE:");
                            Log.w("PRECIOS", sku + " -> " + price);
                        }

                    }

                } catch (RemoteException e) {
                    // A failure here is only logged. The purchase query has its own try block, so
                    // it still runs afterwards.
                    e.printStackTrace();
                    Log.e("PRECIOS", "ERROR EN LA ASYNC TASK");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("PRECIOS", "ERROR EN LA ASYNC TASK");
                }


                try {
                    // compras
                    Bundle ownedItems = billingService.getPurchases(3, packageName, "inapp", null);
                    int response = ownedItems.getInt("RESPONSE_CODE");
                    // Despite the variable names, purchaseDataList gets the product ids and
                    // ownedSkus gets the JSON purchase records. The two lists are parallel, so
                    // index i in each describes the same purchase.
                    ArrayList<String> purchaseDataList =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> ownedSkus =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                    Log.w("DATOS COMPRAS", ownedItems.toString());

                    // onPostExecute reads this same private preferences file.
                    SharedPreferences preferencias = context.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

                    if (ownedSkus != null) {
                        for (int i = 0; i < ownedSkus.size(); ++i) {
                            String purchaseData = ownedSkus.get(i);
                            String sku = purchaseDataList.get(i);

                            Log.w("DATOS COMPRAS", ownedItems.toString());
                            Log.w("PURACHSED ITEM ", i + " === " + sku + " -- ");

                            JSONObject o = new JSONObject(purchaseData);
                            // The purchase token is both stored and passed to consumePurchase.
                            String token = o.getString("purchaseToken");

                            // A separate editor is opened and committed for each purchase, so each
                            // one is saved as soon as it is handled.
                            SharedPreferences.Editor editor = preferencias.edit();

                            // Each known id sets a true flag under its own name and stores the
                            // token under that name plus "_token". For example, a capitulo2
                            // purchase writes capitulo2 = true and capitulo2_token, then is
                            // consumed so it can be bought again. An id not listed writes nothing,
                            // and the editor is committed empty.
                            switch (sku) {
                                case "donativo_1":
                                    editor.putBoolean("donativo_1", true);
                                    editor.putString("donativo_1_token", token);
                                    // If consumePurchase throws RemoteException, control jumps to
                                    // the catch below. This purchase's editor is then never
                                    // committed, and the remaining purchases are not handled.
                                    billingService.consumePurchase(3, context.getPackageName(), token);
                                    break;
                                case "donativo_2.5":
                                    editor.putBoolean("donativo_2.5", true);
                                    editor.putString("donativo_2.5_token", token);
                                    billingService.consumePurchase(3, context.getPackageName(), token);
                                    break;
                                case "donativo_5":
                                    editor.putBoolean("donativo_5", true);
                                    editor.putString("donativo_5_token", token);
                                    billingService.consumePurchase(3, context.getPackageName(), token);
                                    break;
                                // Because it stays owned, getPurchases returns it on every run and
                                // its flag and token are written again each time.
                                case "quitaranuncios": // no se consume
                                    editor.putBoolean("quitaranuncios", true);
                                    editor.putString("quitaranuncios_token", token);
                                    break;
                                case "monedas":
                                    editor.putBoolean("monedas", true);
                                    editor.putString("monedas_token", token);
                                    billingService.consumePurchase(3, context.getPackageName(), token);
                                    break;
                                case "resucitar":
                                    editor.putBoolean("resucitar", true);
                                    editor.putString("resucitar_token", token);
                                    billingService.consumePurchase(3, context.getPackageName(), token);
                                    break;
                                case "capitulo1":
                                    editor.putBoolean("capitulo1", true);
                                    editor.putString("capitulo1_token", token);
                                    billingService.consumePurchase(3, context.getPackageName(), token);
                                    break;
                                case "capitulo2":
                                    editor.putBoolean("capitulo2", true);
                                    editor.putString("capitulo2_token", token);
                                    billingService.consumePurchase(3, context.getPackageName(), token);
                                    break;
                                case "capitulo3":
                                    editor.putBoolean("capitulo3", true);
                                    editor.putString("capitulo3_token", token);
                                    billingService.consumePurchase(3, context.getPackageName(), token);
                                    break;
                                case "capitulo4":
                                    editor.putBoolean("capitulo4", true);
                                    editor.putString("capitulo4_token", token);
                                    billingService.consumePurchase(3, context.getPackageName(), token);
                                    break;
                                case "capitulo5":
                                    editor.putBoolean("capitulo5", true);
                                    editor.putString("capitulo5_token", token);
                                    billingService.consumePurchase(3, context.getPackageName(), token);
                                    break;
                                case "objeto1":
                                    editor.putBoolean("objeto1", true);
                                    editor.putString("objeto1_token", token);
                                    billingService.consumePurchase(3, context.getPackageName(), token);
                                    break;
                                case "objeto2":
                                    editor.putBoolean("objeto2", true);
                                    editor.putString("objeto2_token", token);
                                    billingService.consumePurchase(3, context.getPackageName(), token);
                                    break;
                                case "objeto3":
                                    editor.putBoolean("objeto3", true);
                                    editor.putString("objeto3_token", token);
                                    billingService.consumePurchase(3, context.getPackageName(), token);
                                    break;
                                case "objeto4":
                                    editor.putBoolean("objeto4", true);
                                    editor.putString("objeto4_token", token);
                                    billingService.consumePurchase(3, context.getPackageName(), token);
                                    break;
                                case "objeto5":
                                    editor.putBoolean("objeto5", true);
                                    editor.putString("objeto5_token", token);
                                    billingService.consumePurchase(3, context.getPackageName(), token);
                                    break;
                            }
                            // commit writes synchronously, so this purchase is saved before the
                            // next one is handled.
                            editor.commit(); // applying changes
                        }
                    }


                } catch (RemoteException e) {
                    e.printStackTrace();
                    Log.e("PRECIOS", "ERROR EN LA ASYNC TASK");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        // The action together with setPackage limits the bind to the Play Store app;
        // BIND_AUTO_CREATE starts the service if it is not running.
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        context.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        // Always returns true, since at this point the billing work has not run yet.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        SharedPreferences preferencias = context.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

        // The single equals sign both stores the preference in adsRemoved and tests it, so the
        // button is hidden only when quitaranuncios is true. The flag defaults to false when the
        // key has never been written.
        if (adsRemoved = preferencias.getBoolean("quitaranuncios", false)) {
            try {
                // el botón lo ocultamos
                ((Button) ((Activity) context).findViewById(R.id.bt_quitaranuncios)).setVisibility(View.GONE);
            } catch (Exception e) {
                // el contexto puede no ser una actividad o no tener el botón
            }
        }

    }

    @Override
    protected void onCancelled() {


    }
}
