/*
 * Shows the terms screen; onCreate only inflates activity_terms, with no data loaded.
 */
package com.melnofen.bbl;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Terms extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
    }
}
