/*
 * Stand-in for the Play Store's in-app billing service (the IInAppBillingService AIDL interface,
 * API version 3). There is no Play Store here: the bind to it delivers no binder, so asInterface
 * hands the app this small store instead. It answers as for a user who has paid nothing: prices
 * for the asked products, no owned purchases, and a buy intent (the purchase screen) from which no
 * purchase comes back by itself. Only a test's own call to recordPurchase adds an owned purchase.
 */
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public interface IInAppBillingService {

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub {

        /**
         * Ignores the binder and always returns the one shared Store. The real Stub wraps the
         * binder in a proxy and returns null for a null binder.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            return Store.INSTANCE;
        }
    }

    final class Store implements IInAppBillingService {

        public static final Store INSTANCE = new Store();

        /** Owned purchases by purchase token: the product id and the purchase data JSON. */
        private final Map<String, String[]> owned = new LinkedHashMap<>();

        /**
         * Records a purchase of sku as the Play Store would after a payment, and returns its
         * purchase data (the INAPP_PURCHASE_DATA JSON).
         */
        public synchronized String recordPurchase(String packageName, String sku, String developerPayload) throws JSONException {
            String token = UUID.randomUUID().toString();
            String data = new JSONObject()
                    .put("orderId", "GPA." + token.substring(0, 8))
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", developerPayload)
                    .put("purchaseToken", token)
                    .toString();
            owned.put(token, new String[] {sku, data});
            return data;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
            for (int i = 0; i < skus.size(); i++) {
                try {
                    details.add(new JSONObject()
                            .put("productId", skus.get(i))
                            .put("type", type)
                            .put("price", String.format(java.util.Locale.ROOT, "%.2f €", 0.99 + i))
                            .toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE")
                    .setPackage("com.android.vending")
                    .putExtra("packageName", packageName)
                    .putExtra("sku", sku)
                    .putExtra("developerPayload", developerPayload);
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(), 0,
                    purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            for (String[] purchase : owned.values()) {
                skus.add(purchase[0]);
                data.add(purchase[1]);
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            return bundle;
        }

        /** Returns 0 when the purchase was owned and is now consumed, 8 (item not owned) otherwise. */
        @Override
        public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return owned.remove(purchaseToken) != null ? 0 : 8;
        }
    }
}
