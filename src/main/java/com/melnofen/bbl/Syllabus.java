/*
 * Fetches the syllabus of the course whose id comes in the starting intent and builds it as views.
 * Each subject gets a heading inflated from text_view, followed by its topics as numbered,
 * indented text views. A server error shows a toast.
 */
package com.melnofen.bbl;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the syllabus of the favourite course: each subject as a heading with its topics below.
 */
public class Syllabus extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syllabus);
        setTitle(getIntent().getStringExtra("favourite_course"));

        // The id is trimmed before it goes into the URL path, so stray spaces do not reach the
        // server.
        String url = getString(R.string.server) + "syllabus/" + getIntent().getStringExtra("favourite_course_id").trim();
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseJsonData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Some error occurred!!", Toast.LENGTH_SHORT).show();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        Volley.newRequestQueue(this).add(request);
    }

    /**
     * Expects an object whose subjects array holds objects with subject_name and a topics array of
     * objects with topic_name.
     */
    void parseJsonData(String json) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.syllabuslayout);
        try {
            JSONArray subjects = new JSONObject(json).getJSONArray("subjects");
            for (int i = 0; i < subjects.length(); i++) {
                JSONObject subject = subjects.getJSONObject(i);
                // Inflated with no parent, so addView gives the heading default layout parameters.
                TextView heading = (TextView) getLayoutInflater().inflate(R.layout.text_view, null);
                heading.setText(subject.getString("subject_name"));
                layout.addView(heading);
                JSONArray topics = subject.getJSONArray("topics");
                for (int k = 0; k < topics.length(); k++) {
                    TextView topic = new TextView(this);
                    // Padding values are pixels; the larger left padding indents topics under
                    // their heading.
                    topic.setPadding(32, 4, 8, 4);
                    // Numbering restarts at 1 for each subject because k indexes only that
                    // subject's topics.
                    topic.setText((k + 1) + ". " + topics.getJSONObject(k).getString("topic_name"));
                    layout.addView(topic);
                }
            }
        } catch (JSONException e) {
            // A malformed entry stops the building here, leaving the views added before it on
            // screen.
            e.printStackTrace();
        }
    }
}
