/*
 * Loads an exam's description and questions into a list and lets the user pick any openable file.
 * The chosen file is read whole into memory and posted as the raw request body. The exam id and
 * user id come from the starting intent and are used both for the questions URL and for the upload
 * URL. The pick goes out through startActivityForResult and comes back through onActivityResult,
 * which alone starts the upload.
 */
package com.melnofen.bbl;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the questions of one exam and uploads a file the user picks as a solution to it.
 */
public class UploadToServer extends AppCompatActivity {

    /**
     * Request code that ties the chooser result back to this screen in onActivityResult.
     */
    static final int PICK_SOLUTION = 1;
    String examId;
    String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_to_server);
        examId = getIntent().getStringExtra("exam_id");
        userId = getIntent().getStringExtra("user_id");

        StringRequest request = new StringRequest(getString(R.string.server) + "questions/" + examId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseQuestions(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Some error occurred!!", Toast.LENGTH_SHORT).show();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        Volley.newRequestQueue(this).add(request);

        Button upload = (Button) findViewById(R.id.uploadbtn);
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("*/*");
                pick.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Intent.createChooser(pick, "Choose your solution"), PICK_SOLUTION);
            }
        });
    }

    /**
     * The exam's description becomes the heading row, and each question a numbered row after it.
     */
    void parseQuestions(String response) {
        ArrayList<String> questionList = new ArrayList<String>();
        try {
            JSONObject exam = new JSONObject(response);
            questionList.add(exam.getString("description"));
            JSONArray questions = exam.getJSONArray("questions");
            for (int i = 0; i < questions.length(); i++) {
                questionList.add(questions.getString(i));
            }
        } catch (JSONException e) {
            // On a parse error the list keeps the rows read so far, and the adapter below is still
            // set with them.
            e.printStackTrace();
        }
        ListView listView = (ListView) findViewById(R.id.questionlv);
        listView.setAdapter(new QuestionDisplayAdapter(this, questionList));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a URI starts an upload; a cancelled chooser does
        // nothing.
        if (requestCode == PICK_SOLUTION && resultCode == RESULT_OK && data != null && data.getData() != null) {
            uploadSolution(data.getData());
        }
    }

    void uploadSolution(Uri file) {
        // Final so that the anonymous request below can return it from getBody.
        final byte[] content;
        // The last path segment is the fallback name when the provider gives no display name.
        String name = file.getLastPathSegment();
        try (InputStream in = getContentResolver().openInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The whole file is held in this array for the request, so the file's size is bounded
            // by the app's memory.
            content = out.toByteArray();
            Cursor cursor = getContentResolver().query(file, null, null, null, null);
            if (cursor != null) {
                // getColumnIndex returns -1 when the provider has no DISPLAY_NAME column, so this
                // check keeps the fallback name in that case.
                if (cursor.moveToFirst() && cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) >= 0) {
                    name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
                cursor.close();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Could not read the chosen file", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = Uri.parse(getString(R.string.server) + "uploadsolution/" + userId + "/" + examId)
                .buildUpon().appendQueryParameter("name", name).build().toString();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Toast.makeText(UploadToServer.this, "Solution uploaded", Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Some error occurred!!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public String getBodyContentType() {
                // The body is the file's bytes as they are, without form encoding.
                return "application/octet-stream";
            }

            @Override
            public byte[] getBody() {
                return content;
            }
        };
        // Fifteen-second timeout and no retry, so a slow upload is not sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
        Volley.newRequestQueue(this).add(request);
    }
}
