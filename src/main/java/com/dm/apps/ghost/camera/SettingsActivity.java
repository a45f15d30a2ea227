/*
 * Shows the settings screen and wires a BillingProcessor to it. Tapping the remove-ads row starts
 * a purchase of the remove_ads product, and the library reports back through the IBillingHandler
 * callbacks. onProductPurchased is the only place that stores REMOVE_ADS in FastSave.
 * onActivityResult passes results to the processor first, since the purchase flow returns through
 * it. onDestroy releases the processor.
 */
package com.dm.apps.ghost.camera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.appizona.yehiahd.fastsave.FastSave;

/**
 * Settings: a back button and the "Remove ads" in-app purchase. Only a completed purchase saves
 * REMOVE_ADS.
 */
public class SettingsActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    /**
     * Used both to start the purchase and to recognise it in onProductPurchased.
     */
    public static final String REMOVE_ADS_PRODUCT_ID = "remove_ads";

    ImageView img_back;
    LinearLayout lnr_remove_ads;
    BillingProcessor billingProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The key and merchant id are read from eu_consent_Helper at this point, so they must
        // already be filled when this screen opens.
        billingProcessor = new BillingProcessor(this, eu_consent_Helper.Inapp_PublicKey, eu_consent_Helper.MERCHANT_ID, this);

        img_back = findViewById(R.id.img_back);
        lnr_remove_ads = findViewById(R.id.lnr_remove_ads);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        lnr_remove_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // purchase() is false when no billing service is bound, as on a device without
                // the Play Store.
                if (!billingProcessor.purchase(SettingsActivity.this, REMOVE_ADS_PRODUCT_ID)) {
                    Toast.makeText(SettingsActivity.this, "Purchase is not available on this device", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Any other product id is ignored, so only this purchase sets the flag.
        if (REMOVE_ADS_PRODUCT_ID.equals(productId)) {
            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
            Toast.makeText(this, "Ads removed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Any billing error, including a cancelled purchase screen, ends with this toast and no
        // saved flag.
        Toast.makeText(this, "Purchase failed", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The processor returns true when the result belongs to its purchase flow. Only other
        // results reach the superclass.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy, so the billing connection ends together with the
        // activity.
        billingProcessor.release();
        super.onDestroy();
    }
}
