package com.minetro.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.minetro.util.CommonUtill;

/**
 * Base activity that applies the app language on creation
 */
public class BaseActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call super.onCreate before inflating their views so the language setting
        // applies to them.
        CommonUtill.changeLangauge(BaseActivity.this);
    }
}
