/*
 * Shows a login screen with two paged tabs, one per role (a customer login page and a driver login
 * page), with swiping turned off so pages change only through the tabs. onCreate builds the pager
 * first, then binds the tabs to it, then swaps in custom tab labels, because the labels need the
 * tabs that the adapter creates. A page-change listener restyles both tabs and the header text,
 * and a layout listener hides the sign-up area while the keyboard takes up screen height. A
 * connectivity banner is set once in onCreate, and afterwards through the listener that onResume
 * registers.
 */
package com.minetro.Login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minetro.Language_Change.LocalizationActivity;
import com.minetro.MyApplication;
import com.minetro.R;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.common.CustomViewPager;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LoginActivity extends LocalizationActivity implements View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {

    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    LinearLayout llparent;
    TextView txt_want_ride, txt_createaccount;
    TextView tab2, tab1;
    String languageSelected;
    LinearLayout check_connection_layout_LoginActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        viewPager = findViewById(R.id.viewpager);
        // Swiping is turned off, so only tab taps or setCurrentItem can change the page.
        viewPager.setPagingEnabled(false);
        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.tabs);
        llparent = findViewById(R.id.linear_parent);
        txt_createaccount = findViewById(R.id.txt_createaccount);
        txt_want_ride = findViewById(R.id.txt_want_ride);
        llparent.setOnClickListener(this);
        txt_createaccount.setOnClickListener(this);
        // setupWithViewPager creates one tab per adapter page, so it must run after setupViewPager
        // and before setupTabText, which looks tabs up by index.
        tabLayout.setupWithViewPager(viewPager);
        languageSelected = getIntent().getStringExtra("language");
        CommonUtill.print("languageSelectedLogin=====" + languageSelected);
        setupTabText();
        ChangeLocale();
        // Styles the selected tab fully opaque and the other at half opacity, and swaps the header
        // line: page 0 shows want_a_ride and page 1 shows want_to_provide.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    tab1.setTextColor(Color.parseColor("#ffffff"));
                    txt_want_ride.setText(getResources().getString(R.string.want_a_ride));
                    tab1.setAlpha((float) 1);
                } else {
                    tab1.setTextColor(Color.parseColor("#ffffff"));
                    tab1.setAlpha((float) 0.5);
                    txt_want_ride.setText(getResources().getString(R.string.want_to_provide));
                }
                if (position == 1) {
                    tab2.setTextColor(Color.parseColor("#ffffff"));
                    tab2.setAlpha((float) 1);
                } else {
                    tab2.setTextColor(Color.parseColor("#ffffff"));
                    tab2.setAlpha((float) 0.5);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Hide the "create account" area while the soft keyboard is open
        final LinearLayout activityRootView =  findViewById(R.id.linear_parent);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Compares the window's root height with the parent layout's height. For
                    // example, a 1920-pixel root and a 1100-pixel layout give 820, which is above
                    // 230, so the sign-up area is hidden. When the keyboard closes the gap falls
                    // back under 230 and the area shows again.
                    int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                    if (heightDiff > 230) {
                        findViewById(R.id.linear_createaccount).setVisibility(View.GONE);
                    }else {
                        findViewById(R.id.linear_createaccount).setVisibility(View.VISIBLE);
                    }
                }
            });


        check_connection_layout_LoginActivity = (LinearLayout) findViewById(R.id.check_connection_layout_LoginActivity);
        // Sets the banner's first state; later changes arrive through onNetworkConnectionChanged
        // once onResume has registered this activity.
        checkConnection();

    }

    /**
     * Saves the new language through the parent class, then finishes and restarts with the same
     * intent so that every view is inflated again.
     */
    public void changeLanguage(String lang) {
        setLanguage(lang);
        Intent intent = getIntent();
        finish();
        startActivity(intent);

    }

    /**
     * Unless the stored language is "ma" (ignoring case), copies the locale of the current
     * resource configuration into the JVM default locale.
     */
    public void ChangeLocale() {
        if (!getLanguage().equalsIgnoreCase("ma")) {
            Locale locale = getResources().getConfiguration().locale;
            Locale.setDefault(locale);
        }
    }

    private void checkConnection()
    {
        boolean isConnected = ConnectivityReceiver.isConnected();
        Check_Error(isConnected);
    }

    /**
     * A connection hides the banner if it is showing. No connection always makes it visible.
     */
    private void Check_Error(boolean isConnected) {
        if (isConnected) {
            if (check_connection_layout_LoginActivity.getVisibility() == View.VISIBLE) {
                check_connection_layout_LoginActivity.setVisibility(View.GONE);
            }
        } else {
            check_connection_layout_LoginActivity.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Check_Error(isConnected);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registers again on every resume so that connectivity changes reach this screen while it
        // is in front.
        MyApplication.getInstance().setConnectivityListener(this);
    }
    /**
     * Needs at least two tabs to exist already; getTabAt returns null for a missing index. Only
     * tab1 gets an explicit white colour here. Opacity is applied later by the page listener.
     */
    private void setupTabText() {

        tab1 = (TextView) LayoutInflater.from(getBaseContext()).inflate(R.layout.custom_tab_signup, null);
        tab1.setText(getResources().getString(R.string.customer));
        tab1.setTextColor(Color.parseColor("#ffffff"));
        tabLayout.getTabAt(0).setCustomView(tab1);

        tab2 = (TextView) LayoutInflater.from(getBaseContext()).inflate(R.layout.custom_tab_signup, null);
        tab2.setText(getResources().getString(R.string.driver));
        tabLayout.getTabAt(1).setCustomView(tab2);

    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new Customer_login_fragment(), "Customer");
        adapter.addFragment(new Driver_login_fragment(), "Driver");

        viewPager.setAdapter(adapter);
    }

    /**
     * A tap on the parent layout closes the keyboard. The create-account link opens SignupActivity
     * and passes the current page index and the language extra along.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_parent:
                Utils.hideSoftKeyboard(this);
                break;
            case R.id.txt_createaccount:
                Intent i1 = new Intent(LoginActivity.this,SignupActivity.class);
                CommonUtill.print("pageno===="+viewPager.getCurrentItem());
                i1.putExtra("page_no",viewPager.getCurrentItem());
                i1.putExtra("language", languageSelected);
                startActivity(i1);
                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Opens the page given in the "page_no" extra, defaulting to 0. A move to page 1 fires the
        // page listener, so the tab styling follows.
        if (getIntent().hasExtra("page_no")) {
            CommonUtill.print("selectec page receive =="+getIntent().getIntExtra("page_no",0));
            viewPager.setCurrentItem(getIntent().getIntExtra("page_no",0));
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();

    }

    /**
     * Holds the fragments and titles in two parallel lists filled by addFragment. The titles are
     * never shown, because getPageTitle returns null and the tabs use the custom views from
     * setupTabText.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }

}
