/*
 * Shows two fixed buttons that start other activities without passing any data: the linear algebra
 * button opens NewVideoPlayer and the calculus button opens HomeActivity. Listeners are attached
 * in onCreate after setContentView, because findViewById only finds the buttons once the layout is
 * set.
 */
package com.melnofen.bbl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class CourseDisplay extends AppCompatActivity {

    Button linearAlgebrabtn;
    Button calculus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_display);

        linearAlgebrabtn = findViewById(R.id.linearAlgebrabtn);
        linearAlgebrabtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLinearAlgebraVideos();
            }
        });

        calculus = findViewById(R.id.calculus);
        calculus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCalculus();
            }
        });
    }

    public void openLinearAlgebraVideos() {
        Intent intent = new Intent(this, NewVideoPlayer.class);
        startActivity(intent);
    }

    public void openCalculus(){
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
    }
}
