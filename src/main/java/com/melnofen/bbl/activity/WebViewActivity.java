/*
 * Runs one payment. It stores the amount and order id in default shared preferences and fetches
 * the gateway's RSA public key for the order. It then loads a self-submitting HTML form that posts
 * the order fields and the encrypted amount and currency to the transaction URL. When the gateway
 * sends the browser to the redirect or cancel URL, StatusActivity opens with the status parameter
 * and this screen closes.
 */
package com.melnofen.bbl.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.melnofen.bbl.R;
import com.melnofen.bbl.utility.ServiceUtility;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * The payment page. The order is posted to the gateway with amount and currency encrypted with its
 * RSA public key; when the gateway sends the browser back to redirect_url or cancel_url, its status
 * opens StatusActivity.
 */
public class WebViewActivity extends AppCompatActivity {

    /**
     * These intent extras are copied into the form as hidden fields under the same names; amount
     * and currency are left out because they travel only inside enc_val.
     */
    static final String[] ORDER_FIELDS = {"access_code", "merchant_id", "order_id", "redirect_url", "cancel_url",
            "billing_name", "billing_tel", "billing_email", "billing_country", "billing_address", "billing_city",
            "billing_state", "billing_zip"};
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        final Intent intent = getIntent();
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("Amount", intent.getStringExtra("amount"))
                .putString("OrderId", intent.getStringExtra("order_id"))
                .commit();

        webView = (WebView) findViewById(R.id.webview);
        // JavaScript is needed for the form's onload submit to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // This is a prefix match, so a URL with a query string after the redirect or
                // cancel URL still counts, such as the status parameter read next.
                if (url.startsWith(intent.getStringExtra("redirect_url")) || url.startsWith(intent.getStringExtra("cancel_url"))) {
                    String status = Uri.parse(url).getQueryParameter("status");
                    Intent statusIntent = new Intent(WebViewActivity.this, StatusActivity.class);
                    // A URL without a status parameter is reported as Status Not Known.
                    statusIntent.putExtra("transStatus", status == null ? "Status Not Known" : status);
                    startActivity(statusIntent);
                    finish();
                }
            }
        });

        String keyUrl = Uri.parse(intent.getStringExtra("rsa_key_url")).buildUpon()
                .appendQueryParameter("access_code", intent.getStringExtra("access_code"))
                .appendQueryParameter("order_id", intent.getStringExtra("order_id")).build().toString();
        StringRequest keyRequest = new StringRequest(keyUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String key) {
                // Trimmed so that trailing whitespace or a newline in the reply does not reach the
                // Base64 decoder.
                postOrder(key.trim());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Could not reach the payment gateway", Toast.LENGTH_SHORT).show();
            }
        });
        Volley.newRequestQueue(this).add(keyRequest);
    }

    /**
     * Gives the WebView a form that posts the order to the gateway as soon as it loads.
     */
    void postOrder(String publicKey) {
        Intent intent = getIntent();
        String gateway = getString(R.string.transaction_url);
        // The onload handler submits the first form as soon as the page loads, so the user sees
        // the gateway's response rather than this form.
        StringBuilder form = new StringBuilder("<html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\""
                + gateway + "\">");
        for (String field : ORDER_FIELDS) {
            form.append(hiddenInput(field, intent.getStringExtra(field)));
        }
        try {
            // E.g. amount 100 and currency INR give the plain text amount=100&currency=INR.
            String plain = "amount=" + intent.getStringExtra("amount") + "&currency=" + intent.getStringExtra("currency");
            form.append(hiddenInput("enc_val", encrypt(plain, publicKey)));
        } catch (Exception e) {
            Toast.makeText(this, "Could not encrypt the order", Toast.LENGTH_SHORT).show();
            // If encryption fails the form is never loaded, so nothing is posted to the gateway.
            return;
        }
        form.append("</form></body></html>");
        webView.loadDataWithBaseURL(gateway, form.toString(), "text/html", "UTF-8", null);
    }

    static String hiddenInput(String name, String value) {
        // htmlEncode escapes quotes, angle brackets and ampersands, so a value cannot end the
        // value attribute early.
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + TextUtils.htmlEncode(ServiceUtility.chkNull(value).toString()) + "\"/>";
    }

    static String encrypt(String plain, String publicKey) throws Exception {
        // The key text must be Base64 of an X.509-encoded RSA public key; anything else throws and
        // postOrder stops.
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // With PKCS#1 padding the plain text can be at most the key size in bytes minus 11;
        // NO_WRAP keeps the Base64 result on one line for the form field.
        return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
