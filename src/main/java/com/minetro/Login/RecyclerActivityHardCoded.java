/*
 * Shows a pick list of either three fixed language names or two localized gender labels in a
 * vertical RecyclerView, chosen by the "list_name" intent extra. Each label is paired with a
 * one-based string id built from its position, and both lists are handed to RecyclerAdapter, which
 * handles a row tap and returns the choice to the calling screen. The back image closes the screen
 * without setting a result.
 */
package com.minetro.Login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minetro.R;

import java.util.ArrayList;

public class RecyclerActivityHardCoded extends AppCompatActivity implements View.OnClickListener {

    public RecyclerView recyclerView1;

    /**
     * Display labels; entry i of each list is paired with entry i of the matching id list below.
     */
    ArrayList<String> LanguageList = new ArrayList<String>();
    ArrayList<String> GenderList = new ArrayList<String>();

    /**
     * Ids parallel to the label lists, filled in onCreate after the labels so the sizes match.
     */
    ArrayList<String> IdlistLanguage = new ArrayList<String>();
    ArrayList<String> IdlistGender = new ArrayList<String>();

    public RecyclerView.Adapter adapter;
    public RecyclerView.LayoutManager layoutManager1;
    String listName;
    TextView tv_titleHc;
    ImageView btnBackSignUpList_HardCoded;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_activity_hard_coded);

        tv_titleHc=(TextView)findViewById(R.id.tv_titleHc);
        btnBackSignUpList_HardCoded=(ImageView)findViewById(R.id.btnBackSignUpList_HardCoded);

        btnBackSignUpList_HardCoded.setOnClickListener(this);
        // Decides which of the two lists is shown; the title and adapter are set only for
        // "language" or "gender".
        listName = getIntent().getStringExtra("list_name");

        LanguageList.add("English");
        LanguageList.add("Khmer");
        LanguageList.add("Chinese/Mandarian");

        // Gender labels come from string resources, so they follow the device language, while the
        // language names stay fixed.
        GenderList.add(getResources().getString(R.string.male));
        GenderList.add(getResources().getString(R.string.female));


        // Counting from 1 makes the ids one-based: three languages give "1", "2", "3", so the row
        // at position p gets id p+1.
        for(int i=1;i<=LanguageList.size();i++){
         IdlistLanguage.add(String.valueOf(i));
        }

        for(int i=1;i<=GenderList.size();i++){
            IdlistGender.add(String.valueOf(i));
        }


        // Any other value leaves the title unchanged and no adapter attached, so the list stays
        // empty.
        if (listName.equals("language")){
            tv_titleHc.setText(getResources().getString(R.string.select_language_recycleview));
            recyclerView1 = (RecyclerView) findViewById(R.id.recyclerview);
            adapter = new RecyclerAdapter(this, LanguageList,IdlistLanguage);
            layoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView1.setLayoutManager(layoutManager1);
            recyclerView1.setAdapter(adapter);
            // Fixed size is allowed because the lists never change after this point.
            recyclerView1.setHasFixedSize(true);
        }
        else if(listName.equals("gender")){
            tv_titleHc.setText(getResources().getString(R.string.select_gender_recycleview));
            recyclerView1 = (RecyclerView) findViewById(R.id.recyclerview);
            adapter = new RecyclerAdapter(this, GenderList,IdlistGender);
            layoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView1.setLayoutManager(layoutManager1);
            recyclerView1.setAdapter(adapter);
            recyclerView1.setHasFixedSize(true);

        }
    }

    @Override
    public void onClick(View v) {
        // Only the back image is registered with this listener.
        switch (v.getId()){
            case R.id.btnBackSignUpList_HardCoded:
                finish();
                break;
        }
    }
}
