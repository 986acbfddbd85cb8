/*
 * Shows the outcome of a payment passed in the "transStatus" intent extra and acts on it. A status
 * containing "Transaction Successful" activates the purchase: activateCourse reads registration
 * details saved in default shared preferences, builds an activation URL and sends it with Volley.
 * On success, sendIntimationToAdmin fetches the registration details and texts the content owner
 * while the app moves to HomeActivity. Any other status shows a message, and
 * sendIntimationForPaymentTry texts a fixed number about the failed attempt. The progress dialog
 * field is created in activateCourse and dismissed by the request callbacks that follow it.
 */
package com.melnofen.bbl.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.melnofen.bbl.HomeActivity;
import com.melnofen.bbl.R;
import com.melnofen.bbl.SmsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusActivity extends AppCompatActivity {
    TextView statusText;
    /**
     * Created in activateCourse; the listeners of both requests dismiss it, so it must exist
     * before either callback runs.
     */
    ProgressDialog dialog;
    String faviourateCourse="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);

        SharedPreferences sharedPref;

        Intent i = getIntent();
        statusText = (TextView) findViewById(R.id.status);
        String status = i.getStringExtra("transStatus");
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Checks are substring matches taken in order, so a status holding several phrases counts
        // as the first one matched. Declined, unknown and any other text all send the
        // failed-payment SMS, and only the last branch shows the raw status text.
        if (status.indexOf("Transaction Successful")!=-1) {
            activateCourse(sharedPref);
        } else if(status.indexOf("Transaction Declined")!=-1){
            statusText.setText("Facing issue in registering the course? Contact +91 - 9000000000");
            sendIntimationForPaymentTry(sharedPref);
        }
        else if(status.indexOf("Status Not Known")!=-1){
            statusText.setText("Facing issue in registering the course? Contact +91 - 9000000000");
            sendIntimationForPaymentTry(sharedPref);
        }else {
            statusText.setText(status);
            sendIntimationForPaymentTry(sharedPref);
        }
    }

    public void activateCourse(SharedPreferences sharedPref){
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading....");
        dialog.show();
        String Url=getString(R.string.server);
        // Each default of "0" marks a missing value, and the gate below treats a "0" user,
        // duration or views as absent; an unset registration type falls back to a course.
        String REG_TYPE=sharedPref.getString("RegistrationType","REG_COURSE");
        String USER_ID=sharedPref.getString("USER_ID","0");
        String DURATION=sharedPref.getString("COURSE_DURATION","0");
        String VIEWS=sharedPref.getString("VIDEO_VIEWS","0");
        String Amount=sharedPref.getString("Amount","0");
        String OrderId=sharedPref.getString("OrderId","0");
        Log.v("DATA:", "REG_TYPE:"+REG_TYPE+" USER_ID:"+USER_ID+" DURATION:"+DURATION+" VIEWS:"+VIEWS+" Url:"+Url);

        String REG_ID="";
        String REG_ENTITY="";
        // set only when the registration type is a known one
        boolean notNull=false;

        // Each branch reads the id key for its type and builds server +
        // activatecoursenew/<entity>/<id>/<user>/<duration>/<views>/1/RECORDINGS/<amount>/<order>.
        // For example, course 12, user 34, duration 30, views 5, amount 500 and order A1 give
        // .../activatecoursenew/course/12/34/30/5/1/RECORDINGS/500/A1.
        if(REG_TYPE.equals("REG_COURSE")){
            REG_ID = sharedPref.getString("REG_COURSEID", "0");
            Url=Url+"activatecoursenew/course/"+REG_ID.trim()+"/"+USER_ID + "/"
                    + DURATION + "/"+VIEWS+"/1/RECORDINGS/"+Amount.trim()+"/"+OrderId.trim();
            REG_ENTITY="course";
            REG_ID=REG_ID.trim();
            notNull=true;

        }else if(REG_TYPE.equals("REG_SUBJECT")){
            REG_ID = sharedPref.getString("REG_SUBJECTID", "0");
            Url=Url+"activatecoursenew/subject/"+REG_ID.trim()+"/"+USER_ID + "/"
                    + DURATION + "/"+VIEWS+"/1/RECORDINGS/"+Amount.trim()+"/"+OrderId.trim();
            REG_ENTITY="subject";
            REG_ID=REG_ID.trim();
            notNull=true;

        }else if(REG_TYPE.equals("REG_TOPIC")) {
            REG_ID = sharedPref.getString("REG_TOPICID", "0");
            Url=Url+"activatecoursenew/topic/"+REG_ID.trim()+"/"+USER_ID + "/"
                    + DURATION + "/"+VIEWS+"/1/RECORDINGS/"+Amount.trim()+"/"+OrderId.trim();
            REG_ENTITY="topic";
            REG_ID=REG_ID.trim();
            notNull=true;
        }
        Log.v("DATA:", "REG_TYPE:"+REG_TYPE+" USER_ID:"+USER_ID+" DURATION:"+DURATION+" VIEWS:"+VIEWS+" Url:"+Url);
        // Only the three defaults and a known type are checked; a missing id, amount or order id
        // still leaves "0" in the URL.
        if(!USER_ID.equals("0") && !DURATION.equals("0") && !VIEWS.equals("0") && notNull==true){
            // Copied into final locals so the anonymous listener can capture them; the entity word
            // ("course", "subject" or "topic") later selects the SMS format.
            final String tempRegId=REG_ID;
            final String tempRegType=REG_ENTITY;
            final String tempUserId=USER_ID.trim();
            StringRequest stringRequest = new StringRequest(Url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dialog.dismiss();
                    showToast("Successfully activated your course. Proceeding to Main Menu");
                    Intent myIntent = new Intent(StatusActivity.this, HomeActivity.class);
                    // The owner SMS request is only queued here, so the home screen starts without
                    // waiting for it; its outcome is handled in its own listeners.
                    sendIntimationToAdmin(tempRegType, tempRegId,tempUserId);
                    StatusActivity.this.startActivity(myIntent);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Some error occurred!!", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            });
            // 5000 ms timeout with Volley's default retry count; a backoff multiplier of 1.0 keeps
            // every retry at 5000 ms.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
            // A new queue is created for each request rather than shared across the activity.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(stringRequest);
        }else{
            statusText.setText("Please contact admin at + 91 - 9000000000");
            // Dismissed here because no request is sent, so no callback would close the dialog.
            dialog.dismiss();
        }
    }
    /**
     * Requests registration details for the entity and user, then texts the content owner a
     * summary. The reply must hold a "registration" array whose elements 0, 1 and 2 are the user,
     * the registered course or subject, and an object with a "topics" array.
     */
    public void sendIntimationToAdmin(final String regType, final String regID, String userID) {
        String url = getString(R.string.server)+"getregistrationdetails/"+regType+"/"+regID+"/"+userID;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("registration");
                    JSONObject jsonUserObj = jsonArray.getJSONObject(0);
                    JSONObject jsonRegType = jsonArray.getJSONObject(1);
                    JSONObject jsonTopicObj = jsonArray.getJSONObject(2);
                    String msgText = "";
                    String smsNumber="";

                    // Every branch takes the SMS number from the first topic's owner_contact, so
                    // an empty topics array throws before any message is sent.
                    msgText = "Mr " + jsonUserObj.getString("name") + " Registered for the ";
                    if (regType.trim().equals("course")) {
                        msgText = msgText + "course " + jsonRegType.getString("course_name") + ",Contact:"+jsonUserObj.getString("mobile");
                        JSONArray contentArray = jsonTopicObj.getJSONArray("topics");
                        smsNumber= contentArray.getJSONObject(0).getString("owner_contact");
                    } else if (regType.trim().equals("subject")) {
                        msgText = msgText + "subject  " + jsonRegType.getString("subject_name") + ",Contact:"+jsonUserObj.getString("mobile");
                        JSONArray contentArray = jsonTopicObj.getJSONArray("topics");
                        smsNumber= contentArray.getJSONObject(0).getString("owner_contact");
                    } else {
                        msgText = msgText + "topics  ";
                        JSONArray contentArray = jsonTopicObj.getJSONArray("topics");
                        smsNumber= contentArray.getJSONObject(0).getString("owner_contact");
                        // For example, topics A and B give "topics  A,B,", and the substring below
                        // drops the final comma before the contact is appended.
                        for (int i = 0; i < contentArray.length(); i++) {
                            msgText = msgText + contentArray.getJSONObject(i).getString("topic_name") + ",";
                        }
                        msgText = msgText.substring(0, msgText.length() - 1) + ",Contact:"+jsonUserObj.getString("mobile");
                    }
                    // Keeps the last ten characters of the owner contact and prefixes 91. A
                    // contact shorter than ten characters throws, and the catch below absorbs it,
                    // so no SMS goes out.
                    String mobile = "91" + smsNumber.substring(smsNumber.length() - 10);
                    SmsUtils.sendIndianSMS(mobile, msgText, StatusActivity.this);
                } catch (Exception e) {
                    // A missing key or index also ends here, with no SMS and no toast shown to the
                    // user.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(getApplicationContext(), "Some error occurred!!", Toast.LENGTH_SHORT).show();
                // The dialog was already dismissed in activateCourse's success listener before
                // this request was queued.
                dialog.dismiss();
            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    public void showToast(String msg) {
        // Every message is shown with a "Message: " prefix and for the long duration.
        Toast toast = Toast.makeText(this, "Message: " + msg, Toast.LENGTH_LONG);
        toast.show();
    }
    /**
     * Builds the message from profile values saved in preferences, falling back to Guest, India,
     * 91 and No Course when absent. It sends to a fixed number, not to the user.
     */
    public void sendIntimationForPaymentTry(SharedPreferences sharedPref){
        String msgText="";
        String Mobile = sharedPref.getString("Mobile", "0");
        String Country = sharedPref.getString("Country", "India");
        String CountryCode = sharedPref.getString("CountryCode", "91");
        msgText="Mr "+sharedPref.getString("Name", "Guest")+" from "+Country+", Tried making payment for "+sharedPref.getString("FAVOURITE_COURSE","No Course")+" But, facing issue in making payment. Contact him at "+CountryCode+" "+Mobile+" ,Regards,BlackBoard App.";
        SmsUtils.sendIndianSMS("919000000000",msgText,this);
    }
}
