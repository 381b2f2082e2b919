/*
 * Shows three language rows; a tap on one stores that row's language code through the inherited
 * setLanguage, opens LandingActivity and closes this screen. All three rows share the onClick
 * below, which picks the code from the view id.
 */
package com.minetro.Language_Change;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.minetro.Login.LandingActivity;
import com.minetro.R;

public class SelectLangugageActivity extends LocalizationActivity implements View.OnClickListener {
    LinearLayout llLanguageChinese;
    LinearLayout llLanguageEng;
    LinearLayout llLanguageKhmer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_langugae);
        this.llLanguageEng = (LinearLayout) findViewById(R.id.llLanguageEng);
        this.llLanguageKhmer = (LinearLayout) findViewById(R.id.llLanguageKhmer);
        this.llLanguageChinese = (LinearLayout) findViewById(R.id.llLanguageChinese);
        this.llLanguageEng.setOnClickListener(this);
        this.llLanguageKhmer.setOnClickListener(this);
        this.llLanguageChinese.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch calls setLanguage before starting LandingActivity, so the code is set before
        // the next screen opens. finish then removes this screen from the back stack, so Back from
        // the landing screen does not return here. Clicks from any other view fall to default and
        // do nothing.
        switch (v.getId()) {
            case R.id.llLanguageChinese:
                setLanguage("ma");
                Intent ii3 = new Intent(this, LandingActivity.class);
                startActivity(ii3);
                finish();
                return;
            case R.id.llLanguageEng:
                setLanguage("en");
                Intent ii = new Intent(this, LandingActivity.class);
                startActivity(ii);
                finish();
                return;
            case R.id.llLanguageKhmer:
                setLanguage("km");
                Intent ii2 = new Intent(this, LandingActivity.class);
                startActivity(ii2);
                finish();
                return;
            default:
                return;
        }
    }
}
