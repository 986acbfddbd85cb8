/*
 * Lists the exams for the topic and subject passed in the launching intent. onCreate wires the
 * bottom navigation, which forwards topic, subject and stored course preferences to the other
 * screens, and then calls getListofTests. getListofTests fetches the exam list from the server
 * behind a progress dialog. parseExamList turns the JSON into two parallel lists of display text
 * and ids, inserting a heading row before the first exam of each type. It hands both lists to
 * TestDisplayAdapter, which reads those headings to decide how each row behaves.
 */
package com.melnofen.bbl;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestPannel extends AppCompatActivity {
    ListView testListView;
    ArrayList<String> questionList = new ArrayList<String>();
    ArrayList<String > idListArray = new ArrayList<String>();
    ProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_pannel);
        BottomNavigationView bnv = (BottomNavigationView)findViewById(R.id.bottomNavigationView);
        // Returning true marks the tapped item as selected, and only the default case returns
        // false; the home case returns at once while the others break to the shared return true.
        bnv.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // Preferences are read again on every tap, so the latest favourite course and
                // subject are forwarded; the defaults apply when nothing is stored.
                SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(TestPannel.this);
                String subject_name = sh.getString("FAVOURITE_SUBJECT","MATHEMATICS Paper - I");
                String course_id = sh.getString("FAVOURITE_COURSE_ID","1");
                switch (menuItem.getItemId()) {
                    case R.id.nav_home_video:
                        String course = sh.getString("FAVOURITE_COURSE","MATHEMATICS Optional");

                        Intent myintent = new Intent(TestPannel.this, HomeActivity.class);
                        myintent.putExtra("favourite_course_id",course_id);
                        myintent.putExtra("favourite_course",course);
                        myintent.putExtra("Name",sh.getString("USER_NAME","Guest"));
                        startActivity(myintent);
                        return true;
                    case R.id.videosmenu:
                        // Topic, subject and share extras are passed through unchanged from the
                        // intent that opened this screen.
                        Intent video = new Intent(TestPannel.this,NewVideoPlayer.class);
                        video.putExtra("topic_id",getIntent().getStringExtra("topic_id"));
                        video.putExtra("subject_id",getIntent().getStringExtra("subject_id"));
                        video.putExtra("fromShare",getIntent().getStringExtra("fromShare"));
                        video.putExtra("course_id",course_id);
                        video.putExtra("subject_name",subject_name);
                        startActivity(video);
                        break;
                    case R.id.testsmenu:
                        // This screen is the tests screen, so its own item starts nothing.
                        break;

                    case R.id.backbtn:
                        Intent go_back = new Intent(TestPannel.this,TopicListActivity.class);
                        go_back.putExtra("topic_id",getIntent().getStringExtra("topic_id"));
                        go_back.putExtra("subject_id",getIntent().getStringExtra("subject_id"));
                        go_back.putExtra("course_id",course_id);
                        go_back.putExtra("subject_name",subject_name);
                        startActivity(go_back);
                        break;
                    case R.id.doubt:
                        Intent go_Doubt = new Intent(TestPannel.this,DoubtCapture.class);
                        go_Doubt.putExtra("topic_id",getIntent().getStringExtra("topic_id"));
                        go_Doubt.putExtra("subject_id",getIntent().getStringExtra("subject_id"));
                        go_Doubt.putExtra("fromShare",getIntent().getStringExtra("fromShare"));
                        go_Doubt.putExtra("course_id",course_id);
                        go_Doubt.putExtra("subject_name",subject_name);

                        startActivity(go_Doubt);
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });


        getListofTests();

    }
    public void getListofTests(){
        // The dialog cannot be closed by touching outside it; the success and error callbacks both
        // dismiss it.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading....");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(this);
        String subject_name = sh.getString("FAVOURITE_SUBJECT","MATHEMATICS Paper - I");
        String course_id = sh.getString("FAVOURITE_COURSE_ID","1");
        String topic_id = getIntent().getStringExtra("topic_id");
        String subject_id = getIntent().getStringExtra("subject_id");
        // Prefix for every exam row id, course-subject-topic; parseExamList appends the exam id,
        // and TestDisplayAdapter reads it back as the fourth dash-separated field.
        final String idList = course_id+"-"+subject_id+"-"+topic_id;
        // The path is exams/TOPIC/course/subject/topic with each part trimmed; course 1, subject 4
        // and topic 9 give server + exams/TOPIC/1/4/9.
        String QuestionURL = getString(R.string.server)+"exams/"+"TOPIC/"+course_id.trim()+"/"+subject_id.trim()+"/"+topic_id.trim();
        StringRequest getRequest = new StringRequest(QuestionURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // parseExamList catches its own exceptions, so the dismiss that follows still runs
                // after a malformed response.
                parseExamList(response,idList);
                dialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error no adapter is set, so the list stays empty and only the toast
                // appears.
                Toast.makeText(getApplicationContext(),"Some error occurred!!", Toast.LENGTH_SHORT).show();
                dialog.dismiss();

            }
        });
// Setting Timeout Paramters

        getRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                1.0f));
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(getRequest);
    }
    /**
     * Appends to the activity's lists rather than replacing them, and keeps questionList and
     * idListArray the same length by adding to both in every branch; heading rows get the id
     * NOTHING.
     */
    void parseExamList(String response,String idList){

        try{
            JSONObject examsObject = new JSONObject(response);
            JSONArray exams = examsObject.getJSONArray("exams");
            // An empty array yields a single placeholder row whose text TestDisplayAdapter treats
            // as a heading.
            if(exams.length()==0){
                questionList.add("No Tests were published yet.");
                idListArray.add("NOTHING");
            }
            // Each flag records whether its type's heading was already added, so a heading appears
            // only before the first exam of that type; exams [descriptive A, descriptive B,
            // objective C] become Descriptive Tests, A, B, Objective Tests, C.
            boolean obj_flag = false;
            boolean des_flag = false;
            for(int i=0;i<exams.length();i++){
                JSONObject obj = exams.getJSONObject(i);
                String id = idList+"-"+obj.getString("exam_id");
                // Any exam_type other than descriptive is treated as objective.
                if(obj.getString("exam_type").equals("descriptive")){
                    if(!des_flag) {
                        questionList.add("Descriptive Tests");
                        idListArray.add("NOTHING");
                        questionList.add(obj.getString("description"));
                        idListArray.add(id);
                        des_flag = true;
                    }
                    else{
                        questionList.add(obj.getString("description"));
                        idListArray.add(id);
                    }
                }
                else{
                    if(!obj_flag) {
                        questionList.add("Objective Tests");
                        idListArray.add("NOTHING");
                        questionList.add(obj.getString("description"));
                        idListArray.add(id);
                        obj_flag =true;
                    }
                    else{
                        questionList.add(obj.getString("description"));
                        idListArray.add(id);
                    }
                }

            }
        }
        catch (Exception e){
            Toast.makeText(getApplicationContext(),"Some error occurred!!", Toast.LENGTH_SHORT).show();
        }

        // This runs after the try block, so after a parse error the list still shows the rows
        // added before the failure.
        TestDisplayAdapter myAdapter = new TestDisplayAdapter(this,questionList,idListArray);
        testListView = (ListView)findViewById(R.id.qtnlv);
        testListView.setAdapter(myAdapter);
        // This list-level handler only shows a toast; opening an exam goes through the row
        // listener that TestDisplayAdapter attaches.
        testListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(TestPannel.this,"Clicked",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
