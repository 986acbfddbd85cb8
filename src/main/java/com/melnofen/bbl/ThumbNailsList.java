/*
 * Shows a fixed list of two video URLs, each row using the URL as its title and the image at the
 * same index in thumbList as its thumbnail. The two arrays are index-aligned, so a new video needs
 * a thumbnail entry at the same position.
 */
package com.melnofen.bbl;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class ThumbNailsList extends ListActivity {
    String[] videoFileList = {"http://stream-a.example:8887/vid1.mp4","http://stream-b.example:8887/test.mp4"};
    String[] thumbList = {"http://stream-a.example:8887/vid1.png","http://stream-b.example:8887/test1.png"};

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setListAdapter(new MyThumbnaildapter(this, R.layout.row, videoFileList));

    }

    public class MyThumbnaildapter extends ArrayAdapter<String> {

        public MyThumbnaildapter(Context context, int textViewResourceId,
                                 String[] objects) {
            super(context, textViewResourceId, objects);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // creating new View for row
            if (convertView == null) {
                // A recycled row is reused as it is; only its text and image are overwritten
                // below.
                convertView = getLayoutInflater().inflate(R.layout.row, parent, false);
            }

            TextView txtTitle = (TextView) convertView.findViewById(R.id.headTxt);

            // set TextView
            txtTitle.setText(videoFileList[position]);

            // Image
            ImageView img = (ImageView)convertView.findViewById(R.id.Thumbnail);
            // set thumbnail Image, fetched away from the main thread
            Picasso.with(getContext()).load(thumbList[position]).into(img);
            return convertView;
        }

    }
}
