/*
 * Entry screen offering sign-in or registration. Tapping either button opens LoginActivity or
 * SignupActivity and passes on, unchanged, the "language" extra this screen was started with.
 */
package com.minetro.Login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.minetro.R;
import com.minetro.util.CommonUtill;

public class LandingActivity extends Activity implements View.OnClickListener{

    TextView btnSignIn, btnRegister;
    String languageSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);

        btnSignIn=(TextView)findViewById(R.id.btnSignIn);
        btnRegister=(TextView)findViewById(R.id.btnRegister);

        btnSignIn.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        // Null if the starting intent had no "language" extra; it is forwarded either way.
        languageSelected = getIntent().getStringExtra("language");
        CommonUtill.print("languageSelected====="+languageSelected);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId())
        {
            case R.id.btnSignIn:
                Intent i=new Intent(LandingActivity.this,LoginActivity.class);
                i.putExtra("language", languageSelected);
                // This screen isn't finished, so pressing Back from login or signup returns here.
                startActivity(i);
                break;
            case R.id.btnRegister:
                Intent iR=new Intent(LandingActivity.this,SignupActivity.class);
                iR.putExtra("language", languageSelected);
                startActivity(iR);
                break;
        }


    }
}
