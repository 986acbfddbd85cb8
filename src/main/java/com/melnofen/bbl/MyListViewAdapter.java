/*
 * Backs a list of priced topics that the user can check and uncheck, keeping the ids of checked
 * topics and a running total. topicNames, priceList and topicIdList are read at the same position.
 * The last entry of priceList holds the total: each click on a topic row adds or subtracts that
 * row's price and rewrites the entry, then notifyDataSetChanged redraws the rows so the total row
 * shows the new sum. Rows whose name contains "Total" show no checkbox and ignore clicks. Callers
 * read the chosen ids through getCheckedIdsListFuncation, which returns the adapter's own list.
 */
package com.melnofen.bbl;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class MyListViewAdapter extends BaseAdapter {

    // Declare Variables
    public Activity context;
    public LayoutInflater inflater;
    ArrayList<String> topicNames = new ArrayList<String>();
    ArrayList<String> priceList = new ArrayList<String>();
    String currency;
    ArrayList<String> topicIdList, checkedIdsList;
    boolean[] itemChecked;

    /**
     * The lists are kept by reference, so row clicks change the caller's priceList. topicIdList
     * must have an entry at every position that is a topic row.
     */
    public MyListViewAdapter(Activity context, ArrayList<String> topicNames, ArrayList<String> priceList,String currency,ArrayList<String> topicIdList) {
        this.context = context;
        this.topicNames = topicNames;
        this.priceList = priceList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemChecked = new boolean[topicNames.size()];
        this.currency = currency;
        checkedIdsList = new ArrayList<>();
        this.topicIdList = topicIdList;
    }

    public int getCount() {
        return topicNames.size();
    }

    public Object getItem(int position) {
        return topicNames.get(position);
    }

    /**
     * Every row reports id 0, so rows are told apart only by position.
     */
    public long getItemId(int position) {
        return 0;
    }
    public ArrayList<String> getCheckedIdsListFuncation()
    {
        return checkedIdsList;
    }

    public View getView(final int position, View view, final ViewGroup parent) {

        // Declare Variables
        final ViewHolder holder;
        // A new view looks up its children once and stores them in its tag; a recycled view reuses
        // them.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.custom_topic_subscription, null);
            holder.chk = (CheckBox) view.findViewById(R.id.chklist);

            holder.txtName = (TextView) view.findViewById(R.id.textView);
            holder.row = (LinearLayout) view.findViewById(R.id.lineItem);
            holder.price = (TextView) view.findViewById(R.id.price);
            view.setTag(holder);

        } else {

            holder = (ViewHolder) view.getTag();
        }
        // Set the results into TextViews
        holder.txtName.setText(topicNames.get(position));
        // The price shows as "250 Rs" for INR; otherwise the currency code goes after a dollar
        // sign, as in "250$ USD".
        if (currency.equals("INR")) {
            holder.price.setText(priceList.get(position) + " Rs");
        } else {
            holder.price.setText(priceList.get(position) + "$ " + currency);
        }


        // Rows whose name contains "Total" hide their checkbox; a topic row shows whether its
        // topic is checked, whichever row the recycled view showed before.
        if (!topicNames.get(position).trim().contains("Total")) {
            holder.chk.setVisibility(View.VISIBLE);
            // The checkbox state comes from checkedIdsList, not from the recycled view, so the
            // checkbox matches this topic's id.
            holder.chk.setChecked(checkedIdsList.contains(topicIdList.get(position)));
            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle the row and keep the running total in the last price entry
                    if(holder.chk.isChecked())
                    {
                        // Reads the price back from its displayed text: "250 Rs" loses "Rs", and
                        // "250$ USD" loses "$ USD", and both trim to 250. With a total of 500,
                        // unchecking this row leaves 250. The remaining text must parse as a whole
                        // number, or parseInt throws.
                        int totalPrice = Integer.parseInt(priceList.get(priceList.size()-1)) - Integer.parseInt(holder.price.getText().toString().replace("Rs","").replace("$ USD","").trim());
                        priceList.set(priceList.size()-1, Integer.toString(totalPrice));
                        holder.chk.setChecked(false);
                        checkedIdsList.remove(topicIdList.get(position));
                    }else
                    {
                        // Checking adds the row's price instead: a total of 250 plus a row of 100
                        // becomes 350.
                        int totalPrice = Integer.parseInt(priceList.get(priceList.size()-1)) + Integer.parseInt(holder.price.getText().toString().replace("Rs","").replace("$ USD","").trim());
                        priceList.set(priceList.size()-1,Integer.toString(totalPrice));
                        holder.chk.setChecked(true);
                        checkedIdsList.add(topicIdList.get(position));
                    }
                    // Redraws every row so the total row picks up the new last price and
                    // checkboxes follow checkedIdsList.
                    notifyDataSetChanged();
                }
            });
        } else {
            holder.chk.setVisibility(View.INVISIBLE);
            // An empty listener replaces any listener a recycled view kept from a topic row, so
            // clicking a total row changes nothing.
            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        return view;
    }

    public class ViewHolder {
        TextView txtName;
        TextView price;
        ImageView editimage, delimage;
        LinearLayout row;
        CheckBox chk;
    }
}
