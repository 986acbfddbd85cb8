/*
 * Loads a topic's videos and the user's viewing rights from the server, shows the selected video's
 * thumbnail with text and lock overlays, and decides whether a tapped video may be played.
 * onCreate sends two requests: the video list goes through parseJsonData into parallel per-video
 * lists and then to callVideoListDisplay, and the topic list goes through parseTopicJsonData into
 * a subscription dialog. That dialog leads to payment through parseUserJsonData. The methods share
 * the index-aligned lists, the thumbnail-keyed availableViews map, currentPosition, urlToSave and
 * the isFreeuser, lockDisplay and courseExpire flags that parseJsonData sets before the list is
 * shown.
 */
package com.melnofen.bbl;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.melnofen.bbl.activity.WebViewActivity;
import com.melnofen.bbl.utility.ServiceUtility;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity screen whose network callbacks all arrive on the main thread, so the fields below are
 * read and written without locking.
 */
public class NewVideoPlayer extends AppCompatActivity {

    /**
     * Holds one name per topic, not per video, so its indices do not line up with the per-video
     * lists below.
     */
    List<String> list = new ArrayList<String>();
    /**
     * This list and the seven after it are parallel: index i in each describes the same video, and
     * parseJsonData appends to all of them in the same loop pass. Adding to one without the others
     * would misalign getView, playVideo and the header.
     */
    List<String> videoFileList = new ArrayList<String>();
    List<String> thumbList = new ArrayList<String>();
    List<String> headingText = new ArrayList<String>();
    List<String> descText = new ArrayList<String>();
    List<String> videoDuration = new ArrayList<String>();
    List<String> profName = new ArrayList<String>();
    List<String> videoType = new ArrayList<String>();
    /**
     * Holds the assignment link, or "NONE" when the key is absent or its value is JSON null.
     */
    List<String> assignments = new ArrayList<String>();

    /**
     * Keyed by thumbnail URL, with the value "Unlimited" or a non-negative count as text. Two
     * videos with the same thumbnail URL share one entry, and the later one parsed wins.
     */
    HashMap<String, String> availableViews = new HashMap<String, String>();
    /**
     * Keyed by video_location; a repeated location keeps only the last JSON object parsed.
     */
    HashMap<String, JSONObject> videoListHashMap = new HashMap<String, JSONObject>();
    ProgressDialog dialog;
    ProgressDialog loadingDialog;
    ImageView imageThumbnail;
    Button subscribe;
    Button playbtn;
    Button save;
    TextView mlink;
    String fileToSave=null;
    /**
     * video_location of the row currently in the header; share and save both read it.
     */
    String urlToSave = null;
    ListView listView;

    String videoStreamUrlNew;

    /**
     * These three lists are parallel and hold only topics open for registration, as chosen in
     * parseTopicJsonData.
     */
    ArrayList<String> topicList = new ArrayList<String>();
    ArrayList<String> topicIdList = new ArrayList<String>();
    ArrayList<String> priceList = new ArrayList<String>();

    /**
     * Working copies handed to the subscription adapter; they are refilled, with a trailing
     * "Total" row, each time the dialog opens.
     */
    ArrayList<String> topicListInside = new ArrayList<String>();
    ArrayList<String> priceListInside = new ArrayList<String>();

    boolean firstTimePlay = true;
    /**
     * Both keep the values of the last qualifying topic parsed, and both are written to
     * preferences when the user subscribes.
     */
    String video_views="0";
    String duration_months="0";

    ImageView shareButton;
    /**
     * Parsed from the first video that has allot_views; it stays null when no video has that key.
     */
    Date courseExpire;
    String user_id="0";
    String app_install_date;
    /**
     * Reassigned for every video parsed, so the last video in the response decides it.
     */
    boolean isFreeuser=true;

    String topicCurrency = "INR";
    /**
     * Set to true once the hours since install reach free_hours; it then locks PAID thumbnails for
     * free users.
     */
    boolean lockDisplay=false;
    boolean showSubscribe = false;

    /**
     * Index of the row first shown; when opened from a share it is the index of the video whose id
     * matched.
     */
    int startVideoLocation = 0;
    /**
     * Kept in a field so the target stays reachable while the image loads, because Picasso does
     * not keep a strong reference to targets.
     */
    private Target loadtarget;

    /**
     * Subject id from the launching intent; it goes into the share link.
     */
    String currentSubjectId="0";
    boolean fromShare  = false;
    /**
     * Index into the per-video lists of the row shown in the header; both playback and the
     * assignment link use it.
     */
    int currentPosition = 0;

    String currentVideoID = "0";
    String currentFileToPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_video_player);


        String maindomain = getString(R.string.server);
        String URL;

        String topic_id = getIntent().getStringExtra("topic_id");
        String subject_id = getIntent().getStringExtra("subject_id");

        // The share flag arrives as the text "true"; any other value, or no extra, counts as a
        // normal launch.
        if(getIntent().getStringExtra("fromShare") != null && getIntent().getStringExtra("fromShare").equals("true"))
        {
            fromShare = true;
            // parseJsonData compares each video's video_id with this value to pick the starting
            // row.
            currentVideoID = getIntent().getStringExtra("video_id");

        }
        else
        {
            fromShare = false;
            startVideoLocation = 0;
            currentVideoID = "0";
        }
        imageThumbnail = (ImageView)findViewById(R.id.MajorThumb);
        playbtn = (Button)findViewById(R.id.playbtn);
        mlink = (TextView)findViewById(R.id.mlink);


        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // A user with no stored id is sent to the server as "0".
        user_id = pref.getString("USER_ID", "0");
        // For example, user "42" and topic "7" give the server address followed by
        // videosforusertopic/42/7.
        URL = maindomain + "videosforusertopic/"+user_id+"/"+topic_id;
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading....");
        // Taps outside the dialog do not close it, so the list cannot be used before it is built.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();



        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.bottomNavigationView);

        // Returning true marks the tapped item as selected; returning false leaves the selection
        // unchanged.
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(NewVideoPlayer.this);
                // These defaults are used when the user never picked a favourite subject or
                // course.
                String subject_name_reg = prefs.getString("FAVOURITE_SUBJECT", "MATHEMATICS Paper - I");
                String favourite_course_id = prefs.getString("FAVOURITE_COURSE_ID", "1");

                switch (item.getItemId()) {
                    case R.id.nav_home_video:
                        SharedPreferences prefsFav = PreferenceManager.getDefaultSharedPreferences(NewVideoPlayer.this);
                        String favourite_course = prefsFav.getString("FAVOURITE_COURSE", "MATHEMATICS Optional");
                        String favouriteCourseId = prefsFav.getString("FAVOURITE_COURSE_ID", "1");

                        Intent intent = new Intent(NewVideoPlayer.this,HomeActivity.class);
                        intent.putExtra("favourite_course_id",favouriteCourseId);
                        intent.putExtra("favourite_course", favourite_course);
                        intent.putExtra("Name", prefsFav.getString("USER_NAME","Guest"));
                        startActivity(intent);
                        return true;
                    case R.id.doubt:
                        Intent doubtintent = new Intent(NewVideoPlayer.this,DoubtCapture.class);
                        doubtintent.putExtra("fromShare", fromShare);
                        doubtintent.putExtra("topic_id", topic_id);
                        doubtintent.putExtra("subject_id", subject_id);
                        doubtintent.putExtra("course_id", favourite_course_id);
                        doubtintent.putExtra("subject_name", subject_name_reg);
                        startActivity(doubtintent);
                        return true;
                    // This item stands for the current screen, so nothing is started.
                    case R.id.videosmenu:

                        return true;
                    case R.id.backbtn:
                        Intent backintent = new Intent(NewVideoPlayer.this,TopicListActivity.class);
                        backintent.putExtra("topic_id", getIntent().getStringExtra("topic_id"));
                        backintent.putExtra("subject_id", getIntent().getStringExtra("subject_id"));
                        backintent.putExtra("course_id", favourite_course_id);
                        backintent.putExtra("subject_name", subject_name_reg);
                        startActivity(backintent);
                        return true;

                    case R.id.testsmenu:
                        Intent testsintent = new Intent(NewVideoPlayer.this,TestPannel.class);

                        testsintent.putExtra("fromShare", fromShare);
                        testsintent.putExtra("topic_id", topic_id);
                        testsintent.putExtra("subject_id", subject_id);
                        testsintent.putExtra("course_id", favourite_course_id);
                        testsintent.putExtra("subject_name", subject_name_reg);

                        startActivity(testsintent);
                        return true;


                }
                // Ids not handled above are not shown as selected.
                return false;
            }
        });





        // With only a URL given, Volley sends a GET and delivers the body as a string on the main
        // thread.
        StringRequest stringRequest = new StringRequest(URL,
                new Response.Listener<String>() {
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
        // This gives a 5000 ms first timeout and one retry. With a backoff multiplier of 1, the
        // retry waits 5000 + 5000 × 1 = 10000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1));
        // Each call builds its own request queue, with its own dispatcher threads, instead of
        // sharing one.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);

        // Again make One more async call for topic details.


        maindomain = getString(R.string.server);
        // Stored before the request so the share link can use it later.
        currentSubjectId = subject_id;
        // This path puts the subject before the user, the reverse of the video-list path above.
        URL = maindomain + "topicsforuser/"+subject_id+"/"+user_id;
        StringRequest stringRequest1 = new StringRequest(URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseTopicJsonData(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Some error occurred!!", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
        stringRequest1.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1));
        RequestQueue requestQueue1 = Volley.newRequestQueue(this);
        requestQueue1.add(stringRequest1);

        // Plays the entry shown in the header, which is chosen by currentPosition.
        playbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo(0);
            }
        });
    }

    /**
     * FREE videos open the player at once without calling the server. Other videos first report a
     * view to updatevidviewcount and open the player only when that call succeeds. The url extra
     * is the video_location and the Title extra is the trimmed video_name. A JSON key missing from
     * videoObject ends in the "Seems Video Locked" toast.
     */
    public void updateOneViewCount(JSONObject videoObject, String check,String url)
    {
        String maindomain;
        try{

            maindomain = getString(R.string.server);
            // Declared final because the response listener below reads it.
            final String title = videoObject.getString("video_name").trim();

            if(videoObject.getString("video_type").trim().equals("FREE"))
            {
                dialog.dismiss();
                Intent intent = new Intent(NewVideoPlayer.this,videoplayer.class);
                startActivity(intent.putExtra("url",url).
                        putExtra("Title",title));
            }
            else {
                // For example, check "true" and uservideo_id "15" give the server address followed
                // by updatevidviewcount/true/15.
                String URL = maindomain + "updatevidviewcount/"+check+"/"+videoObject.getString("uservideo_id").trim();
                StringRequest stringRequest = new StringRequest(URL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                dialog.dismiss();
                                Intent intent = new Intent(NewVideoPlayer.this, videoplayer.class);
                                startActivity(intent.putExtra("url", url).
                                        putExtra("Title", title));

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(NewVideoPlayer.this, "Some error occurred!!", Toast.LENGTH_SHORT).show();
                            }
                        });
                // No retry policy is set on this request, so Volley's default policy applies.
                RequestQueue requestQueue = Volley.newRequestQueue(this);
                requestQueue.add(stringRequest);
            }
        }catch (Exception e)
        {
            showToast("Seems Video Locked!!");
        }

    }

    /**
     * Decides whether the header entry may play. For free users, only entries marked "Unlimited"
     * (the FREE videos) pass. For paid users, FREE videos pass; other videos fail after
     * courseExpire; "Unlimited" passes; a positive count passes unless the video is tied to
     * another device; "0" fails.
     */
    void playVideo(int position) {


        // The entry comes from currentPosition, which callVideoListDisplay and the row click
        // handler set.
        String fileToPlay = videoFileList.get(currentPosition);
        JSONObject videoObject = videoListHashMap.get(fileToPlay);
        boolean canPlayVideo = false;

        if(isFreeuser)
        {
            if(availableViews.get(thumbList.get(currentPosition)).equals("Unlimited"))
            {
                canPlayVideo = true;
            }
            else
            {
                canPlayVideo = false;
            }

        }
        else {

            try {
                if (videoObject.getString("video_type").trim().equals("FREE")) {
                    canPlayVideo = true;
                } else {
                    Date currentTime = new Date();
                    // If courseExpire is null, after() throws, and the catch below refuses
                    // playback.
                    if(currentTime.after(courseExpire))
                    {
                        showToast("It seems your course validity comes to an End!You cannot play any more.");
                        canPlayVideo = false;
                    }
                    else if (!availableViews.get(thumbList.get(currentPosition)).equals("Unlimited")) {
                        // The count is text, for example "3" gives 3 and passes, while "0" fails.
                        if (Integer.valueOf(availableViews.get(thumbList.get(currentPosition))) > 0) {

                            // When bind_mobile is "TRUE", the device id stored by the server for
                            // this video must equal the INSTANCEID preference, which defaults to
                            // "UNIQUE".
                            if (videoObject.getString("bind_mobile").trim().equals("TRUE")) {

                                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                                String currentDeviceID = pref.getString("INSTANCEID", "UNIQUE");


                                // Get the user device, compare and allow or reject
                                if (videoObject.getString("device").trim().equals(currentDeviceID.trim())) {
                                    canPlayVideo = true;
                                } else {
                                    showToast("Sorry, Usage from multiple devices not allowed!!");

                                    canPlayVideo = false;
                                }
                            } else {
                                canPlayVideo = true;
                            }
                        } else {
                            canPlayVideo = false;
                        }

                    } else {

                        canPlayVideo = true;

                    }

                }
            } catch (Exception e) {
                // Any JSON or number-parsing failure refuses playback.
                canPlayVideo = false;
            }

        }

        if (canPlayVideo) {

            // The text "true" becomes the check segment of the view-count URL.
            updateOneViewCount(videoObject, "true",fileToPlay);

        } else {
            showToast("It seems video is not accessible any more!!");
        }
    }

    /**
     * Collects topics whose allot_views is JSON null, which getString returns as the text "null",
     * and whose registration_allowed is "yes" in any case. It then sets up the Subscribe button
     * and its dialog.
     */
    void parseTopicJsonData(String response) {
        try {
            JSONObject topicObject = new JSONObject(response);
            JSONArray jsonArray = topicObject.getJSONArray("subjects");
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject subectObject = jsonArray.getJSONObject(i);

                JSONArray jsonArray2 = subectObject.getJSONArray("topics");

                for (int j = 0; j < jsonArray2.length(); j++) {
                    JSONObject jsonObject = jsonArray2.getJSONObject(j);
                    if (jsonObject.getString("allot_views").toLowerCase().equals("null")&& jsonObject.getString("registration_allowed").toLowerCase().equals("yes")) {
                        // For example, topic_name "Algebra", duration_months "6" and video_views
                        // "3" give the label "Algebra(6 Months),(3 Views)".
                        topicList.add(jsonObject.getString("topic_name")+"("+ jsonObject.getString("duration_months")+" Months),("+jsonObject.getString("video_views")+" Views)");
                        topicIdList.add(jsonObject.getString("topic_id"));
                        priceList.add(jsonObject.getString("topic_price"));
                        // These three fields are overwritten on each match, so the last qualifying
                        // topic decides them.
                        topicCurrency = jsonObject.getString("topic_currency");
                        duration_months = jsonObject.getString("duration_months");
                        video_views = jsonObject.getString("video_views");

                    }
                }
            }
            // Add to display topic
            for(int i=0; i< topicList.size();i++)
            {
                // Initial adapter data, before any "Total" row is added.
                topicListInside.add(topicList.get(i));
                priceListInside.add(priceList.get(i));
            }

            // Built once from the Inside lists; the click handler later clears and refills those
            // same list objects rather than making new ones.
            final MyListViewAdapter topicSubscriptionAdapter = new MyListViewAdapter(this, topicListInside, priceListInside, topicCurrency, topicIdList);

            subscribe =(Button) findViewById(R.id.subscribe);



            // With no qualifying topic, the Subscribe button is hidden and gets no listener.
            if (topicList.size() == 0) {
                subscribe.setVisibility(View.GONE);
            } else {
                subscribe.setVisibility(View.VISIBLE);
                subscribe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Clearing first stops a second "Total" row from being added when the
                        // dialog is opened again, and drops the ticks from the previous opening.
                        topicListInside.clear();
                        priceListInside.clear();
                        topicSubscriptionAdapter.getCheckedIdsListFuncation().clear();

                        for(int i=0; i< topicList.size();i++)
                        {
                            topicListInside.add(topicList.get(i));
                            priceListInside.add(priceList.get(i));
                        }
                        // Subscribe reads the last price entry as the amount. It starts as "0",
                        // and a "0" there is taken to mean that no topic was picked.
                        topicListInside.add("Total");
                        priceListInside.add("0");

                        AlertDialog.Builder builder = new AlertDialog.Builder(NewVideoPlayer.this);
                        builder.setTitle("Topic List");
                        builder.setPositiveButton("Subscribe", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String amountIs = "0";

                                // The amount is taken from the "Total" row, the last entry in the
                                // list.
                                if (!priceListInside.get(priceListInside.size()-1).equals("0")) {

                                    amountIs = priceListInside.get(priceListInside.size()-1);

                                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(NewVideoPlayer.this);
                                    String registerStatus = pref.getString("RegisterStatus", "NotRegistered");
                                    String regMobile = pref.getString("Mobile", "000000000");
                                    String userCountryCode = pref.getString("CountryCode", "91");

                                    ArrayList<String> selectedTopicIds = topicSubscriptionAdapter.getCheckedIdsListFuncation();
                                    // The picked ids are joined with "-": ["3","8","12"] gives
                                    // "3-8-12", and an empty list gives "".
                                    String selectedIdsStr = "";


                                    for (int i = 0; i < selectedTopicIds.size(); i++) {
                                        if (i == (selectedTopicIds.size() - 1)) {
                                            selectedIdsStr += selectedTopicIds.get(i);
                                        } else {
                                            selectedIdsStr += selectedTopicIds.get(i) + "-";
                                        }
                                    }
                                    // commit writes the preferences synchronously, before the next
                                    // screen reads them.
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putString("VIDEO_VIEWS", video_views);
                                    editor.putString("COURSE_DURATION", duration_months);
                                    editor.commit();
                                    // The joined id string is passed to Utils together with the
                                    // REG_TOPIC key.
                                    Utils.clearRegistrationPreferences(NewVideoPlayer.this, "REG_TOPIC", selectedIdsStr);

                                    // An unchanging copy of the amount so the anonymous response
                                    // listener can capture it.
                                    String finalAmountIs = amountIs;
                                    // Registered users have their profile fetched and go on to
                                    // payment; everyone else goes to Registration with the amount
                                    // and currency.
                                    if (registerStatus.trim().equals("Registered")) {

                                        // Call for user content call

                                        String maindomain = getString(R.string.server);
                                        // For example, mobile "9000000001" and country code "91"
                                        // give the server address followed by
                                        // getuserdata/9000000001/91.
                                        String URL = maindomain + "getuserdata/" + regMobile + "/" + userCountryCode;

                                        StringRequest stringRequest = new StringRequest(URL,
                                                new Response.Listener<String>() {
                                                    @Override
                                                    public void onResponse(String response) {
                                                        parseUserJsonData(response, finalAmountIs);


                                                    }
                                                },
                                                new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        Toast.makeText(getApplicationContext(), "Some error occurred!!", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1));
                                        RequestQueue requestQueue = Volley.newRequestQueue(NewVideoPlayer.this);
                                        requestQueue.add(stringRequest);


                                    } else {
                                        Intent intent = new Intent(NewVideoPlayer.this, Registration.class);
                                        intent.putExtra("FromPayment", "true");
                                        intent.putExtra("FromAmount", amountIs);
                                        intent.putExtra("FromCurrency", topicCurrency);
                                        startActivity(intent);
                                    }
                                } else {
                                    showToast("You need to select atleast one topic to register!!");
                                }
                            }
                        })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // User cancelled the dialog
                                    }

                                });


                        builder.setAdapter(topicSubscriptionAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Not yet used;
                                MyListViewAdapter.ViewHolder viewHolder = (MyListViewAdapter.ViewHolder)
                                        topicSubscriptionAdapter.getItem(which);

                            }
                        });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }

                });
            }
        } catch (Exception ex) {
            // A missing key or malformed body stops the setup at that point, which may leave the
            // Subscribe button without a listener.
            ex.printStackTrace();
        }
    }

    /**
     * Every message is prefixed with "INFO: " and shown for the long toast duration.
     */
    public void showToast(String message) {
        Toast.makeText(NewVideoPlayer.this, "INFO: " + message, Toast.LENGTH_LONG).show();
    }


    /**
     * Flattens topics and their videos into the parallel lists, works out the views left for each
     * thumbnail, and then compares the hours since install with free_hours to set lockDisplay.
     * callVideoListDisplay is called even when JSON parsing stopped partway, using whatever was
     * added so far.
     */
    void parseJsonData(String response) {
        int freehours=0;
        try {
            JSONObject topicObject = new JSONObject(response);
            JSONArray jsonArray = topicObject.getJSONArray("topics");
            boolean firstAllotted = true;
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // One entry is added per topic, before its videos.
                list.add(jsonObject.getString("topic_name"));

                JSONArray jsonArray2 = jsonObject.getJSONArray("videos");

                for (int j = 0; j < jsonArray2.length(); j++) {
                    JSONObject jsonObject2 = jsonArray2.getJSONObject(j);

                    // When opened from a share, the matching video's loop index j becomes the
                    // starting row; with no match it keeps its earlier value.
                    if(fromShare)
                    {
                        if (jsonObject2.getString("video_id").equals(currentVideoID)) {
                            startVideoLocation = j;

                        }
                    }
                    videoListHashMap.put(jsonObject2.getString("video_location"), jsonObject2);
                    videoFileList.add(jsonObject2.getString("video_location"));
                    thumbList.add(jsonObject2.getString("video_thumbnail"));
                    headingText.add(jsonObject2.getString("video_name"));
                    // For example, video_id "12" and description "Intro" give "(ID: 12) Intro".
                    descText.add("(ID: "+jsonObject2.getString("video_id")+") "+jsonObject2.getString("video_description"));

                    videoDuration.add(jsonObject2.getString("video_duration"));
                    profName.add(jsonObject2.getString("professor_name"));
                    videoType.add(jsonObject2.getString("video_type"));
                    // A missing key and a JSON null value both become "NONE", which the header and
                    // row code check for.
                    if (jsonObject2.has("assignments")) {
                        if (jsonObject2.getString("assignments").trim().equals("null"))
                            assignments.add("NONE");
                        else
                            assignments.add(jsonObject2.getString("assignments"));
                    }
                    else{
                        assignments.add("NONE");
                    }


                    // Install date and free hours are read from every video, so the last video's
                    // values are the ones used below.
                    app_install_date=jsonObject2.getString("app_install_date");
                    freehours=Integer.parseInt(jsonObject2.getString("free_hours"));


                    // The presence of allot_views marks the user as paid for this video.
                    if (jsonObject2.has("allot_views")) {
                        isFreeuser = false;
                        // Only the first allotted video sets the expiry. If its date does not
                        // parse, courseExpire stays at the current time, so paid videos count as
                        // expired almost at once.
                        if(firstAllotted) {

                            // Pattern: day-month-year, then hours, minutes and seconds on the
                            // 24-hour clock.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                            courseExpire = new Date();
                            try {
                                courseExpire = dateFormat.parse(jsonObject2.getString("video_expire_date"));
                            } catch (ParseException e1) {
                                e1.printStackTrace();
                            }
                            firstAllotted = false;
                        }
                        int allot_view_intval = Integer.parseInt(jsonObject2.getString("allot_views"));
                        int used_view_intval = Integer.parseInt(jsonObject2.getString("used_views"));
                        // For example, 5 allotted and 2 used leave 3; 5 allotted and 7 used give
                        // −2, which is stored as "0" below.
                        int avail_view = allot_view_intval - used_view_intval;
                        if(jsonObject2.getString("video_type").trim().equals("FREE"))
                            availableViews.put(jsonObject2.getString("video_thumbnail"), "Unlimited");
                        else {
                            Date currentTime = new Date();
                            // After expiry every non-FREE video shows 0 views, whatever its count.
                            if(currentTime.after(courseExpire))
                                availableViews.put(jsonObject2.getString("video_thumbnail"), Integer.toString(0));
                            else if (avail_view >= 0) {

                                availableViews.put(jsonObject2.getString("video_thumbnail"), Integer.toString(avail_view));
                            } else {

                                availableViews.put(jsonObject2.getString("video_thumbnail"), Integer.toString(0));
                            }
                        }
                    } else {
                        // Without allot_views, FREE videos are unlimited and every other video has
                        // 0 views left.
                        isFreeuser = true;
                        if(jsonObject2.getString("video_type").trim().equals("FREE"))
                            availableViews.put(jsonObject2.getString("video_thumbnail"), "Unlimited");
                        else
                            availableViews.put(jsonObject2.getString("video_thumbnail"), Integer.toString(0));
                    }
                }
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }


        try{
            // The current time is formatted and parsed back in the same pattern, which drops the
            // milliseconds so both dates have whole seconds.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            // If app_install_date was never set, parsing fails, the empty catch swallows it, and
            // lockDisplay keeps its previous value.
            Date appInstallDate = dateFormat.parse(app_install_date);

            String str=dateFormat.format(new Date());
            Date currentDate = dateFormat.parse(str);

            long diffrence = currentDate.getTime() - appInstallDate.getTime();
            // For example, a gap of 90,000,000 ms divided by 3,600,000 gives 25 hours; with
            // free_hours 24, lockDisplay becomes true.
            int hours = (int) (diffrence / (1000*60*60));

            if(hours<freehours){lockDisplay=false;}else{lockDisplay=true;}

        }
        catch (Exception e){}

        // Called on every response, once the lists and flags are final.
        callVideoListDisplay();
    }

    /**
     * Looks up the header video by urlToSave and shares its thumbnail, id, topic and name. Any
     * failure is swallowed and nothing is shown.
     */
    public void shareVideoToOthers() {
        try {
            JSONObject videoObject = videoListHashMap.get(urlToSave);
            ShareAndLoadImage(videoObject.getString("video_thumbnail"),videoObject.getString("video_id"), videoObject.getString("topic_id"), videoObject.getString("video_name"));
        } catch (Exception e) {

        }
    }

    /**
     * Loads the thumbnail with Picasso; once it arrives, the bitmap is saved as a PNG and a share
     * chooser opens. A failed load does nothing.
     */
    public void ShareAndLoadImage(final String url, final String IDNEW, final String TOPICID, final String NAMENEW ) {

        loadtarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                try {
                    Uri myUri = handleLoadedBitmap(bitmap,IDNEW,TOPICID,NAMENEW);
                    if (myUri == null) {
                        handleLoadedBitmap(bitmap,IDNEW,TOPICID,NAMENEW);
                    }
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onBitmapFailed(Drawable errorDrawable) { }
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) { }
        };
        // Loading runs in the background, and the callbacks above run on the main thread.
        Picasso.with(this).load(url).into(loadtarget);
    }

    /**
     * Returns a BlackBoard folder under external storage when CheckForSDCard reports a card,
     * otherwise under the data directory. mkdir creates only the last folder level, and the path
     * is returned even if creation fails.
     */
    public static String getDownloadFilePath() {
        String downloadPath;
        CheckForSDCard checkForSDCard = new CheckForSDCard();
        if (checkForSDCard.isSDCardPresent()) {
            downloadPath = Environment.getExternalStorageDirectory() + "/BlackBoard";
        } else {
            downloadPath = Environment.getDataDirectory() + "/BlackBoard";
        }
        File downloadDir = new File(downloadPath);
        if (!downloadDir.exists()) {
            downloadDir.mkdir();
        }
        return downloadPath;
    }


    /**
     * Writes the bitmap as a PNG only when CheckForSDCard reports writable storage, then shares it
     * through a content URI. It returns a file URI, or null when storage is not writable.
     */
    public Uri handleLoadedBitmap(Bitmap b, String ID, String TOPICID, String NAME) throws IOException {


        File file = null;
        String downloadPath;
        CheckForSDCard checkForSDCard = new CheckForSDCard();
        if (checkForSDCard.isWritable(NewVideoPlayer.this)) {
            downloadPath = getDownloadFilePath();
            // The millisecond timestamp in the name means each share writes a new file.
            String path = downloadPath + File.separator + "share_image_" + System.currentTimeMillis() + ".png";
            file = new File(path);
            FileOutputStream out = null;

            if (b != null) {
                Log.i("Data", "=>" + b);
                // Creates any missing parent folders before the stream opens.
                file.getParentFile().mkdirs();
                out = new FileOutputStream(file);
                // PNG is lossless, so the quality value 90 has no effect.
                b.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.close();
                // The authority must equal the one declared for the FileProvider, or getUriForFile
                // throws IllegalArgumentException; receiving apps read the image through this
                // content URI.
                Uri myUri = FileProvider.getUriForFile(NewVideoPlayer.this, "com.melnofen.bbl.provider", file);
                Share(NewVideoPlayer.this,myUri,ID,TOPICID,NAME);
            }
        }
        if (file == null)
            return null;
        return Uri.fromFile(file);

    }

    /**
     * Sends the image together with a text holding a link built from the topic, subject and video
     * ids. For example, TOPICID "7", subject "3" and ID "12" make the link end in t7s3v12.
     */
    public void Share(Context mContext, Uri bmpUri, String ID, String TOPICID, String NAME)
    {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        Log.i("bmpurl", "=>" + bmpUri);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Check this video on " + NAME + ", click on " + "http://share.example/video/t" + TOPICID +"s" + currentSubjectId + "v" + ID);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, NAME);
        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        // The MIME type lets the chooser list only apps that accept images.
        shareIntent.setType("image/*");
        if (TextUtils.isEmpty(bmpUri+"")) {
            return;
        }
        // The chooser asks every time instead of reusing a default app.
        mContext.startActivity(Intent.createChooser(shareIntent, "Share Video"));

    }

    /**
     * Shows the start row in the header with its assignment link, closes the loading dialog, and
     * wires share, save and the list. A row tap only changes the selection; the play button starts
     * playback.
     */
    void callVideoListDisplay() {

        String videoLocation;
        videoLocation = videoFileList.get(startVideoLocation);
        currentPosition = startVideoLocation;
        urlToSave = videoLocation;

        try {
            // Fetches and draws the header thumbnail off the main thread, using the start row's
            // duration, professor and type.
            new DownloadImageTask(imageThumbnail, videoDuration.get(startVideoLocation), profName.get(startVideoLocation),thumbList.get(startVideoLocation),videoType.get(startVideoLocation))
                    .execute(thumbList.get(startVideoLocation));
            // Closed here, after the header work has started, so the loading dialog covers the
            // whole wait for the video list.
            dialog.dismiss();
            if (!assignments.get(currentPosition).equals("NONE")) { // If not empty
                // For example, a link L and heading "Limits" give an anchor to L with the text
                // "Assignment on Limits".
                String text = "<a href='" + assignments.get(currentPosition) + "'>" + "Assignment on "+ headingText.get(currentPosition) + "</a>";
                mlink.setText(Html.fromHtml(text));
                // Without a movement method, a link in a TextView is drawn but does not react to
                // taps.
                mlink.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                mlink.setText("");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The row count is the number of thumbnails, which matches the other per-video lists.
        MyThumbnaildapter thumbnail = new MyThumbnaildapter(thumbList.size());
        shareButton = (ImageView) findViewById(R.id.share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareVideoToOthers();
            }
        });
        save = (Button) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFileToExternalDrive();
            }
        });

        listView = (ListView) findViewById(R.id.videoListView);
        listView.setAdapter(thumbnail);
        // Updates the header, currentPosition, urlToSave and the assignment link for the tapped
        // row.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    new DownloadImageTask(imageThumbnail, videoDuration.get(position), profName.get(position),thumbList.get(position),videoType.get(position))
                            .execute(thumbList.get(position));
                    currentPosition = position;
                    urlToSave = videoFileList.get(position);
                    if (!assignments.get(currentPosition).equals("NONE")) { // If not empty
                        String text = "<a href='" + assignments.get(currentPosition) + "'>" + "Assignment on "+ headingText.get(currentPosition) + "</a>";
                        mlink.setText(Html.fromHtml(text));
                        mlink.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        mlink.setText("");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }


    /**
     * List adapter whose row count comes from its views list. It builds each row from the
     * activity's parallel lists by position, not from the items in that list.
     */
    public class MyThumbnaildapter extends BaseAdapter {

        protected View newView(int position, ViewGroup parent) {
            throw new RuntimeException("You must override newView()!");
        }

        private List<View> views = null;

        /**
         * Filled with nulls only so that getCount equals the number of videos.
         */
        public MyThumbnaildapter(int views) {
            this.views = new ArrayList<View>(views);
            for (int i = 0; i < views; i++) {
                this.views.add(null);
            }
        }

        /**
         * Uses the list it is given, so that list's size sets the row count.
         */
        public MyThumbnaildapter(List<View> views) {
            this.views = views;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public Object getItem(int position) {
            return views.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Giving each position its own type means ListView only hands back a recycled row for the
         * same position, so a row never shows another video's leftover background.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * ListView rejects a type count below 1, so the list must hold at least one video when the
         * adapter is set.
         */
        @Override
        public int getViewTypeCount() {
            return getCount();
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when no recycled row for this position is offered.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.row, parent, false);
            }


            // The tinted background is applied only to FREE videos for free users.
            if (videoType.get(position).equals("FREE") && isFreeuser)
                convertView.setBackgroundColor(Color.parseColor("#FFFFEC"));
            TextView headtxt = (TextView) convertView.findViewById(R.id.headTxt);
            headtxt.setText(headingText.get(position));

            TextView descTxt = (TextView) convertView.findViewById(R.id.DescTxt);
            descTxt.setText(descText.get(position));
            ImageView thumb = (ImageView) convertView.findViewById(R.id.Thumbnail);
            try {
                // A new download starts each time the row is bound, so scrolling back to a row
                // fetches its thumbnail again.
                new DownloadImageTask(thumb, videoDuration.get(position), profName.get(position),thumbList.get(position),videoType.get(position))
                        .execute(thumbList.get(position));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return convertView;
        }
    }
    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null)
                if (info.isConnected())
                    return true;
        }
        return false;
    }
    /**
     * Starts a download of the header video only when online and storage is writable; otherwise
     * nothing happens and no message is shown.
     */
    public void saveFileToExternalDrive() {
        if (isConnectingToInternet()) {
            CheckForSDCard checkForSDCard = new CheckForSDCard();
            if (checkForSDCard.isWritable(NewVideoPlayer.this)) {
                new DownloadTask(NewVideoPlayer.this,save,urlToSave);
            }
        }
    }

    /**
     * Builds the payment request from the user's profile and opens WebViewActivity. Every "[" and
     * "]" in the body is removed, including any inside string values, so a one-element array
     * parses as an object.
     */
    public void parseUserJsonData(String response,String amountToPay) {
        try {

            JSONObject userObject = new JSONObject(response.replace("[", "").replace("]", ""));
            final String accessCode = ServiceUtility.chkNull(getString(R.string.access_code)).toString().trim();
            final String merchantId = ServiceUtility.chkNull(getString(R.string.merchant_id)).toString().trim();
            final String currency = ServiceUtility.chkNull(topicCurrency.trim()).toString().trim();
            // The order id is "BBL" followed by the number from ServiceUtility.randInt(10000,
            // 100000).
            final String orderId = ServiceUtility.chkNull("BBL" + ServiceUtility.randInt(10000, 100000)).toString().trim();
            final String redirectUrl = ServiceUtility.chkNull(getString(R.string.redirect_url)).toString().trim();
            final String cancelUrl = ServiceUtility.chkNull(getString(R.string.cancel_url)).toString().trim();
            final String rsaKeyUrl = ServiceUtility.chkNull(getString(R.string.rsa_url)).toString().trim();

            // Only these four values are checked; the redirect, cancel and key URLs are passed on
            // without a check.
            if (accessCode.equals("") || merchantId.equals("") || currency.equals("") || amountToPay.equals("")) {
                showToast("All parameters are mandatory.");
            } else {

                Intent intent = new Intent(this, WebViewActivity.class);

                intent.putExtra("access_code", accessCode);
                intent.putExtra("merchant_id", merchantId);
                intent.putExtra("order_id", orderId);
                intent.putExtra("currency", topicCurrency.trim());
                intent.putExtra("amount", amountToPay);

                // get throws JSONException for a missing key, which the catch below swallows, so
                // no payment screen opens.
                intent.putExtra("billing_name",userObject.get("name").toString());
                intent.putExtra("billing_tel",userObject.get("mobile").toString());
                intent.putExtra("billing_email",userObject.get("email").toString());
                intent.putExtra("billing_country",userObject.get("country").toString());
                intent.putExtra("billing_address",userObject.get("address").toString());
                intent.putExtra("billing_city",userObject.get("city").toString());
                intent.putExtra("billing_state",userObject.get("state").toString());
                intent.putExtra("billing_zip",userObject.get("pincode").toString());

                intent.putExtra("redirect_url", redirectUrl);
                intent.putExtra("cancel_url", cancelUrl);
                intent.putExtra("rsa_key_url", rsaKeyUrl);
                startActivity(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Downloads one thumbnail on a background thread, draws the professor name, views left and
     * lock icon onto a copy, and sets it on the given ImageView on the main thread. The views text
     * is read when the task is built and stays "0" for free users.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        ImageView bmImage;
        String durationTxt,professor_name,thumbImage,availableView="0",video_type;

        public DownloadImageTask(ImageView bmImage,String durationTxt, String professor_name, String thumbImage,String video_type) {
            this.bmImage = bmImage;
            this.durationTxt = durationTxt;
            // For example, the name "Rao" becomes "By Rao Sir".
            this.professor_name = "By "+professor_name+" Sir";
            if(!isFreeuser)
                this.availableView = availableViews.get(thumbImage);
            this.video_type=video_type;
        }

        /**
         * Runs on a worker thread; an unreadable stream or non-image data gives a null bitmap.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon = null;
            try {
                mIcon = BitmapFactory.decodeStream(new URL(urldisplay).openStream());
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return mIcon;
        }

        /**
         * A null bitmap leaves whatever image the view already had.
         */
        protected void onPostExecute(Bitmap result) {
            if (result != null)
                bmImage.setImageBitmap(writeTextOnDrawable(result, durationTxt,availableView,video_type));
        }

        /**
         * Draws the text and icons in fixed pixel positions, so the layout depends on the
         * thumbnail's pixel size.
         */
        private Bitmap writeTextOnDrawable(Bitmap bm, String text,String availableViewStr,String video_type) {
            // Canvas needs a mutable bitmap, and a decoded bitmap may not be one, so drawing is
            // done on this ARGB_8888 copy.
            Bitmap bitmap = bm.copy(Bitmap.Config.ARGB_8888,true);
            Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor("#FFFFFF"));
            paint.setTypeface(tf);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(convertToPixels(NewVideoPlayer.this, 11));
            Rect textRect = new Rect();
            paint.getTextBounds(text, 0, text.length(), textRect);
            // The size is measured at 11 dp and then set inversely to the width: a width of 96 px
            // gives 5760 / 96 = 60, so longer text is drawn smaller.
            paint.setTextSize(5760.0f / textRect.width());


            Paint paintProf = new Paint();
            paintProf.setStyle(Paint.Style.FILL);
            paintProf.setColor(Color.parseColor("#FFFFFF"));
            paintProf.setTypeface(tf);
            paintProf.setTextAlign(Paint.Align.CENTER);
            paintProf.setTextSize(convertToPixels(NewVideoPlayer.this, 11));
            Rect textRectProf = new Rect();
            paintProf.getTextBounds(professor_name, 0, professor_name.length(), textRectProf);
            // Same inverse scaling: a name 120 px wide at 11 dp gives 4800 / 120 = 40.
            paintProf.setTextSize(4800.0f / textRectProf.width());

            //If the text is bigger than the canvas , reduce the font size
            Canvas canvas = new Canvas(bitmap);
            if (textRect.width() >= (canvas.getWidth() - 4))     //the padding on either sides is considered as 4, so as to appropriately fit in the text
                paint.setTextSize(convertToPixels(NewVideoPlayer.this, 7));        //Scaling needs to be used for different dpi's


            // Centred horizontally on x = 275 with its baseline at y = 115, whatever the bitmap
            // size.
            canvas.drawText(professor_name,275, 115, paintProf);

            if(!isFreeuser) {


                Paint paintViews = new Paint();
                paintViews.setStyle(Paint.Style.FILL);
                paintViews.setColor(Color.parseColor("#FFFFFF"));
                paintViews.setTypeface(tf);
                paintViews.setTextAlign(Paint.Align.CENTER);
                paintViews.setTextSize(convertToPixels(NewVideoPlayer.this, 11));
                Rect textRectViews = new Rect();
                // For example, availableViewStr "3" gives "3 Views".
                String textIs = availableViewStr.trim() + " Views";

                paintViews.getTextBounds(textIs, 0, textIs.trim().length(), textRectViews);
                // A measured width of 80 px gives 7200 / 80 = 90.
                paintViews.setTextSize(7200.0f / textRectViews.width());

                // The label is centred 200 px left of the right edge, with its baseline 25 px
                // above the bottom.
                int xPosViews = (canvas.getWidth()) - 200;
                int yPosViews = ((canvas.getHeight())) - 25;
                canvas.drawText(availableViewStr + " Views", xPosViews, yPosViews, paintViews);

            }

            if(isFreeuser) {
                // Free users see the lock on PAID videos only after the free-hours period ends.
                if (lockDisplay && video_type.trim().equals("PAID")) {
                    int xPos = (canvas.getWidth() / 2) - 2;
                    int yPos = (canvas.getHeight() / 2) - 2;

                    Drawable myDrawable;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        myDrawable = getDrawable(R.drawable.ic_lock_white_24dp);
                    } else {
                        myDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_lock_white_24dp, null);
                    }
                    // The icon fills a 200 × 200 px square centred on the middle of the bitmap.
                    myDrawable.setBounds(xPos - 100, yPos - 100, xPos + 100, yPos + 100);
                    myDrawable.draw(canvas);
                }
            }
            else {
                // Paid users see the lock when no views are left; "Unlimited" and positive counts
                // show no lock.
                if (availableViewStr.equals("0") && !isFreeuser) {

                    int xPos = (canvas.getWidth() / 2) - 2;
                    int yPos = (canvas.getHeight() / 2) - 2;

                    Drawable myDrawable;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        myDrawable = getDrawable(R.drawable.ic_lock_white_24dp);
                    } else {
                        myDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_lock_white_24dp, null);
                    }
                    myDrawable.setBounds(xPos - 100, yPos - 100, xPos + 100, yPos + 100);
                    myDrawable.draw(canvas);
                }
            }

            return bitmap;
        }


        /**
         * This method is to convert the text dimensions to a appropriate size
         */
        public int convertToPixels(Context context, int nDP)
        {
            // Rounds dp to the nearest pixel: at density 1.5, 11 dp gives 11 × 1.5 + 0.5 = 17.0,
            // so 17 px.
            final float conversionScale = context.getResources().getDisplayMetrics().density;

            return (int) ((nDP * conversionScale) + 0.5f) ;

        }
    }
}
