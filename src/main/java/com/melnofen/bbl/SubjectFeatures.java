package com.melnofen.bbl;

import android.os.Bundle;

/**
 * CourseFeatures for one subject: the subject's packages, and a subscription registered as
 * REG_SUBJECT.
 */
public class SubjectFeatures extends CourseFeatures {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These are set before super.onCreate, so CourseFeatures' setup runs with them. The
        // subject values go in under the course keys.
        featuresResource = "subjectfeatures/";
        registrationType = "REG_SUBJECT";
        getIntent().putExtra("FAVOURITE_COURSE", getIntent().getStringExtra("FAVOURITE_SUBJECT"));
        getIntent().putExtra("FAVOURITE_COURSE_ID", getIntent().getStringExtra("FAVOURITE_SUBJECT_ID"));
        super.onCreate(savedInstanceState);
    }
}
