/*
 * Lets the user send a typed doubt about one topic to the server. The course, subject and topic
 * ids and the screen title come from the starting intent, and the user id comes from default
 * shared preferences. sendDoubt posts these with the text and closes the screen once the server
 * answers.
 */
package com.melnofen.bbl;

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

import java.util.HashMap;
import java.util.Map;

/**
 * The user types a doubt on the current topic and sends it to the server.
 */
public class DoubtCapture extends AppCompatActivity {

    EditText doubtText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doubt_capture);
        setTitle(getIntent().getStringExtra("subject_name"));
        doubtText = (EditText) findViewById(R.id.doubttext);
        Button send = (Button) findViewById(R.id.senddoubt);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means a doubt made only of spaces counts as empty and is refused
                // in sendDoubt.
                sendDoubt(doubtText.getText().toString().trim());
            }
        });
    }

    void sendDoubt(final String doubt) {
        // Nothing is sent for an empty doubt; the user is told and the screen stays open.
        if (doubt.isEmpty()) {
            Toast.makeText(this, "Please type your doubt first", Toast.LENGTH_SHORT).show();
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, getString(R.string.server) + "doubt",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Toast.makeText(DoubtCapture.this, "Your doubt was sent", Toast.LENGTH_SHORT).show();
                        // Any successful response closes the screen, whatever its body.
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Some error occurred!!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the POST body, so the values go as form fields
                // read at that moment; a missing USER_ID preference is sent as "0".
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", PreferenceManager.getDefaultSharedPreferences(DoubtCapture.this).getString("USER_ID", "0"));
                params.put("course_id", getIntent().getStringExtra("course_id"));
                params.put("subject_id", getIntent().getStringExtra("subject_id"));
                params.put("topic_id", getIntent().getStringExtra("topic_id"));
                params.put("doubt", doubt);
                return params;
            }
        };
        // Five-second timeout and one retry, and the timeout is not increased for the retry.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        Volley.newRequestQueue(this).add(request);
    }
}
