/*
 * Hosts the sign-up screen: a pager holding a customer and a driver sign-up fragment, each given
 * the stored language in its arguments, with one custom text view per tab. Tab highlighting
 * follows the selected page, and a page index passed in as "page_no" is applied when the window is
 * attached. The login link opens LoginActivity with the current page index and language. A layout
 * listener hides the already-have-account area when the root view is much taller than the header
 * container, which it treats as the soft keyboard being open. Connectivity changes toggle an
 * offline banner.
 */
package com.minetro.Login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minetro.MyApplication;
import com.minetro.R;
import com.minetro.common.ConnectivityReceiver;
import com.minetro.common.CustomViewPager;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;

import java.util.ArrayList;
import java.util.List;

public class SignupActivity extends FragmentActivity implements View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {

    ImageView btnBackSignUp;
    private TabLayout tabLayout;
    CustomViewPager viewPager;
    TextView txt_loginhere, tab1, tab2;
    LinearLayout check_connection_layout_signUp;
    /**
     * Stored "language" preference, passed to both fragments and to LoginActivity.
     */
    String languageSelected;
    LinearLayout llHead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        txt_loginhere = (TextView) findViewById(R.id.txt_lognhere);
        viewPager.setPagingEnabled(false);
        // Read before setupViewPager, because the fragments' argument bundle is built from this
        // value.
        languageSelected = Utils.getPreferenceValues(SignupActivity.this, "language");
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        btnBackSignUp = (ImageView) findViewById(R.id.btnBackSignUp);
        llHead = (LinearLayout) findViewById(R.id.llHead);
        // Creates one tab per adapter page, so setupViewPager must run first. setupTabText then
        // relies on tabs 0 and 1 existing.
        tabLayout.setupWithViewPager(viewPager);
        btnBackSignUp.setOnClickListener(this);
        llHead.setOnClickListener(this);
        txt_loginhere.setOnClickListener(this);
        languageSelected = Utils.getPreferenceValues(SignupActivity.this, "language");
        CommonUtill.print("languageSelectedSignup=====" + languageSelected);
        setupTabText();
        check_connection_layout_signUp = (LinearLayout) findViewById(R.id.check_connection_layout_signUp);
        checkConnection();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // The selected tab is drawn at full opacity and the other at half, and both stay
            // white. With only two pages, position 0 dims tab2 and position 1 dims tab1.
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    tab1.setTextColor(Color.parseColor("#ffffff"));
                    tab1.setAlpha(1);
                } else {
                    tab1.setTextColor(Color.parseColor("#ffffff"));
                    tab1.setAlpha((float) 0.5);
                }
                if (position == 1) {
                    tab2.setTextColor(Color.parseColor("#ffffff"));
                    tab2.setAlpha(1);
                } else {
                    tab2.setTextColor(Color.parseColor("#ffffff"));
                    tab2.setAlpha((float) 0.5);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        final LinearLayout activityRootView = (LinearLayout) findViewById(R.id.llHead);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Compares the root view's height with llHead's. For example, a 1920 px
                        // root and a 1200 px llHead give 720, which is above 230, so the bottom
                        // area is hidden. The threshold is in raw pixels, not dp, so the same
                        // keyboard can measure differently across screen densities.
                        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        if (heightDiff > 230) { // if more than 230 pixels, its probably a keyboard...
                            findViewById(R.id.llbtnAlreadyHaveAccount).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.llbtnAlreadyHaveAccount).setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        Check_Error(isConnected);
    }

    /**
     * Shows the banner while offline and hides it once connected. Nothing else on this screen is
     * changed.
     */
    private void Check_Error(boolean isConnected) {
        if (isConnected) {
            if (check_connection_layout_signUp.getVisibility() == View.VISIBLE) {
                check_connection_layout_signUp.setVisibility(View.GONE);
            }
        } else {
            check_connection_layout_signUp.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Check_Error(isConnected);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
    }

    /**
     * Replaces each tab's default view with an inflated custom_tab_signup text view. Tab labels
     * come from these views and not from the adapter, whose getPageTitle returns null.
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

    /**
     * Both fragments receive the same Bundle instance holding "language". Page 0 is customer and
     * page 1 is driver, matching the labels set in setupTabText and the index exchanged with
     * LoginActivity through "page_no".
     */
    private void setupViewPager(ViewPager viewPager) {
        SignupActivity.ViewPagerAdapter adapter = new SignupActivity.ViewPagerAdapter(getSupportFragmentManager());
        Customer_signup_fragment customer_signup_fragment = new Customer_signup_fragment();
        Driver_signup_fragment driver_signup_fragment = new Driver_signup_fragment();
        Bundle bundle = new Bundle();
        bundle.putString("language", languageSelected);
        customer_signup_fragment.setArguments(bundle);
        driver_signup_fragment.setArguments(bundle);
        adapter.addFragment(customer_signup_fragment, "Customer");
        adapter.addFragment(driver_signup_fragment, "Driver");
        viewPager.setAdapter(adapter);
    }

    /**
     * Taps on llHead close the keyboard, and back goes through onBackPressed. The login link
     * forwards the current page index and language as extras to LoginActivity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llHead:
                Utils.hideSoftKeyboard(SignupActivity.this);
                break;
            case R.id.btnBackSignUp:
                onBackPressed();
                break;
            case R.id.txt_lognhere:
                Intent il = new Intent(SignupActivity.this, LoginActivity.class);
                CommonUtill.print("pageno====" + viewPager.getCurrentItem());
                il.putExtra("page_no", viewPager.getCurrentItem());
                il.putExtra("language", languageSelected);
                startActivity(il);
                break;
        }
    }

    /**
     * Applies the requested page before calling super. getIntExtra falls back to 0, the customer
     * page. This runs after onCreate, so the pager adapter is already set.
     */
    @Override
    public void onAttachedToWindow() {
        if (getIntent().hasExtra("page_no")) {
            CommonUtill.print("selectec page receive ==" + getIntent().getIntExtra("page_no", 0));
            viewPager.setCurrentItem(getIntent().getIntExtra("page_no", 0));
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Keeps fragments and titles in parallel lists in the order they were added. The page count
     * and getItem read only the fragment list.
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
