/*
 * Drives phone-number login and sign-up through a one-time code. Typing a number of the expected
 * length for the chosen country triggers a server lookup. Its status decides what happens next:
 * ACTIVE sends a code, NOTEXISTS asks to register and then sends a code, INACTIVE raises a toast.
 * The generated code is kept in a field, and a text watcher on the password box compares each edit
 * against it. A match opens the home screen or a shared video, or for new users posts registration
 * details on a background task whose reply picks the next screen.
 */
package com.melnofen.bbl;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Alphabet for generated device ids: ten digits plus 26 lowercase letters, so each position
     * has 36 choices.
     */
    private static final String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm";
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 100;
    Spinner spinner;
    ProgressDialog thisdialog;
    ProgressDialog dialog;
    /**
     * Held so the previous OTP watcher can be removed before a new one is attached; otherwise
     * repeated lookups would stack watchers on the same field.
     */
    TextWatcher otpWatcher;
    /**
     * Shared between processVerifyUser, which sets it, and the password watchers and test-login
     * dialog, which read it later when the user types or confirms.
     */
    int otp_generated;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    String smsMessage;
    ImageView drparrow;
    private TextView resultview;
    EditText phone;
    EditText password;
    private int[] grantResults;
    private AutoCompleteTextView mEmailView;
    private View mLoginFormView;
    private EditText mPasswordView;
    private View mProgressView;
    private String[] permissions;
    private int requestCode;
    boolean userExistance=false;
    int spinnercurrentPosition=0;
    /**
     * Status text from the last checkuser reply; the watchers read it at typing time, not when
     * they were created.
     */
    String userExistsStatus;
    /**
     * Default values stay in place unless the checkuser reply carries underscore-separated fields.
     */
    String userId="0";
    String userName="Guest";
    String fromShare="";
    /**
     * Filled with a random id at construction, then replaced in onCreate and again by the server's
     * device field in userExists.
     */
    String device=getRandomString(15);
    String phoneNumberEntered;
    String countryCodeEntered;
    String countryCode="";
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Builds the string by drawing each character independently from ALLOWED_CHARACTERS, e.g. size
     * 15 gives 15 characters such as digits and lowercase letters mixed; uses java.util.Random, so
     * ids are not cryptographically strong.
     */
    private static String getRandomString(final int sizeOfRandomString)
    {
        final Random random=new Random();
        final StringBuilder sb=new StringBuilder(sizeOfRandomString);
        for(int i=0;i<sizeOfRandomString;++i)
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return sb.toString();
    }

    /**
     * Looks up the number on the server, stores the entered number and country code for a later
     * registration body, and hands the reply status to processVerifyUser; the progress dialog is
     * closed on both success and error.
     */
    public void userExists(final String phonenumber, final String countrycode){

        dialog = new ProgressDialog(LoginActivity.this);
        dialog.setMessage("Loading....");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        String resource="checkuser/";
        // The URL is the server base string resource followed by checkuser/ and the raw number,
        // e.g. base + "checkuser/9876543210".
        String url=getString(R.string.server)+resource+phonenumber;
        phoneNumberEntered=phonenumber;
        countryCodeEntered=countrycode;

        try {

            StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dialog.dismiss();
                    // A reply containing an underscore is read as status_userId_device_userName,
                    // e.g. "ACTIVE_42_UNKNOWN_Name" gives status ACTIVE, id 42, device UNKNOWN; a
                    // reply without one is taken whole as the status.
                    if(response.contains("_"))
                    {
                        userExistsStatus=response.split("_")[0];
                        userId=response.split("_")[1];
                        device=response.split("_")[2];
                        userName=response.split("_")[3];

                        // Id and name are saved before any OTP step, so they are already in
                        // preferences when openHomeActivity later reads USER_NAME.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit();
                        editor.putString("USER_ID", userId);
                        editor.putString("USER_NAME", userName);
                        editor.commit();

                        // A device value of UNIQUE or UNKNOWN (case-insensitive, trimmed) is
                        // replaced by a fresh 15-character id, which is stored as INSTANCEID and
                        // sent to the server.
                        if(device.toUpperCase().trim().equals("UNIQUE") || device.toUpperCase().trim().equals("UNKNOWN") )
                        {
                            device=getRandomString(15);

                            editor.putString("INSTANCEID", device);
                            editor.commit();
                            // Links the new device id to the user id through a GET to
                            // linkmobile/<device>/<userId>; both callbacks are empty, so the login
                            // flow does not wait for or react to this call.
                            String pUrl=getString(R.string.server)+"linkmobile/"+device+"/"+userId;
                            StringRequest putrequest = new StringRequest(pUrl, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                }
                            },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                        }
                                    }
                            );
                            // Timeout 5000 ms, one retry, backoff multiplier 1.0, the same policy
                            // used for every Volley request in this class.
                            putrequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1,1.0f));
                            Volley.newRequestQueue(LoginActivity.this).add(putrequest);
                        }
                    }else{
                        userExistsStatus=response;
                    }
                    Log.v("INFO:",userExistsStatus);
                    // Runs on every successful reply, with userId still "0" when the reply had no
                    // underscore fields.
                    processVerifyUser(userExistsStatus,countrycode,phonenumber,userId);
                }
            },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getApplicationContext(),"Some error occurred!!"+error.toString(), Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }
            );
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1,1.0f));
            // A new request queue is created for each lookup rather than shared across calls.
            Volley.newRequestQueue(this).add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Generates a code and branches on the status string: ACTIVE sends or shows the code,
     * NOTEXISTS asks before sending, INACTIVE shows a toast, and any other status does nothing.
     */
    public void processVerifyUser(String userdata, String cCode, String pPhone, String userId)
    {
        SecureRandom rnd = new SecureRandom();
        // nextInt(10001) yields 0 to 10000, so the code ranges from 10000 to 20000 inclusive; e.g.
        // a draw of 4321 gives 14321.
        otp_generated=10000 + rnd.nextInt(10001);

        // This local message shadows the smsMessage field, and it is the one handed to the SMS
        // helpers below.
        String smsMessage="Your One Time Password for verifying BlackBoard Educational App account is "
                +Integer.toString(otp_generated)+".E-SMART";

        // For an existing active account, the progress dialog stays up until the test dialog is
        // answered or the code has been dispatched.
        if (userdata.trim().equals("ACTIVE")) {
            final ProgressDialog dialognew= new ProgressDialog(LoginActivity.this);
            dialognew.setMessage("Wait for OTP, might take few min... ");
            dialognew.setCanceledOnTouchOutside(false);
            dialognew.show();

            //If mobile number is of test data- "123456789"
            if(pPhone.equals("123456789"))
            {
                // Display Dialog Box to agree for Apply Test Login on the basis of agreement
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // For the test number the code is shown in an alert instead of being texted, and
                // no password watcher is attached on this path.
                builder.setMessage("As this is Test Login, displaying the SMS here itself,\"Your One Time Password for verifying BlackBoard - The Learning App account is " + Integer.toString(otp_generated) + "\", !!")
                        .setTitle("Test Login Alert!")
                        .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                thisdialog=new ProgressDialog(LoginActivity.this);
                                thisdialog.setMessage("Automatically populating OTP and proceeding further as it is TEST LOGIN!!!");
                                thisdialog.setCanceledOnTouchOutside(false);
                                thisdialog.show();
                                // Proceed writes the code into the password box and then closes
                                // every open dialog before moving on.
                                password = (EditText)findViewById(R.id.password);

                                password.setText(Integer.toString(otp_generated).trim());
                                if(Integer.toString(otp_generated).trim().equals(Integer.toString(otp_generated)))
                                {

                                    // Here dialog is the clicked alert passed to onClick, not the
                                    // dialog field that holds the lookup's progress dialog.
                                    dialog.dismiss();
                                    thisdialog.dismiss();
                                    dialognew.dismiss();
                                    // Navigation picks the shared video when the launch intent
                                    // marked fromShare as true, otherwise the home screen; the
                                    // null check covers launches without that extra.
                                    if(userExistsStatus.trim().equals("ACTIVE")) {
                                        if (fromShare != null && fromShare.toUpperCase().equals("TRUE")) {
                                            openVideoPlayActivity(getIntent().getStringExtra("topic_id"), getIntent().getStringExtra("subject_id"), getIntent().getStringExtra("video_id"));
                                        }else {
                                            openHomeActivity();
                                        }
                                    }else
                                    if(userExistsStatus.trim().equals("NOTEXISTS")) {

                                        // A NOTEXISTS status on this path posts phone, country
                                        // code and device as JSON to the register endpoint.
                                        String url=getString(R.string.server)+"register";

                                        JSONObject jsonBody = new JSONObject();

                                        try {
                                            jsonBody.put("phone", phoneNumberEntered.trim());
                                            jsonBody.put("countrycode", countryCodeEntered.trim());
                                            jsonBody.put("device",device.trim());

                                            new SendDeviceDetails().execute(url,jsonBody.toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }


                                    }
                                }
                            }
                        })
                        .setNegativeButton("Cancell", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancel only closes the waiting dialog; the phone field keeps its
                                // text, so the lookup reruns only after the text changes.
                                dialognew.dismiss();
                                Toast.makeText(LoginActivity.this,"Cancelling the Login!!",Toast.LENGTH_SHORT).show();
                            }
                        });
                builder.show();
            }else {
                // The password field is enabled for manual entry before the code is sent.
                resultview.setText("");
                password.setHint("");
                password= (EditText)findViewById(R.id.password);
                password.setEnabled(true);
                password.setFocusable(true);
                password.setFocusableInTouchMode(true);
                password.setClickable(true);
                password.setHint("Enter OTP Manually");
                dialognew.dismiss();
                // Country code 91 goes through sendIndianSMS; 65 and every other code go through
                // sendSingaporeSMS.
                if(cCode.equals("91"))
                {
                    SmsUtils.sendIndianSMS(cCode+pPhone,smsMessage,this);
                }else if(cCode.equals("65"))
                {
                    SmsUtils.sendSingaporeSMS(cCode + pPhone, smsMessage, this);
                }else
                {
                    SmsUtils.sendSingaporeSMS(cCode + pPhone, smsMessage, this);
                }



            // Detaching the previous watcher first keeps exactly one OTP watcher active even after
            // several lookups.
            password.removeTextChangedListener(otpWatcher);
            password.addTextChangedListener(otpWatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only an exact match of the whole field text counts, e.g. code 14321 matches
                    // "14321" but not "14321 " or a partial "1432".
                    if(Integer.toString(otp_generated).trim().equals(s.toString()))
                    {
                        if(userExistsStatus.trim().equals("ACTIVE")) {
                            if (fromShare != null && fromShare.toUpperCase().equals("TRUE")) {
                                openVideoPlayActivity(getIntent().getStringExtra("topic_id"), getIntent().getStringExtra("subject_id"), getIntent().getStringExtra("video_id"));
                            }else {
                                openHomeActivity();
                            }
                        }else
                        if(userExistsStatus.trim().equals("NOTEXISTS")) {

                            String url=getString(R.string.server)+"register";

                            JSONObject jsonBody = new JSONObject();

                            try {
                                jsonBody.put("phone", phoneNumberEntered.trim());
                                jsonBody.put("countrycode", countryCodeEntered.trim());
                                jsonBody.put("device",device.trim());

                                new SendDeviceDetails().execute(url,jsonBody.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
                });
            }
        }
        else if (userdata.trim().equals("NOTEXISTS")) {
            // For an unknown number the user confirms first; the code is sent and the watcher
            // attached only after Proceed.
            resultview.setText("");
            password.setHint("");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Looks Like you have not registered yet,Automatically Registering now to Login?")
                    .setTitle("Registration Confirmation")
                    .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                        // Proceed enables the password box, sends the code by the same country
                        // rule, and attaches the watcher that runs registration on a match.
                        public void onClick(DialogInterface dialog, int id) {
                            password = (EditText) findViewById(R.id.password);
                            password.setEnabled(true);
                            password.setFocusable(true);
                            password.setFocusableInTouchMode(true);
                            password.setClickable(true);
                            password.setHint("Enter OTP Manually");
                            if (cCode.equals("91")) {
                                SmsUtils.sendIndianSMS(cCode + pPhone, smsMessage,LoginActivity.this);
                            } else if(cCode.equals("65"))
                            {
                                SmsUtils.sendSingaporeSMS(cCode + pPhone, smsMessage,LoginActivity.this);
                            }else{
                                SmsUtils.sendSingaporeSMS(cCode + pPhone, smsMessage,LoginActivity.this);
                            }




                            // Replacing the watcher here means a code typed later follows the
                            // NOTEXISTS branch, since userExistsStatus still holds that status.
                            password.removeTextChangedListener(otpWatcher);
                            password.addTextChangedListener(otpWatcher = new TextWatcher() {

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    // With status NOTEXISTS, a matching code posts the
                                    // registration JSON; the ACTIVE branch is only reached if the
                                    // status field changed in the meantime.
                                    if (Integer.toString(otp_generated).trim().equals(s.toString())) {
                                        if (userExistsStatus.trim().equals("ACTIVE")) {
                                            if (fromShare != null && fromShare.toUpperCase().equals("TRUE")) {
                                                openVideoPlayActivity(getIntent().getStringExtra("topic_id"), getIntent().getStringExtra("subject_id"), getIntent().getStringExtra("video_id"));
                                            }else {
                                                openHomeActivity();
                                            }
                                        }else
                                            if(userExistsStatus.trim().equals("NOTEXISTS")) {

                                                String url=getString(R.string.server)+"register";

                                                JSONObject jsonBody = new JSONObject();
                                                try {
                                                    jsonBody.put("phone", phoneNumberEntered.trim());
                                                    jsonBody.put("countrycode", countryCodeEntered.trim());
                                                    jsonBody.put("device",device.trim());

                                                    new SendDeviceDetails().execute(url,jsonBody.toString());
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                    }
                                }

                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count,
                                                              int after) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });


                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // On Cancel no code is sent; the red message tells the user to
                            // re-enter the number, which triggers a new lookup through the phone
                            // watcher.
                            resultview.setTextColor(Color.RED);
                            resultview.setText("You need to register by entering your mobile number to access the features of this APP!! ERASE and ENTER the mobile number again to PROCEED!");
                        }
                    });
            builder.show();
        }else
        if (userdata.trim().equals("INACTIVE")) {
            // The admin number comes from a string resource and is shown with a fixed +91 prefix.
            showToast("For Some reason, your account was not active, contact admin at +91-"+getString(R.string.admin_contact));
        }

    }

    /**
     * Prefixes every message with INFO: and shows it for the long toast duration.
     */
    public void showToast(String msg)
    {
        Toast toast=Toast.makeText(this,"INFO: "+msg,Toast.LENGTH_LONG);
        toast.show();
    }



    /**
     * Binds the views, copies any shared-video ids from the launch link into the intent, wires the
     * phone and spinner listeners, and fills the country list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        spinner = (Spinner) findViewById(R.id.spinner);
        drparrow=(ImageView)findViewById(R.id.drparrow);
        resultview=(TextView)findViewById(R.id.result);
        phone=(EditText) findViewById(R.id.phone);
        password= (EditText)findViewById(R.id.password);
        // Setting device to UNIQUE1 here controls whether the checkdevice request below is sent.
        device="UNIQUE1";
        // A shared video link, .../video/t<topic>s<subject>v<video>, carries the video to open after login.
        Matcher sharedLink = Pattern.compile("t(\\d+)s(\\d+)v(\\d+)").matcher(getIntent().getData() == null ? "" : getIntent().getData().getLastPathSegment());
        // matches() needs the whole last path segment to fit, e.g. "t12s3v45" gives topic 12,
        // subject 3, video 45, while "t12s3" matches nothing and no extras are added.
        if (sharedLink.matches()) {
            getIntent().putExtra("topic_id", sharedLink.group(1)).putExtra("subject_id", sharedLink.group(2))
                    .putExtra("video_id", sharedLink.group(3)).putExtra("fromShare", "true");
        }
        // Null when the launch intent carries no fromShare extra, which is why every later use
        // checks for null first.
        fromShare=getIntent().getStringExtra("fromShare");

        final TextView login=(TextView)findViewById(R.id.headtext);

        String resource="checkdevice/";
        String url=getString(R.string.server);

        // The checkdevice lookup labels the header Register when the server answers exactly
        // UNIQUE, and Login for any other answer.
        if(!device.equals("UNIQUE1"))
        {
            url = url + resource + device.trim();
            StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if(response.equals("UNIQUE"))
                    {
                        login.setText("Register");
                    }
                    else
                    {
                        login.setText("Login");
                    }
                }
            },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getApplicationContext(), "Some error occurred!!", Toast.LENGTH_SHORT).show();
                        }
                    }
            );
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1,1.0f));
            Volley.newRequestQueue(this).add(stringRequest);

        }
        // Validates the number on each edit and starts the server lookup once it has the right
        // shape for the selected country.
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Spinner items look like "(+91,India)": splitting on the comma and stripping "+",
                // "(" and ")" gives code "91" and name "India".
                String countryCode=spinner.getSelectedItem().toString().split(",")[0].replace("+", "").replace("(", "");
                String countryName=spinner.getSelectedItem().toString().split(",")[1].replace(")", "");

                CountryToPhonePrefix c1 = new CountryToPhonePrefix(countryName, countryCode, 10);
                int digits=0;

                // The list is searched for an entry whose prefix equals the selected code; digits
                // stays 0 if none matches, so the exact-length branch below cannot fire.
                ArrayList<CountryToPhonePrefix> phoneLengthList = c1.getList();
                for (int i = 0; i < phoneLengthList.size(); i++) {
                    CountryToPhonePrefix p = phoneLengthList.get(i);
                    String fromSpinnerCountrycode=countryCode.trim();
                    String fromListCountryCode=p.getPrefix();
                    if(fromListCountryCode.equals(fromSpinnerCountrycode))
                    {
                        digits=p.getCountryPhoneDigits();
                        break;
                    }
                }

                String phoneToVerify=s.toString().trim();
                Log.v("INFO:",c1.getCountryPhoneDigits()+" len:"+s.toString().length()+"digits:"+digits+" Match"+ s.toString().matches("^[2-9]{1}\\d{7}$"));

                // At the exact expected length, 10-digit numbers must start with 2 to 9 and be all
                // digits; 8-digit numbers follow the same rule with 8 digits.
                if(digits==s.toString().length() )
                {
                    if(digits==10 && s.toString().matches("^[2-9]{1}\\d{9}$")){
                        userExists(phoneToVerify,countryCode);
                    }
                    else
                    if(digits==8 && s.toString().matches("^[2-9]{1}\\d{7}$")){
                        Log.v("ENTERED:",phoneToVerify+countryCode);
                        userExists(phoneToVerify,countryCode);
                    }
                }else if(s.toString().length()>10){

                    // For input longer than 10 characters only the last 10 are checked, e.g.
                    // "919876543210" becomes "9876543210" and is looked up.
                    s=s.toString().substring(s.length()-10);
                    if(s.toString().matches("^[2-9]{1}\\d{9}$")){

                        userExists(s.toString(),countryCode);
                    }else{

                        showToast("Please enter proper mobile number");
                    }
                }else if(s.toString().equals("123456789"))
                {
                    // The nine-digit test number bypasses the length check and goes straight to
                    // the lookup.
                    userExists(phoneToVerify,countryCode);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Tapping the arrow image opens the country dropdown as if the spinner itself were tapped.
        drparrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner.performClick();
            }
        });

        // The listener records the chosen position, which setLoginCredentials later saves.
        spinner.setOnItemSelectedListener(new CountrySelectedListener());

        // This instance serves only to obtain the full country list; its own values do not affect
        // the spinner contents.
        CountryToPhonePrefix c1 = new CountryToPhonePrefix("India", "91", 10);

        ArrayList<CountryToPhonePrefix> phoneLengthList = c1.getList();
        ArrayList<String> codePrefix = new ArrayList<String>();
        for (int i = 0; i < phoneLengthList.size(); i++) {
            CountryToPhonePrefix p = phoneLengthList.get(i);
            // Entries use the "(+prefix,Name)" format that the phone watcher and
            // setLoginCredentials split apart again.
            codePrefix.add("(+" + p.getPrefix().trim() + "," + p.getCountryName().trim() + ")");
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_text, codePrefix);

        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        // Position 0 is selected at start, so the first list entry is the default country.
        spinner.setAdapter(dataAdapter);
        spinner.setSelection(0);
    }

    /**
     * Returns the last standalone 4-digit group in the message, or an empty string if none exists;
     * e.g. "codes 1234 and 5678" gives "5678", while "14321" yields nothing because it has five
     * digits.
     */
    private String parseCode(String message) {
        Pattern p = Pattern.compile("\\b\\d{4}\\b");
        Matcher m = p.matcher(message);
        String code = "";
        while (m.find()) {
            code = m.group(0);
        }
        return code;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void openRegistrationActivity(){
        Intent intent=new Intent(this, Registration.class);
        startActivity(intent);
    }

    /**
     * Saves login details first so the player screen starts with preferences already written, then
     * forwards the three ids with fromShare set to true.
     */
    public void openVideoPlayActivity(String topic_id,String subject_id,String video_id){
        setLoginCredentials();
        Intent intent=new Intent(this, NewVideoPlayer.class);
        intent.putExtra("topic_id",topic_id);
        intent.putExtra("subject_id",subject_id);
        intent.putExtra("video_id",video_id);
        intent.putExtra("fromShare","true");
        startActivity(intent);
    }

    /**
     * Saves login details, then passes the stored user name, defaulting to Guest, to the home
     * screen.
     */
    public void openHomeActivity() {
        setLoginCredentials();
        Intent intent = new Intent(this, HomeActivity.class);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        intent.putExtra("Name",defaultSharedPreferences.getString("USER_NAME", "Guest"));
        startActivity(intent);
    }

    /**
     * Marks the user as logged in and stores the phone text, the country name and code parsed from
     * the selected spinner item, and the spinner position; commit writes synchronously.
     */
    public void setLoginCredentials(){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("LogIn", "LoggedIn");
        String countryCode=spinner.getSelectedItem().toString().split(",")[0].replace("+", "").replace("(", "");
        String countryName=spinner.getSelectedItem().toString().split(",")[1].replace(")", "");

        // The raw field text is stored, so for input longer than 10 characters the saved number
        // keeps its extra leading digits.
        editor.putString("Mobile", phone.getText().toString().trim());
        editor.putString("Country", countryName.trim());
        editor.putString("CountryCode", countryCode.trim());
        // The position is stored as a string, e.g. the third entry is saved as "2".
        editor.putString("CountryPosition",Integer.toString(spinnercurrentPosition));
        editor.commit();
    }

    public void openCourseCategoryActivity(){
        setLoginCredentials();
        Intent intent = new Intent(this, CourseCategory.class);
        startActivity(intent);
    }


    /**
     * Tracks the spinner position; it is read only when login details are saved.
     */
    public class CountrySelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            spinnercurrentPosition=pos;

        }

        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    /**
     * Posts a JSON body to a URL off the main thread and returns the response text; params[0] is
     * the URL and params[1] the JSON string.
     */
    private class SendDeviceDetails extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Stays empty if any step fails before the body is read, which onPostExecute treats as
            // an error.
            String str="";
            HttpURLConnection urlConnection=null;
            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setDoOutput(true);
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));

                // Closing the writer finishes the request body before the response stream is
                // opened.
                writer.write(params[1]);

                writer.close();

                // The response is read one character at a time until end of stream, using the
                // platform default charset.
                InputStream in = urlConnection.getInputStream();
                InputStreamReader isw = new InputStreamReader(in);
                int data = isw.read();
                while (data != -1) {
                    char current = (char) data;
                    data = isw.read();
                    str += current;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The connection is released whether or not the exchange succeeded.
                if (urlConnection!=null)
                    urlConnection.disconnect();
            }
            return str;
        }

        /**
         * A reply of exactly "true" opens the course category screen, an empty reply shows an
         * error toast, and any other text is taken as the new user id.
         */
        @Override
        protected void onPostExecute(String result) {
            userName="Guest";
            if("true".equals(result)) {
                openCourseCategoryActivity();
            }else if(result.isEmpty()){
                Toast.makeText(getApplicationContext(),"Some error occurred!!", Toast.LENGTH_SHORT).show();
            }else{
                // The returned id is saved with the name Guest before the home screen reads
                // USER_NAME from preferences.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit();
                editor.putString("USER_ID", result);
                editor.putString("USER_NAME", userName);
                editor.commit();
                openHomeActivity();
            }
        }
    }
}
