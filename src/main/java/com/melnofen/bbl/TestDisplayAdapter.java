/*
 * Renders a mixed list of section headings and exam descriptions as WebView rows, driven by two
 * parallel lists: questionList holds heading text or exam HTML, and idList holds either NOTHING or
 * a dash-joined id whose fourth field is the exam id. getView decides per position whether a row
 * is a heading, an objective exam or a descriptive exam. Descriptive rows also fetch the user's
 * uploaded solutions and rewrite their HTML with download links. Rows that carry an exam id open
 * UploadToServer with that id and the stored user id when tapped.
 */
package com.melnofen.bbl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestDisplayAdapter extends BaseAdapter{
    public Activity context;
    public LayoutInflater inflater;
    /**
     * Display text per row, index-aligned with idList; getView indexes both lists by the same
     * position, so the caller must supply lists of equal length.
     */
    ArrayList<String> questionList = new ArrayList<String>();
    ArrayList<String > idList = new ArrayList<String>();
    String user_id;
    public TestDisplayAdapter(Activity context, ArrayList<String> qtnList,ArrayList<String >idlist) {
        super();
        this.context = context;
        this.questionList = qtnList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.idList = idlist;
        SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(context);
        // Read once at construction; when no id is stored it is "0", and that value is then sent
        // in the solutions URL and the upload intent.
        user_id = sh.getString("USER_ID","0");
    }

    @Override
    public int getCount() {
        return questionList.size();
    }

    @Override
    public Object getItem(int i) {
        return questionList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so rows are told apart by position only.
        return 0;
    }
    @Override

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Rows are recycled: a new row is inflated and its three child views cached in a
        // ViewHolder tag, while a reused row gets its holder back from the tag, so each branch
        // below must reset the visibility, gravity, text and click listener an earlier use may
        // have set.
        if (convertView == null) {

            holder = new ViewHolder();
            /****** Inflate test_display_lv for each row *******/
            convertView = inflater.inflate(R.layout.test_display_lv, null);
            holder.txt=(TextView)convertView.findViewById(R.id.txtv);
            holder.qtn=(WebView)convertView.findViewById(R.id.qtn);
            holder.row = (LinearLayout)convertView.findViewById(R.id.lineItemqtn);
            /************  Store holder in the row view ************/
            convertView.setTag( holder );
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Headings are matched by exact text, plus a contains test so that the empty-state row "No
        // Tests were published yet." with its trailing period also counts as a heading.
        if(!((questionList.get(position).equals("Objective Tests"))||(questionList.get(position).equals("Descriptive Tests"))||(questionList.get(position).contains("No Tests were published yet")))) {
            String st = "<html><body>"+questionList.get(position)+"</body></html>";
            holder.qtn.loadData(st, "text/html; charset=utf-8", "utf-8");
            // Ids look like course-subject-topic-exam, so temp[3] is the exam id; for example
            // "1-4-9-27" gives "27".
            String[] temp = idList.get(position).split("-");
            // A row is objective when the nearest heading above it is "Objective Tests".
            boolean flag = questionList.subList(0, position).lastIndexOf("Objective Tests") > questionList.subList(0, position).lastIndexOf("Descriptive Tests");
            // Undo what the heading branch changes, since this recycled view may have shown a
            // heading before.
            holder.txt.setVisibility(View.VISIBLE);
            holder.row.setGravity(Gravity.NO_GRAVITY);
            if(flag==false) {

                // Descriptive exams get a Show label and ask the server for this user's solutions
                // to the exam.
                String url = context.getString(R.string.server)+"getSolutionsForExam/"+user_id+"/"+temp[3];
                // Request a string response from the provided URL.
                StringRequest getRequest = new StringRequest(url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // Volley runs this on the main thread once the response arrives,
                            // writing into the holder captured at request time and replacing the
                            // plain description loaded above; if parsing throws, the exception is
                            // dropped and the plain description stays.
                            JSONObject jObject = new JSONObject(response);
                            JSONArray jarray = jObject.getJSONArray("solution_list");
                            String qtn = questionList.get(position);
                            qtn+="</br>My Solutions : <table><tr>";
                            for(int i=0;i<jarray.length();i++){
                                JSONObject object = jarray.getJSONObject(i);
                                String link = object.getString("solution_link");
                                // Only the last path segment of each stored link is kept and
                                // re-rooted under the server's download path, so a link ending
                                // /files/abc.pdf becomes server + download/abc.pdf; links are
                                // labelled Part -1, Part -2 in array order.
                                String solutionUrl = link.split("/")[link.split("/").length-1];
                                solutionUrl = context.getString(R.string.server)+"download/"+solutionUrl;
                                String tt = "Part -"+Integer.toString(i+1);
                                String solution = "<td><a href=\""+solutionUrl+"\">"+tt+"</a>, </td>";
                                qtn+=solution;
                            }
                            String st = "<html><body>"+qtn+"</body></html>";
                            holder.qtn.loadData(st, "text/html; charset=utf-8", "utf-8");
                        }
                        catch (Exception e){
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
                // Setting Timeout Paramters
                getRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                        1,
                        1.0f));
                // Add the request to the RequestQueue.
                RequestQueue queue = Volley.newRequestQueue(context);
                // The retry policy above means a 5000 ms initial timeout, one retry and a backoff
                // multiplier of 1.0, so the retry gets the same timeout.
                queue.add(getRequest);
                holder.txt.setText("Show");


            }
            else{
                // Objective exams only get a Start label, and no request is made for them.
                holder.txt.setText("Start");
            }
        }
        else{

            // Headings render as bold green h4 text with the label hidden.
            String st = "<html><body><h4 style=\"color:Green;font-weight:900;\">"+questionList.get(position)+"</h4></body></html>";
            holder.qtn.loadData(st, "text/html; charset=utf-8", "utf-8");
            holder.txt.setVisibility(View.GONE);
            holder.row.setGravity(Gravity.AXIS_PULL_AFTER);
        }
        // Header rows carry no exam id
        if(position!=0 && !idList.get(position).equals("NOTHING")){
            // The handler sits on the row layout rather than the list item, and position 0 never
            // gets one whatever its id.
            holder.row.setOnClickListener(new View.OnClickListener()
            {   @Override
                public void onClick(View arg0)
                {
                    Intent in =  new Intent(context,UploadToServer.class);
                    in.putExtra("exam_id",idList.get(position).split("-")[3]);
                    in.putExtra("user_id",user_id);
                    context.startActivity(in);
                }
            });
        }else{
            // Clearing matters because a recycled heading view may still hold the click handler of
            // an exam row it showed earlier.
            holder.row.setOnClickListener(null);
        }

        return convertView;
    }

    /**
     * Cached child views of one row, stored as the row's tag so findViewById runs only when a row
     * is inflated.
     */
    public class ViewHolder {
        LinearLayout row;
        TextView txt;
        WebView qtn;
    }
}
