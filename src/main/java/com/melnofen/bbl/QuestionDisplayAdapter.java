/*
 * Lists questions whose text is HTML, each rendered in a WebView inside its row. Position 0 is
 * treated as a heading: it is wrapped in a green bold h3 with no number label. Every later
 * position gets a label such as "3 )" beside its question. Rows reuse recycled views through a
 * ViewHolder kept in the view tag, and both branches set the label's visibility and the row's
 * gravity.
 */
package com.melnofen.bbl;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class QuestionDisplayAdapter extends BaseAdapter {

    // Declare Variables
    public Activity context;
    public LayoutInflater inflater;
    /**
     * The list is kept by reference, so the caller's changes show after the adapter is notified.
     */
    ArrayList<String> questionList = new ArrayList<String>();

    public QuestionDisplayAdapter(Activity context, ArrayList<String> questionList) {
        this.context = context;
        this.questionList = questionList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return questionList.size();
    }

    public Object getItem(int position) {
        return questionList.get(position);
    }

    /**
     * Every row reports id 0, so rows are told apart only by position.
     */
    public long getItemId(int position) {
        return 0;
    }


    public View getView(final int position, View view, final ViewGroup parent) {

        // Declare Variables
        final ViewHolder holder;
        // A new view looks up its children once and stores them in its tag; a recycled view reuses
        // them.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.display_question_lv, null);
            holder.txt = (TextView) view.findViewById(R.id.txtv);
            holder.qtn = (WebView) view.findViewById(R.id.qtn);
            holder.row = (LinearLayout) view.findViewById(R.id.lineItemqtn);
            view.setTag(holder);

        } else {

            holder = (ViewHolder) view.getTag();
        }
        // Content is loaded each time a row is shown, so a recycled view never keeps the question
        // it showed before.
        if (position != 0) {
            String myHtmlString = questionList.get(position);
            String mimeType = "text/html; charset=utf-8";
            String encoding = "utf-8";

            // The question is an HTML fragment, so it is wrapped in html and body tags before
            // loadData renders it as UTF-8 HTML.
            String text = "<html><body>" + myHtmlString + "</body></html>";

            holder.qtn.loadData(text, mimeType, encoding);
            // The label is the position itself; because position 0 is the heading, the first
            // question reads "1 )".
            String count = Integer.toString(position);
            count = count + " )";
            holder.txt.setText(count);
            holder.txt.setVisibility(View.VISIBLE);
            holder.row.setGravity(Gravity.NO_GRAVITY);
        } else {
            // the first entry is shown as a heading without a number
            String mimeType = "text/html; charset=utf-8";
            String encoding = "utf-8";

            String text = "<html><body><h3 style=\"color:Green;font-weight:900;\">" + questionList.get(position) + "</h3></body></html>";

            holder.qtn.loadData(text, mimeType, encoding);

            holder.txt.setVisibility(View.GONE);
            holder.row.setGravity(Gravity.AXIS_PULL_AFTER);
        }

        // Question rows get a listener with an empty body, which makes the row clickable without
        // anything happening on a click.
        if (position != 0) {
            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }
        return view;
    }

    /**
     * Holds the row's child views so that getView skips findViewById on recycled views.
     */
    public class ViewHolder {
        TextView txt;
        WebView qtn;
        LinearLayout row;
    }


}
