/*
 * Drives the home screen: it loads the course catalogue from the server into a spinner, then loads
 * the chosen course's subjects as buttons laid out two per row and its live sessions as tappable
 * rows. Control runs from onCreate through getTheCourseList to parseCategoryJsonData, whose
 * spinner selection fires CourseSelectedListener, which stores the course and calls
 * getCourseSubjects and getLiveSessions. Default SharedPreferences carry state between these steps
 * and other screens, chiefly FAVOURITE_COURSE and FAVOURITE_COURSE_ID, while courseAndcourseId
 * maps spinner labels back to ids. A navigation drawer routes to other screens, and one loading
 * dialog is shown at start and dismissed by the parsers.
 */
package com.melnofen.bbl;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own drawer item listener, so onNavigationItemSelected below handles every tap in the
 * navigation view.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    /**
     * Created and shown in onCreate; parseJsonData dismisses it, and so does parseLiveSessions
     * after it has built at least one session row.
     */
    ProgressDialog dialog;
    List<String> list = new ArrayList<>();
    /**
     * Filled by parseCategoryJsonData with course name to course id. CourseSelectedListener reads
     * it to turn a spinner label back into the id sent to the server. If two courses share a name,
     * the later id overwrites the earlier.
     */
    HashMap<String,String> courseAndcourseId = new HashMap<String,String>();
    Spinner spinner;
    Button subscribe;
    LinearLayout subjectdisplaylayout;
    LinearLayout live_session;
    TextView live_heading;
    /**
     * Zero-based spinner index of the stored favourite course, recomputed on each category parse.
     */
    int defaultPositionofCourse = 0;
    ArrayAdapter<String> adapter;
    ImageView drparrow;
    DrawerLayout drawer;
    /**
     * Read from preferences in onCreate, defaulting to "0", and forwarded as the USER_ID extra to
     * the course features and topic screens.
     */
    String userId;
    String userName = "Guest";

    static {
        // Lets AppCompat inflate vector drawables from resources on older platform versions; it
        // runs once, when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private void setNavigationViewListner() {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        userId = prefs.getString("USER_ID", "0");
        userName = prefs.getString("USER_NAME", "Guest");

        setNavigationViewListner();
        subjectdisplaylayout = (LinearLayout) findViewById(R.id.subjectdisplaylayout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        subscribe = (Button) findViewById(R.id.subscribe);
        spinner = (Spinner)findViewById(R.id.spinner);
        drparrow = (ImageView)findViewById(R.id.drparrow);
        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras come from preferences at click time rather than from fields, so they
                // reflect the latest spinner choice saved by CourseSelectedListener.
                Intent intent = new Intent(HomeActivity.this, CourseFeatures.class);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
                String favouriteCourse = prefs.getString("FAVOURITE_COURSE", "MATHEMATICS Optional");
                String favouriteCourseId = prefs.getString("FAVOURITE_COURSE_ID", "1");
                intent.putExtra("FAVOURITE_COURSE", favouriteCourse);
                intent.putExtra("FAVOURITE_COURSE_ID", favouriteCourseId);
                intent.putExtra("USER_ID", userId);
                startActivity(intent);
            }
        });
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // With the default hamburger indicator off, the toolbar shows the custom icon below, and
        // the toggle no longer opens the drawer by itself. That is why a navigation click listener
        // is installed next.
        toggle.setDrawerIndicatorEnabled(false);
        // getDrawable on the activity exists only from Lollipop, so older versions go through
        // ResourcesCompat with the current theme.
        toggle.setHomeAsUpIndicator(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? getDrawable(R.drawable.ic_menu_black_24dp) :
                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu_black_24dp, getTheme()));
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the drawer on the start edge: closes it if any part is visible,
                // otherwise opens it.
                if(drawer.isDrawerVisible(GravityCompat.START))
                    drawer.closeDrawer(GravityCompat.START);
                else
                    drawer.openDrawer(GravityCompat.START);
            }
        });
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        WriteTextOnImage writeTextOnImage = new WriteTextOnImage();
        // Renders the welcome text with the stored user name (or "Guest") into a bitmap, which is
        // then wrapped as a drawable for the drawer header's image view.
        writeTextOnImage.WriteTextOnImage(this, "Welcome "+userName);

        BitmapDrawable background = new BitmapDrawable(getResources(), writeTextOnImage.getConvertedImage());
        View view = navigationView.getHeaderView(0);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageViewTest);
        imageView.setImageDrawable(background);

        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading....");
        dialog.setCanceledOnTouchOutside(false);
        // Both requests below run asynchronously; the dialog stays up until one of the parsers
        // dismisses it.
        dialog.show();
        getTheCourseList();
        getLiveSessions();
    }

    public void showToast(String info){
        Toast.makeText(this, "INFO: "+info, Toast.LENGTH_LONG).show();
    }

    /**
     * If the browser package named below is not installed, the user gets a toast and is sent to
     * its Play Store listing. Otherwise the package's launch intent is reused with ACTION_VIEW and
     * the session URL as data, so that browser opens the URL.
     */
    public void checkForPuffin(String appurl){

        PackageManager pm = getPackageManager();
        ApplicationInfo info = null;
        String puffinPackage="com.cloudmosa.puffinFree";
        try {
            // getApplicationInfo throws NameNotFoundException for a missing package; the catch
            // leaves info null, which selects the install branch below.
            info = pm.getApplicationInfo(puffinPackage,0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(info==null){
            showToast("For Live Sessions to play,you need to install PuffinBrowser, Moving to Play store to install PuffinBrowser!!!");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + puffinPackage));
            startActivity(marketIntent);
        }else{
            Intent intent = pm.getLaunchIntentForPackage(puffinPackage);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(appurl));
            startActivity(intent);
        }
    }

    public void getCourseSubjects(String course_id){
        // The course id is trimmed before it is appended, so a value with stray whitespace still
        // forms a valid path, for example server + "subjectsforcourse/3".
        final String url = getString(R.string.server)+"subjectsforcourse/"+course_id.trim();
        final StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        parseJsonData(response);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Toast.makeText(getApplicationContext(),"Some error occurred!!",Toast.LENGTH_SHORT).show();

                    }
                });
        // All three requests share this policy: an initial 5000 ms timeout with Volley's default
        // retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new request queue is built for each call rather than shared across the three fetch
        // methods.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Reads the favourite course id at call time, so after CourseSelectedListener commits a new
     * course this fetch targets it. With nothing stored the URL ends in "live/1/0000000000".
     */
    public void getLiveSessions(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final String favouriteCourseId = prefs.getString("FAVOURITE_COURSE_ID", "1");
        final String mobile = prefs.getString("Mobile", "0000000000");
        final String url = getString(R.string.server)+"live/"+favouriteCourseId+"/"+mobile;
        final StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        parseLiveSessions(response);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Toast.makeText(getApplicationContext(),"Some error occurred!!",Toast.LENGTH_SHORT).show();

                    }
                });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    public void getTheCourseList(){
        // Fetches every category with its courses; the response is handled by
        // parseCategoryJsonData, which builds the spinner.
        final String url = getString(R.string.server)+"category";
        final StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        parseCategoryJsonData(response);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Toast.makeText(getApplicationContext(),"Some error occurred!!",Toast.LENGTH_SHORT).show();
                    }
                });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Expects an object with a live_sessions array. An empty array hides both the heading and the
     * container. Otherwise the container is cleared and rebuilt, one inflated row per session. The
     * view lookups are repeated on each call because both branches can run on later course
     * changes.
     */
    void parseLiveSessions(String jsonString){
        JSONObject jsonObject=null;
        JSONArray sessions=null;
        try {
            jsonObject = new JSONObject(jsonString);
            sessions = jsonObject.getJSONArray("live_sessions");
            if(sessions.length() == 0) {
                live_heading = (TextView) findViewById(R.id.live_heading);
                live_heading.setVisibility(View.GONE);
                live_session = (LinearLayout) findViewById(R.id.live_session);
                live_session.setVisibility(View.GONE);
            }
            else
            {
                live_heading = (TextView) findViewById(R.id.live_heading);
                live_heading.setVisibility(View.VISIBLE);
                live_session = (LinearLayout) findViewById(R.id.live_session);
                // Clearing first matters because this runs again on every spinner selection;
                // without it, rows from the previous course would remain.
                live_session.removeAllViews();
                live_session.setVisibility(View.VISIBLE);
                try {
                    for (int i = 0; i < sessions.length(); i++)
                    {
                        JSONObject j = sessions.getJSONObject(i);
                        LinearLayout addLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.live_sessions_listview, null);

                        TextView heading = (TextView) addLayout.findViewById(R.id.heading);
                        TextView description = (TextView) addLayout.findViewById(R.id.description);
                        TextView class_time = (TextView) addLayout.findViewById(R.id.class_time);
                        TextView faculty = (TextView) addLayout.findViewById(R.id.faculty);
                        TextView duration = (TextView) addLayout.findViewById(R.id.duration);

                        heading.setText(j.getString("teach_name"));
                        description.setText(j.getString("teach_description"));
                        // This is a plain text swap of the "GMT" label for "IST"; the time value
                        // itself is not converted.
                        class_time.setText("at "+j.getString("teach_time").replace("GMT","IST"));
                        duration.setText("Duration : " + j.getString("duration"));
                        faculty.setText("Faculty : " + j.getString("professor"));
                        // These three values are captured as finals so each row's click handler
                        // keeps its own session's data.
                        final String teach_id = j.getString("teach_id");
                        final String session_type = j.getString("session_type");
                        final String server = j.getString("server");


                        addLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The server and session type are trimmed, and the type is
                                // upper-cased, before the match, so "free " and "Free" both count
                                // as FREE. The civils FREE case opens the orientation page; the
                                // other three combinations open the student video page. Any other
                                // pair does nothing on tap.
                                if(server.trim().equals("civils") && session_type.trim().toUpperCase().equals("FREE"))
                                    checkForPuffin("https://live-classes.example/E-LiveClass.aspx?ClType=Orien&sessionDB="+teach_id);
                                else if(server.trim().equals("civils") && session_type.trim().toUpperCase().equals("PAID"))
                                    checkForPuffin("https://live-classes.example/User/Student/Default.aspx?OnlineVideo="+teach_id+"#openModal");
                                else if(server.trim().equals("bankpo") && session_type.trim().toUpperCase().equals("FREE"))
                                    checkForPuffin("https://live-classes.example/User/Student/Default.aspx?OnlineVideo="+teach_id+"#openModal");
                                else if(server.trim().equals("bankpo") && session_type.trim().toUpperCase().equals("PAID"))
                                    checkForPuffin("https://live-classes.example/User/Student/Default.aspx?OnlineVideo="+teach_id+"#openModal");
                            }
                        });

                        live_session.addView(addLayout);
                    }
                    // Reached only when every session row was built; a missing key throws a
                    // JSONException, which stops the loop before this line.
                    dialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Flattens the courses of all categories into one spinner list, in response order, and records
     * each name's id. It also finds where the stored favourite course sits in that list, so the
     * spinner opens on it. Installing the adapter and selection causes CourseSelectedListener to
     * fire, which loads subjects and live sessions for that course.
     */
    void parseCategoryJsonData(String jsonString){
        JSONObject jsonObject=null;
        JSONArray category=null;
        String favouriteCourse = "";
        List<String> course_names = new ArrayList<>();
        boolean courseFound = false;
        // Reset here so a repeated parse does not build on the previous count.
        defaultPositionofCourse = 0;
        try {
            jsonObject = new JSONObject(jsonString);
            category = jsonObject.getJSONArray("categories");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
            favouriteCourse = prefs.getString("FAVOURITE_COURSE", "MATHEMATICS Optional");
            for(int i=0;i<category.length();i++)
            {
                JSONObject j = category.getJSONObject(i);
                list.add(j.getString("category_name"));
                JSONArray courses = j.getJSONArray("courses");
                for(int k = 1; k<=courses.length(); k++){
                    JSONObject j1 = courses.getJSONObject(k-1);
                    course_names.add(j1.getString("course_name"));
                    courseAndcourseId.put(j1.getString("course_name"),j1.getString("course_id"));
                    // Count courses up to and including the favourite one to find its spinner position
                    if(favouriteCourse.equals(j1.getString("course_name")))
                    {
                        // Each course before the favourite adds one, and the favourite itself adds
                        // one; later courses add nothing. With courses A, B, C and favourite B the
                        // count reaches 2, and the decrement below gives index 1.
                        defaultPositionofCourse++;
                        courseFound = true;
                    }
                    else if(!courseFound)
                    {
                        defaultPositionofCourse++;
                    }
                }
            }
            // Converts the count to a zero-based index. If the favourite is never found every
            // course is counted, so three courses give index 2, the last entry.
            defaultPositionofCourse--;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Tapping the arrow image opens the spinner's dropdown, as if the spinner itself had been
        // tapped.
        drparrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner.performClick();
            }
        });
        // The listener is attached before the adapter and selection are set, so the selection made
        // below reaches it.
        spinner.setOnItemSelectedListener(new CourseSelectedListener());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_text_course_list, course_names);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinner.setAdapter(adapter);
        spinner.setSelection(defaultPositionofCourse);
    }

    /**
     * Expects an object with a courses array, each item holding course_id and a subjects array.
     * The subject area is cleared and refilled, so a new course selection replaces the old
     * buttons. Every button remembers its course id as well as its subject id and name.
     */
    void parseJsonData(String jsonString){
        JSONObject jsonObject=null;
        JSONArray courses=null;
        try {
            jsonObject = new JSONObject(jsonString);
            courses = jsonObject.getJSONArray("courses");
            subjectdisplaylayout = (LinearLayout)findViewById(R.id.subjectdisplaylayout);
            subjectdisplaylayout.removeAllViews();
            for(int i=0;i<courses.length();i++)
            {
                JSONObject j = courses.getJSONObject(i);
                list.add(j.getString("course_name"));
                JSONArray subject = j.getJSONArray("subjects");
                final String current_courseId = j.getString("course_id");
                TextView empty = new TextView(this);
                empty.setVisibility(View.INVISIBLE);
                List<String> subjectdl = new ArrayList<>();
                // Subjects are laid out two per row; an odd last one hides the second button
                for(int k = 1; k<=subject.length(); k+=2){
                    JSONObject j1 = subject.getJSONObject(k-1);
                    subjectdl.add(j1.getString("subject_name"));
                    LinearLayout addLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.linear_row_home, null);
                    Button b1 = addLayout.findViewById(R.id.c1);
                    b1.setText(j1.getString("subject_name"));
                    Button b2 = addLayout.findViewById(R.id.c2);
                    final String subject_id = j1.getString("subject_id");
                    final String subject_name = j1.getString("subject_name");
                    b1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openTopicsActivity(subject_id, current_courseId, subject_name);
                        }
                    });
                    // When k equals the length, the row's first subject is the last one, so there
                    // is no partner. The second button is made invisible rather than gone, which
                    // keeps the first button's width the same as in full rows.
                    if(k == subject.length()){
                        b2.setVisibility(View.INVISIBLE);
                    } else {
                        JSONObject j2 = subject.getJSONObject(k);
                        b2.setText(j2.getString("subject_name"));
                        final String subject_id1 = j2.getString("subject_id");
                        final String subject_name1 = j2.getString("subject_name");
                        b2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openTopicsActivity(subject_id1, current_courseId, subject_name1);
                            }
                        });
                    }
                    subjectdisplaylayout.addView(addLayout);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sits outside the try, so the loading dialog closes even when the response cannot be
        // parsed.
        dialog.dismiss();
    }

    /**
     * Opens the topic list for one subject and records it as FAVOURITE_SUBJECT. commit writes
     * synchronously, so the value is stored before the next activity starts.
     */
    public void openTopicsActivity(String subject_id,String course_id,String subject_name){
        Intent topics = new Intent(HomeActivity.this, TopicListActivity.class);
        topics.putExtra("subject_id", subject_id);
        topics.putExtra("course_id", course_id);
        topics.putExtra("subject_name", subject_name);
        topics.putExtra("USER_ID", userId);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this).edit();
        editor.putString("FAVOURITE_SUBJECT",subject_name);
        editor.commit();
        startActivity(topics);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true without inflating anything gives an options menu with no entries of its
        // own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_syllabus) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String selcourse = prefs.getString("FAVOURITE_COURSE", "MATHEMATICS Optional");
            String selcourseid = prefs.getString("FAVOURITE_COURSE_ID", "1");
            Intent it1 = new Intent(HomeActivity.this, Syllabus.class);
            it1.putExtra("favourite_course_id", selcourseid);
            it1.putExtra("favourite_course", selcourse);
            it1.putExtra("Name", prefs.getString("USER_NAME", "Guest"));
            startActivity(it1);
        } else if (id == R.id.nav_downloads) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String selcourse = prefs.getString("FAVOURITE_COURSE", "MATHEMATICS Optional");
            String selcourseid = prefs.getString("FAVOURITE_COURSE_ID", "1");
            Intent it1 = new Intent(HomeActivity.this, Downloads.class);
            it1.putExtra("favourite_course_id", selcourseid);
            it1.putExtra("favourite_course", selcourse);
            it1.putExtra("Name", prefs.getString("USER_NAME", "Guest"));
            startActivity(it1);
        } else if (id == R.id.nav_share_app) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message));
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        }
        else if (id == R.id.profile)
        {
            Intent registrationIntent = new Intent(HomeActivity.this, Registration.class);
            registrationIntent.putExtra("FromPayment", "false");
            startActivity(registrationIntent);
        }
        else if (id == R.id.nav_home){
        }
        else if (id == R.id.termsbtn){
            startActivity(new Intent(HomeActivity.this, Terms.class));
        }
        else if (id == R.id.callno){
            Intent in = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL only fills the dialer with the admin number, prefixed with +91; the user
            // still has to place the call.
            in.setData(Uri.parse("tel:+91"+getString(R.string.admin_contact)));
            startActivity(in);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Runs for every item, including unmatched ones, and returning true marks the item as
        // handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Fires both when the user picks a course and when parseCategoryJsonData sets the initial
     * selection.
     */
    public class CourseSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Saves the chosen course name and its id from courseAndcourseId, then refreshes the
            // subjects and live sessions. The save must be committed first, because
            // getLiveSessions reads the course id back from preferences.
            String courseSelected = parent.getItemAtPosition(pos).toString();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this).edit();
            editor.putString("FAVOURITE_COURSE_ID",courseAndcourseId.get(courseSelected));
            editor.putString("FAVOURITE_COURSE",courseSelected);
            editor.commit();
            getCourseSubjects(courseAndcourseId.get(courseSelected));
            getLiveSessions();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }
}
