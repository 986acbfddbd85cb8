/*
 * Offers two entry points: the maths optional button opens CourseDisplay and the telugu button
 * opens Registration. The registration intent carries FromPayment set to "false", which sets this
 * route apart from the one in CourseFeatures. That route sends "true" along with the selected
 * amount and currency.
 */
package com.melnofen.bbl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class CourseSelection extends AppCompatActivity {

    Button mathsoptbtn;
    Button telugubtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_selection);

        mathsoptbtn = findViewById(R.id.mathsoptbtn);
        telugubtn = findViewById(R.id.telugubtn);

        mathsoptbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMathsOptionalCourse();
            }
        });

        telugubtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRegistration();
            }
        });
    }

    public void openMathsOptionalCourse() {
        Intent intent = new Intent(this, CourseDisplay.class);
        startActivity(intent);
    }

    public void openRegistration() {
        Intent intent = new Intent(this, Registration.class);
        // Passed as the string "false" rather than a boolean extra, matching the string "true"
        // that CourseFeatures sends.
        intent.putExtra("FromPayment","false");
        startActivity(intent);
    }
}
