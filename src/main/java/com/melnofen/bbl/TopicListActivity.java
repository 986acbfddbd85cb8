/*
 * Lets the user pick a subject of a course from a spinner and shows that subject's topics as
 * buttons, two per row, each leading to a video check. The chain runs onCreate, then
 * getCourseSubjects, then parseSubjectsJsonData, which fills the spinner and selects the saved
 * favourite. Each selection goes through SubjectSelectedListener to getSubjectTopics and
 * parseJsonData, and a topic button calls openTopicsActivity. All server calls are Volley string
 * requests on the activity's server string resource. Every request replaces the shared dialog
 * field, and each callback dismisses whatever dialog the field holds when it runs.
 */
package com.melnofen.bbl;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicListActivity extends AppCompatActivity {
    LinearLayout topiclist;
    Spinner spinner;
    ImageView drparrow;
    List<String> subjectList = new ArrayList<String>();
    Button subscribe;
    /**
     * Maps each subject name shown in the spinner to its id; the spinner holds only names, so this
     * is how a selection becomes a server id.
     */
    HashMap<String,String> subjectsAndSubjectId = new HashMap<String,String>();
    ProgressDialog dialog;
    /**
     * Read from preferences in onCreate and sent to the video-count check and to SubjectFeatures;
     * stays "0" when no user id was saved.
     */
    String userId = "0";
    /**
     * Fallback favourite used by parseSubjectsJsonData when preferences hold no FAVOURITE_SUBJECT
     * yet.
     */
    String startSubjectName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);
        topiclist = (LinearLayout)findViewById(R.id.topiclist);
        spinner=(Spinner)findViewById(R.id.spinner);
        drparrow=(ImageView)findViewById(R.id.drparrow);
        subscribe=findViewById(R.id.subscribe);
        String subject_name=getIntent().getExtras().getString("subject_name");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored USER_ID goes into the checkvideocount URL, so a user with nothing stored is
        // checked as user "0".
        userId = prefs.getString("USER_ID","0");

        String subject_id=getIntent().getStringExtra("subject_id");
        startSubjectName=subject_name;
        // The subject list is loaded only from the course id extra; subject_name and subject_id
        // serve only as fallbacks.
        getCourseSubjects(getIntent().getStringExtra("course_id"));

        subscribe.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent=new Intent(TopicListActivity.this,SubjectFeatures.class);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TopicListActivity.this);
                // Saved preference values win over the intent extras, and each spinner selection
                // overwrites them, so this normally passes the subject last selected rather than
                // the one this screen opened with.
                intent.putExtra("FAVOURITE_SUBJECT",prefs.getString("FAVOURITE_SUBJECT",subject_name));
                intent.putExtra("FAVOURITE_SUBJECT_ID",prefs.getString("FAVOURITE_SUBJECT_ID",subject_id));
                intent.putExtra("USER_ID",userId);
                startActivity(intent);
            }
        });
    }

    public void getCourseSubjects(String course_id){
        dialog= new ProgressDialog(TopicListActivity.this);
        dialog.setMessage("Loading....");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        String server_address=getString(R.string.server);

        // For a course id extra of " 3 " the trimmed id gives server + "subjectsforcourse/3".
        String url=server_address+"subjectsforcourse/"+course_id.trim();
        StringRequest stringRequest=new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                parseSubjectsJsonData(s);
                dialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getApplicationContext(),"Some error occurred!!",Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        // Volley's DefaultRetryPolicy with 5000 ms, one retry and multiplier 1.0 allows 5000 ms
        // for the first attempt and 10000 ms for the retry before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        // A new request queue is built for every call rather than shared across the activity.
        RequestQueue requestQueue= Volley.newRequestQueue(TopicListActivity.this);
        requestQueue.add(stringRequest);
    }

    void parseSubjectsJsonData(String  mResponse) {
        try {
            JSONObject jsonObject = new JSONObject(mResponse);
            // Expects {"courses":[{"subjects":[{"subject_name":...,"subject_id":...}]}]}; subjects
            // of every course are merged into one flat list in response order.
            JSONArray coursesArray = jsonObject.getJSONArray("courses");
            for (int j = 0; j < coursesArray.length(); j++) {
                JSONObject courseObj = coursesArray.getJSONObject(j);
                JSONArray subjects = courseObj.getJSONArray("subjects");
                // Runs i from 1 to length and reads index i - 1, so every element from 0 to length
                // - 1 is visited.
                for (int i = 1; i <= subjects.length(); i++) {
                    JSONObject subjectObj = subjects.getJSONObject(i - 1);
                    subjectList.add(subjectObj.getString("subject_name"));
                    // If two subjects share a name, the list shows both entries but the map keeps
                    // only the id put last, so both entries resolve to that id.
                    subjectsAndSubjectId.put(subjectObj.getString("subject_name"), subjectObj.getString("subject_id"));
                }
            }
        } catch (JSONException e) {
            // Execution carries on after a parse error, so the spinner is still built from
            // whatever subjects were added before the failure.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"Some error occurred!!",Toast.LENGTH_SHORT).show();
        }

        drparrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the arrow image opens the spinner's dropdown as if the spinner itself
                // was tapped.
                spinner.performClick();
            }
        });
        // The listener is attached before the adapter and selection are set, so the selection made
        // below reaches it and loads topics without a tap.
        spinner.setOnItemSelectedListener(new SubjectSelectedListener());
        ArrayAdapter adapter = new ArrayAdapter(this,R.layout.spinner_text_course_list,subjectList);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinner.setAdapter(adapter);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String favouriteSubjectName = prefs.getString("FAVOURITE_SUBJECT",startSubjectName);
        // Falls back to the first entry when the saved subject is not in the list
        int i = 0;
        // Linear search for the favourite's name; with items [A, B, C] and favourite "B" the loop
        // stops at j = 1 and the spinner selects index 1, while "Z" leaves index 0.
        for (int j=0;j<adapter.getCount();j++){
            if(favouriteSubjectName.equals(adapter.getItem(j))){
                i = j;
                break;
            }
        }
        spinner.setSelection(i);
        dialog.dismiss();
    }
    /**
     * Each selection loads the subject's topics and saves its name and id as the favourite, which
     * later drives the initial selection and the subscribe button's extras.
     */
    public class SubjectSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int pos, long id) {
            String selectedSubjectName = parent.getItemAtPosition(pos).toString();
            getSubjectTopics(subjectsAndSubjectId.get(selectedSubjectName));
            SharedPreferences.Editor editPrefs = PreferenceManager.getDefaultSharedPreferences(TopicListActivity.this).edit();
            editPrefs.putString("FAVOURITE_SUBJECT_ID",subjectsAndSubjectId.get(selectedSubjectName));
            editPrefs.putString("FAVOURITE_SUBJECT",selectedSubjectName);
            // commit writes synchronously, so the favourite is on disk before this handler
            // returns.
            editPrefs.commit();
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    public void getSubjectTopics(String subject_id){
        dialog= new ProgressDialog(TopicListActivity.this);
        dialog.setMessage("Loading....");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        String server_address=getString(R.string.server);

        // The id comes from subjectsAndSubjectId, so a subject with id "7" requests server +
        // "topicsforsubject/7".
        String url=server_address+"topicsforsubject/"+subject_id.trim();
        StringRequest stringRequest=new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                parseJsonData(s);
                dialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getApplicationContext(),"Some error occurred!!",Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        RequestQueue requestQueue= Volley.newRequestQueue(TopicListActivity.this);
        requestQueue.add(stringRequest);
    }

    void parseJsonData(String  mResponse) {
        try {
            JSONObject jsonObject = new JSONObject(mResponse);
            // Expects
            // {"subjects":[{"subject_name","subject_id","topics":[{"topic_name","topic_id"}]}]}.
            JSONArray subjectsArray = jsonObject.getJSONArray("subjects");
            topiclist = (LinearLayout)findViewById(R.id.topiclist);
            // Clears rows from the previously selected subject so switching subjects replaces the
            // topics instead of appending them.
            topiclist.removeAllViews();
            for(int j=0;j<subjectsArray.length();j++){
                JSONObject subjectsObj=subjectsArray.getJSONObject(j);
                JSONArray jsonArray = subjectsObj.getJSONArray("topics");
                TextView header = (TextView) getLayoutInflater().inflate(R.layout.text_view, null);
                header.setText(subjectsObj.getString("subject_name"));
                // The subject name header is added but GONE, so it takes no space in the list.
                header.setVisibility(View.GONE);
                // Final copy so the button click listeners can pass this subject's id along with
                // the topic id.
                final String subjectId=subjectsObj.getString("subject_id");
                topiclist.addView( header );
                final List<String> topicName = new ArrayList<String>();

                // Two topics per row
                for(int i=1; i<=jsonArray.length() ;i=i+2){
                    JSONObject topicsObj=jsonArray.getJSONObject(i-1);
                    // Only the left-hand topic of each row is added to this list.
                    topicName.add(topicsObj.getString("topic_name"));
                    LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.linear_row, null);

                    Button btn1 = (Button) ll.findViewById(R.id.c1);
                    btn1.setText(topicsObj.getString("topic_name"));
                    Button btn2 = (Button) ll.findViewById(R.id.c2);

                    final String topic_id=topicsObj.getString("topic_id");
                    btn1.setOnClickListener(new View.OnClickListener(){
                        public void onClick(View v) {
                            openTopicsActivity(topic_id,subjectId);
                        }
                    });

                    // i equal to the length means the topic count is odd and this row has no
                    // second topic.
                    if(i!=jsonArray.length()){
                        JSONObject topicsObj2=jsonArray.getJSONObject(i);
                        btn2.setText(topicsObj2.getString("topic_name"));
                        final String topic_id2=topicsObj2.getString("topic_id");
                        btn2.setOnClickListener(new View.OnClickListener(){
                            public void onClick(View v) {
                                openTopicsActivity(topic_id2,subjectId);
                            }
                        });
                    }else {
                        // INVISIBLE rather than GONE keeps the empty slot's space, so the single
                        // left button stays the same width as buttons in full rows.
                        btn2.setVisibility(View.INVISIBLE);
                    }
                    topiclist.addView(ll);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"Some error occurred!!",Toast.LENGTH_SHORT).show();
        }
    }


    public void openTopicsActivity(final String topic_id, final String subject_id){

        String server_address=getString(R.string.server);
        // Asks the server whether this user may watch this topic, for example server +
        // "checkvideocount/0/12" when no user id is stored.
        String url=server_address+"checkvideocount/"+userId+"/"+topic_id;

        dialog= new ProgressDialog(TopicListActivity.this);
        dialog.setMessage("Loading....");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        StringRequest stringRequest=new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Dismissed before branching, so the spinner is gone before any dialog, toast or
                // new screen appears.
                dialog.dismiss();
                // Trimmed "YES" opens the player with the topic and subject ids.
                if (s.trim().equals("YES")){
                    Intent intent=new Intent(TopicListActivity.this,NewVideoPlayer.class);
                    intent.putExtra("topic_id",topic_id);
                    intent.putExtra("subject_id",subject_id);
                    startActivity(intent);
                }
                else if (s.trim().equals("NOT_REG")){
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TopicListActivity.this);
                    // Without saved course preferences the defaults are course id "1" and its
                    // matching name.
                    final String favourite_course=prefs.getString("FAVOURITE_COURSE","MATHEMATICS Optional");
                    final String favourite_course_id=prefs.getString("FAVOURITE_COURSE_ID","1");
                    // Only a saved course id of "2" leads to the registration prompt; any other id
                    // opens the player even for an unregistered reply.
                    if (favourite_course_id.trim().equals("2")){
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TopicListActivity.this);
                        alertDialogBuilder.setTitle("Un Lock Videos!");
                        alertDialogBuilder.setMessage("If You want complete access to the videos of "+favourite_course+" you need to register for this course. Do you want to Proceed?");
                        // Not cancelable, so the prompt closes only through PROCEED or CANCEL.
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setPositiveButton("PROCEED",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                Intent intent=new Intent(TopicListActivity.this,CourseFeatures.class);
                                // CourseFeatures gets the saved course id and name, not the topic
                                // that was tapped.
                                intent.putExtra("FAVOURITE_COURSE_ID",favourite_course_id);
                                intent.putExtra("FAVOURITE_COURSE",favourite_course);
                                startActivity(intent);
                            }
                        });
                        alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Toast.makeText(TopicListActivity.this,"Please Subscribe to access Live Classes and Recordings",Toast.LENGTH_SHORT).show();
                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }else {
                        Intent intent=new Intent(TopicListActivity.this,NewVideoPlayer.class);
                        intent.putExtra("topic_id",topic_id);
                        intent.putExtra("subject_id",subject_id);
                        startActivity(intent);
                    }
                }else{
                    // Any reply other than "YES" or "NOT_REG", after trimming, is reported as a
                    // topic with no videos.
                    Toast.makeText(getApplicationContext(),"No videos uploaded for this topic yet.",Toast.LENGTH_SHORT ).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Toast.makeText(getApplicationContext(),"Some error occurred!!",Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        RequestQueue requestQueue= Volley.newRequestQueue(TopicListActivity.this);
        requestQueue.add(stringRequest);
    }
}
