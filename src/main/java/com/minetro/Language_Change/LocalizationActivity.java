package com.minetro.Language_Change;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;

/**
 * Base of the screens that choose or apply the app language: "en", "km" or "ma" (Mandarin). The language is
 * kept in the app's preferences under "language" and, for instances that have no context, in a static field.
 */
public class LocalizationActivity extends AppCompatActivity {

    private static String language = "en";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String saved = Utils.getPreferenceValues(this, "language");
        if (saved.length() > 0) {
            language = saved;
        }
        CommonUtill.changeLangauge(this);
        super.onCreate(savedInstanceState);
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        LocalizationActivity.language = language;
        Utils.savePreferenceValues(this, "language", language);
        CommonUtill.changeLangauge(this);
    }
}
