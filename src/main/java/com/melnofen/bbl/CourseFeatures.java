/*
 * Shows the purchasable packages for one course and starts payment for the selected one. onCreate
 * reads the course name and id from the launching intent and calls getCourseFeatures, whose
 * response fills a single-choice list of validity labels. Selecting a row (row 0 at first) runs
 * populateCourseFeaturesForSelectedPackage, which shows that package's details, updates the amount
 * and currency fields, and saves the video views and duration to default shared preferences. The
 * subscribe button then either fetches a registered user's data and, through parseUserJsonData,
 * opens WebViewActivity with a payment request, or sends an unregistered user to Registration with
 * the current amount and currency.
 */
package com.melnofen.bbl;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.melnofen.bbl.activity.WebViewActivity;
import com.melnofen.bbl.utility.ServiceUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseFeatures extends AppCompatActivity {

    Button subscribe;
    TextView course_text;
    ListView lvCheckBox;

    ProgressDialog dialog;

    /**
     * favourateCourseId is set in onCreate only after the features request has started. duration
     * and videoviewstext hold digits-only strings for the selected package.
     */
    String favourateCourseId,videoviewstext,duration;
    JSONArray courseFeaturesJsonData = new JSONArray();
    /**
     * Keeps the raw features response so that each package selection re-parses it.
     */
    private String courseFeaturesString;
    TextView heading;
    /**
     * Holds one "N Months Validity" label per package, indexed like the server's course_features
     * array and the list rows.
     */
    private String[] packageLabels;

    /**
     * Defaults used until a package is selected, so subscribing before the features response
     * arrives sends amount "0" in INR.
     */
    String currency = "INR";
    String amount = "0";

    /**
     * SubjectFeatures sets these for a subject's packages and registration.
     */
    String featuresResource = "coursefeatures/";
    String registrationType = "REG_COURSE";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_features);

        heading = findViewById(R.id.heading);
        Intent intent = getIntent();
        heading.setText(intent.getStringExtra("FAVOURITE_COURSE"));

        // The id extra must be present, because getCourseFeatures trims it and would throw on
        // null.
        getCourseFeatures(intent.getStringExtra("FAVOURITE_COURSE_ID"));
        favourateCourseId = intent.getStringExtra("FAVOURITE_COURSE_ID");


        subscribe = findViewById(R.id.subscribe);
        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences defaultsharedPreferences = PreferenceManager.getDefaultSharedPreferences(CourseFeatures.this);

                // With these defaults a missing registration status counts as not registered, and
                // a missing mobile number or country code falls back to the placeholder values in
                // the request path.
                String registrationStatus = defaultsharedPreferences.getString("RegisterStatus", "NotRegistered");
                String mobile = defaultsharedPreferences.getString("Mobile", "000000000");
                String countrycode = defaultsharedPreferences.getString("CountryCode", "91");

                if (registrationStatus.trim().equals("Registered")) {

                    String baseUrl = getString(R.string.server);
                    // Mobile number and country code become path segments; for example, mobile
                    // 12345 with code 91 gives getuserdata/12345/91.
                    String userDataUrl = baseUrl + "getuserdata/" + mobile + "/" + countrycode;

                    StringRequest userDataRequest = new StringRequest(userDataUrl, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            parseUserJsonData(response);
                        }
                    },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On failure only a toast is shown, since no dialog was opened
                                    // for this request.
                                    Toast.makeText(getApplicationContext(), "Some error occurred!!", Toast.LENGTH_SHORT).show();
                                }
                            });
                    userDataRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    Volley.newRequestQueue(CourseFeatures.this).add(userDataRequest);

                } else {
                    // Called with this screen's registration type and course id before leaving for
                    // Registration; parseUserJsonData makes the same call before opening the
                    // payment page.
                    Utils.clearRegistrationPreferences(CourseFeatures.this, registrationType, favourateCourseId);
                    Intent intent = new Intent(CourseFeatures.this, Registration.class);
                    intent.putExtra("FromPayment", "true");
                    intent.putExtra("FromAmount", amount);
                    intent.putExtra("FromCurrency", currency);
                    startActivity(intent);
                }
            }
        });
    }


    public void getCourseFeatures(String course_id) {

        // A new dialog is created on each call and stored in the field, so both callbacks dismiss
        // the one shown here.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading....");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        String baseUrl = getString(R.string.server);
        // featuresResource supplies the path prefix; for example, "coursefeatures/" plus id " 7 "
        // gives "coursefeatures/7".
        String url = baseUrl + featuresResource + course_id.trim();

        StringRequest courseFeaturesRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseCourseFeaturesJsonData(response);
                // Dismissed after parsing whether or not the parse succeeded, since parse errors
                // are caught inside it.
                dialog.dismiss();
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Some error occurred!!", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
        courseFeaturesRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(this).add(courseFeaturesRequest);
    }

    private void parseCourseFeaturesJsonData(String responseJsonData) {
        try {
            JSONObject object = new JSONObject(responseJsonData);
            JSONArray course_features = object.getJSONArray("course_features");
            // Stored before the length check, so it is kept even when the array is empty.
            courseFeaturesString = responseJsonData;
            // With no packages nothing is shown, packageLabels stays null, and amount and currency
            // keep their defaults.
            if (course_features.length() == 0) {

            } else {
                packageLabels = new String[course_features.length()];
                try {
                    for (int i = 0; i < course_features.length(); i++) {
                        JSONObject feature = course_features.getJSONObject(i);
                        // Each package needs a "duration"; for example, 12 gives "12 Months
                        // Validity". Any exception while building the list is swallowed by the
                        // empty catch below, which leaves the list unset.
                        packageLabels[i] = feature.get("duration").toString() + " Months Validity";
                    }

                    lvCheckBox = findViewById(R.id.lvCheckBox);
                    lvCheckBox.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                    lvCheckBox.setAdapter(new ArrayAdapter<String>(this,
                            R.layout.course_options_list_custom, packageLabels));
                    // Checks row 0 in single-choice mode; the populate call below fills in row 0,
                    // so the shown details, amount and currency match the checked row from the
                    // start.
                    lvCheckBox.setItemChecked(0, true);

                    lvCheckBox.setOnItemClickListener(onItemClickListener());

                    populateCourseFeaturesForSelectedPackage(0);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void parseUserJsonData(String userData) {

        try {

            // Build the payment request from the user's data and open the payment page.
            JSONObject object = new JSONObject(userData.replace("[", "").replace("]", ""));

            // access_code, merchant_id and rsa_url come from the user record. get throws if a key
            // is absent, which ends in the catch below without opening any page.
            String accessToken = ServiceUtility.chkNull(object.get("access_code")).toString().trim();

            String merchantId = ServiceUtility.chkNull(object.get("merchant_id")).toString().trim();

            // amount and currency hold whatever the last populated package set, or the field
            // defaults if none was populated.
            String amountValue = ServiceUtility.chkNull(amount).toString().trim();

            String currencyValue = ServiceUtility.chkNull(currency).toString().trim();

            // The order id is "BBL" followed by the number ServiceUtility.randInt returns for the
            // bounds 10000 and 100000.
            String orderId = ServiceUtility.chkNull("BBL" + ServiceUtility.randInt(10000, 100000)).toString().trim();

            String redirectURL = ServiceUtility.chkNull(getString(R.string.redirect_url)).toString().trim();

            String cancelURL = ServiceUtility.chkNull(getString(R.string.cancel_url)).toString().trim();
            String rsaKeyUrl = ServiceUtility.chkNull(object.get("rsa_url")).toString().trim();

            // Only these four values are checked for emptiness; the order id, URLs and billing
            // fields are not checked.
            if (accessToken.equals("") || merchantId.equals("") || currencyValue.equals("") || amountValue.equals("")) {

                showToast("All parameters are mandatory.");
            } else {

                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("access_code", accessToken);
                intent.putExtra("merchant_id", merchantId);
                intent.putExtra("order_id", orderId);
                intent.putExtra("currency", currencyValue);
                intent.putExtra("amount", amountValue);

                // Each billing field must exist in the user record, because a missing key throws
                // and no payment page starts.
                intent.putExtra("billing_name", object.get("name").toString());
                intent.putExtra("billing_tel", object.get("mobile").toString());
                intent.putExtra("billing_email", object.get("email").toString());
                intent.putExtra("billing_country", object.get("country").toString());
                intent.putExtra("billing_address", object.get("address").toString());
                intent.putExtra("billing_city", object.get("city").toString());
                intent.putExtra("billing_state", object.get("state").toString());
                intent.putExtra("billing_zip", object.get("pincode").toString());

                intent.putExtra("redirect_url", redirectURL);
                intent.putExtra("cancel_url", cancelURL);
                intent.putExtra("rsa_key_url", rsaKeyUrl);

                Utils.clearRegistrationPreferences(this, registrationType, favourateCourseId);

                startActivity(intent);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showToast(String msg) {
        // Prefixes the message with "INFO: " and shows it as a long toast.
        Toast toast = Toast.makeText(this, "INFO: " + msg, Toast.LENGTH_LONG);
        toast.show();
    }

    public void populateCourseFeaturesForSelectedPackage(int position) {

        try {
            JSONObject object = new JSONObject(courseFeaturesString);
            JSONArray course_features = object.getJSONArray("course_features");
            // position indexes the re-parsed course_features array, so it must lie within that
            // array's length.
            JSONObject object1 = course_features.getJSONObject(position);

            TextView price = (TextView) findViewById(R.id.pricetxt);
            // Only USD is shown with "$"; INR and every other currency are shown with "Rs". All
            // three branches set amount and currency to the package's price and currency.
            if (object1.get("currency").toString().equals("USD")) {
                // For example, price 20 in USD shows "   : 20$ (USD)".
                price.setText("   : " + object1.get("price").toString() + "$ (" + object1.get("currency").toString() + ")");
                amount = object1.get("price").toString();
                currency = object1.get("currency").toString();
            } else if (object1.get("currency").toString().equals("INR")) {
                price.setText("   : " + object1.get("price").toString() + "Rs (" + object1.get("currency").toString() + ")");
                amount = object1.get("price").toString();
                currency = object1.get("currency").toString();
            } else {
                price.setText("   : " + object1.get("price").toString() + "Rs (" + object1.get("currency").toString() + ")");
                amount = object1.get("price").toString();
                currency = object1.get("currency").toString();
            }

            TextView videoviews = (TextView) findViewById(R.id.videoviews);
            videoviews.setText("   : " + object1.get("video_views").toString() + " Views/Video");

            TextView testtxt = (TextView) findViewById(R.id.testtxt);
            testtxt.setText("   : " + object1.get("course_type").toString());

            TextView ttesttxt = (TextView) findViewById(R.id.ttesttxt);
            ttesttxt.setText("    : " + object1.get("topic_tests").toString() + " Topic Tests");

            TextView mtesttxt = (TextView) findViewById(R.id.mtesttxt);
            mtesttxt.setText("    : " + object1.get("mock_tests").toString() + " Mock Tests");

            TextView materialtxt = (TextView) findViewById(R.id.materialtxt);
            materialtxt.setText("   : " + object1.get("study_material").toString());

            TextView description = (TextView) findViewById(R.id.description);
            description.setText("   : " + object1.get("description").toString());

            // Takes the digits from the stored label, so "12 Months Validity" gives "12". position
            // must be within the bounds of packageLabels.
            duration = packageLabels[position].replaceAll("[^0-9]","");
            // Strips non-digits from the displayed text; for example, "   : 500 Views/Video" gives
            // "500", while a count written as 1.5 would lose its dot and give "15".
            videoviewstext = videoviews.getText().toString().replaceAll("[^0-9]","");
            SharedPreferences defaultsharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor sharedPreferencesEditor = defaultsharedPreferences.edit();
            sharedPreferencesEditor.putString("VIDEO_VIEWS", videoviewstext);
            sharedPreferencesEditor.putString("COURSE_DURATION", duration);
            // commit writes synchronously. If an earlier lookup threw, these preferences are not
            // updated, but views set before the failure keep their new text.
            sharedPreferencesEditor.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l){

                // Each click only refreshes the details; the checked state comes from the
                // ListView's single-choice mode.
                populateCourseFeaturesForSelectedPackage(position);
            }
        };
    }
}
