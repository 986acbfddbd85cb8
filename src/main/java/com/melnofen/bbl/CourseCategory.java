/*
 * Fetches the category list from the server's "category" endpoint and builds the screen from it at
 * runtime, giving each category a heading followed by rows of up to two course buttons. onCreate
 * starts the request behind a progress dialog. parseJsonData runs from the Volley success
 * callback, inflates views, appends them to pagelinearlayout and then dismisses the dialog.
 * Tapping a course button hands its id and name to openCourseDetailsActivity, which saves them to
 * default shared preferences and routes to login or home depending on the stored login status.
 */
package com.melnofen.bbl;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseCategory extends AppCompatActivity {

    LinearLayout pagelinearlayout;
    ProgressDialog dialog;
    List<String> list = new ArrayList<>();
    ListView listView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_category);

        // The dialog stays up until either the error callback or parseJsonData dismisses it, and
        // touches outside it do not close it.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading....");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        String baseUrl = getString(R.string.server);
        String url = baseUrl + "category";

        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseJsonData(response);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Some error occurred!!", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
        // Allows 5000 ms per attempt, with Volley's default retry count and backoff multiplier; a
        // new request queue is created just for this request.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(this).add(request);

    }

    void parseJsonData(String json) {

        try {
            JSONObject object = new JSONObject(json);
            // The response must be an object with a "categories" array, and each entry needs
            // "category_name" and a "courses" array whose items carry "course_id" and
            // "course_name"; otherwise a JSONException stops the loop and any views already added
            // stay on screen.
            JSONArray categories = object.getJSONArray("categories");

            pagelinearlayout = findViewById(R.id.pagelinearlayout);

            for (int i = 0; i < categories.length(); i++) {

                JSONObject object1 = categories.getJSONObject(i);
                list.add(object1.getString("category_name"));
                JSONArray courses = object1.getJSONArray("courses");

                TextView textView = (TextView) getLayoutInflater().inflate(R.layout.text_view, null);
                textView.setText(object1.getString("category_name"));
                // Heading ids are the category index offset by 100, so the first heading gets id
                // 100 and the second 101.
                textView.setId(i + 100);
                pagelinearlayout.addView(textView);

                List<String> list_course = new ArrayList<>();

                // Courses are laid out two per row
                int counter = 1;
                // counter is the 1-based position of the row's left course and advances by 2. With
                // 5 courses it takes 1, 3 and 5, so the rows hold courses 0 and 1, then 2 and 3,
                // then 4 alone. With no courses the loop does not run and only the heading is
                // shown.
                while (counter <= courses.length()) {

                    JSONObject object2 = courses.getJSONObject(counter-1);
                    list_course.add(object2.getString("course_name"));

                    LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.linear_row, null);

                    final Button button1 = linearLayout.findViewById(R.id.c1);
                    button1.setText(object2.getString("course_name"));

                    final Button button2 = linearLayout.findViewById(R.id.c2);
                    // Copied into final locals so the click listener captures this row's values
                    // rather than those of a later iteration.
                    final String favrt_id1 = object2.getString("course_id");
                    final String favrt_course1 = object2.getString("course_name");
                    button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openCourseDetailsActivity(favrt_id1,favrt_course1);
                        }
                    });

                    // When counter equals the length, the left course is the last one, so the
                    // right button is made invisible. It still takes up its space, which keeps the
                    // lone button in its column.
                    if (counter == courses.length()) {
                        button2.setVisibility(View.INVISIBLE);
                    } else {
                        // Index counter is the course right after counter-1, which fills the
                        // right-hand slot.
                        object2 = courses.getJSONObject(counter);
                        button2.setText(object2.getString("course_name"));
                        final String favrt_id = object2.getString("course_id");
                        final String favrt_course = object2.getString("course_name");
                        button2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openCourseDetailsActivity(favrt_id,favrt_course);
                            }
                        });
                    }

                    pagelinearlayout.addView(linearLayout);
                    counter = counter + 2;
                }


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after both a successful parse and a JSON failure, since the exception is caught
        // above.
        dialog.dismiss();

    }

    /**
     * Course id and name are passed on through shared preferences rather than intent extras.
     * commit writes them synchronously, so they are saved before the next activity starts. Any
     * "LogIn" value other than "LoggedIn" after trimming, including a missing one, sends the user
     * to LoginActivity.
     */
    public void openCourseDetailsActivity(String favrt_course_id, String favrt_course){


        SharedPreferences defaultsharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor sharedPreferencesEditor = defaultsharedPreferences.edit();
        sharedPreferencesEditor.putString("FAVOURITE_COURSE_ID", favrt_course_id);
        sharedPreferencesEditor.putString("FAVOURITE_COURSE", favrt_course);
        sharedPreferencesEditor.commit();

        String loginstatus = defaultsharedPreferences.getString("LogIn","LoggedOut");
        if (!loginstatus.trim().equals("LoggedIn")) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        }
    }
}
