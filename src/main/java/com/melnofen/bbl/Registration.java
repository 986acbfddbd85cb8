/*
 * Loads the logged-in user's profile from the server into six text fields. On Save it posts those
 * fields together with the mobile number, country code, country and user id from default shared
 * preferences. After the server accepts the save, the registration state and name are stored
 * locally. When the starting intent came from payment, the billing details then go on to
 * WebViewActivity. profile carries the values from saveProfile into the request body and then into
 * profileSaved.
 */
package com.melnofen.bbl;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.melnofen.bbl.activity.WebViewActivity;
import com.melnofen.bbl.utility.ServiceUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's profile: the billing details the payment page needs, shown as the server holds them
 * for the logged-in user. Saved to the server; with FromPayment "true" it goes on to the payment
 * page for FromAmount in FromCurrency.
 */
public class Registration extends AppCompatActivity {

    /**
     * FIELDS and FIELD_IDS are parallel: the i-th key is both the JSON key read in showProfile and
     * the form key posted, for the view with the i-th id.
     */
    static final String[] FIELDS = {"name", "email", "address", "city", "state", "pincode"};
    static final int[] FIELD_IDS = {R.id.name, R.id.email, R.id.address, R.id.city, R.id.state, R.id.pincode};
    final Map<String, String> profile = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        Button save = (Button) findViewById(R.id.saveprofile);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Without a LoggedIn status nothing is fetched and the fields start empty.
        if (prefs.getString("LogIn", "LoggedOut").equals("LoggedIn")) {
            String url = getString(R.string.server) + "getuserdata/" + prefs.getString("Mobile", "") + "/" + prefs.getString("CountryCode", "91");
            StringRequest request = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    showProfile(response);
                }
            }, null);
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
            Volley.newRequestQueue(this).add(request);
        }
    }

    /** Shows what the server holds of the user, so that Save keeps it or changes it. */
    void showProfile(String userData) {
        try {
            // The server answers with an array; only its first element is read, and optString puts
            // an empty string for any key it lacks.
            JSONObject user = new JSONArray(userData).getJSONObject(0);
            for (int i = 0; i < FIELDS.length; i++)
                ((EditText) findViewById(FIELD_IDS[i])).setText(user.optString(FIELDS[i]));
        } catch (JSONException e) {
            // A reply that is not an array, or is an empty one, lands here and leaves the fields
            // unchanged.
            e.printStackTrace();
        }
    }

    void saveProfile() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Cleared first so that values from an earlier save attempt do not linger.
        profile.clear();
        for (int i = 0; i < FIELDS.length; i++) {
            String value = ((EditText) findViewById(FIELD_IDS[i])).getText().toString().trim();
            // Checking stops at the first empty field in FIELDS order; e.g. an empty city shows
            // "Please fill in your city" and no request is made.
            if (value.isEmpty()) {
                Toast.makeText(this, "Please fill in your " + FIELDS[i], Toast.LENGTH_SHORT).show();
                return;
            }
            profile.put(FIELDS[i], value);
        }
        profile.put("user_id", prefs.getString("USER_ID", "0"));
        profile.put("mobile", prefs.getString("Mobile", "0"));
        profile.put("countrycode", prefs.getString("CountryCode", "91"));
        profile.put("country", prefs.getString("Country", "India"));

        StringRequest request = new StringRequest(Request.Method.POST, getString(R.string.server) + "saveprofile",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        profileSaved();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Some error occurred!!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The map itself is the form body, so it also carries the four keys added from
                // preferences.
                return profile;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        Volley.newRequestQueue(this).add(request);
    }

    void profileSaved() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("RegisterStatus", "Registered");
        editor.putString("Name", profile.get("name"));
        // commit writes synchronously, so the stored values are in place before the next screen
        // starts.
        editor.commit();
        Toast.makeText(this, "Profile saved", Toast.LENGTH_SHORT).show();

        // Comparing from the constant side makes a missing FromPayment extra count as false.
        if ("true".equals(getIntent().getStringExtra("FromPayment"))) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("access_code", getString(R.string.access_code));
            intent.putExtra("merchant_id", getString(R.string.merchant_id));
            intent.putExtra("order_id", "BBL" + ServiceUtility.randInt(10000, 100000));
            intent.putExtra("currency", getIntent().getStringExtra("FromCurrency"));
            intent.putExtra("amount", getIntent().getStringExtra("FromAmount"));
            intent.putExtra("billing_name", profile.get("name"));
            intent.putExtra("billing_tel", profile.get("mobile"));
            intent.putExtra("billing_email", profile.get("email"));
            intent.putExtra("billing_country", profile.get("country"));
            intent.putExtra("billing_address", profile.get("address"));
            intent.putExtra("billing_city", profile.get("city"));
            intent.putExtra("billing_state", profile.get("state"));
            intent.putExtra("billing_zip", profile.get("pincode"));
            intent.putExtra("redirect_url", getString(R.string.redirect_url));
            intent.putExtra("cancel_url", getString(R.string.cancel_url));
            intent.putExtra("rsa_key_url", getString(R.string.rsa_url));
            startActivity(intent);
        }
        // The screen closes in both cases, after the payment page is started when there is one.
        finish();
    }
}
