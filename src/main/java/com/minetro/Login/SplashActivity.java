/*
 * Plays a splash video chosen by screen density and, when playback completes, opens
 * LauncherActivity with a fade transition and closes itself. On create it also adjusts the default
 * locale and stores the current Firebase instance-ID token under "device_token" when one is
 * available.
 */
package com.minetro.Login;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.VideoView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.minetro.Language_Change.LocalizationActivity;
import com.minetro.R;
import com.minetro.others.Utils;
import com.minetro.util.CommonUtill;

import java.util.Locale;

public class SplashActivity extends LocalizationActivity {
    private VideoView mVideoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mVideoView = (VideoView) findViewById(R.id.splashscreen);
        selectvideo();
        ChangeLocale();
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Finishing here keeps the splash screen off the back stack, so back from
                // LauncherActivity does not return to it.
                Intent in = new Intent(SplashActivity.this, LauncherActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                finish();
            }
        });
        // A null token leaves any previously stored value untouched. Otherwise the key is first
        // written as empty and then set to the new token.
        String Token = FirebaseInstanceId.getInstance().getToken();
        if (Token != null) {
            CommonUtill.print("Token==========" + Token);
            Utils.savePreferenceValues(this, "device_token", "");
            Utils.savePreferenceValues(this, "device_token", Token);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Low, medium, high and extra-high densities all play splashldpi3. Every other density falls
     * to the default and plays splashhdpis, for example a 480 dpi screen. Each branch builds an
     * android.resource URI from the package name and raw resource id and starts playback at once.
     */
    public void selectvideo() {
        int density = getResources().getDisplayMetrics().densityDpi;
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                CommonUtill.print("LDPI========" + density);
                String RawAdressldpi = "android.resource://" + getPackageName() + "/" + R.raw.splashldpi3;
                mVideoView.setVideoPath(RawAdressldpi);
                mVideoView.start();
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                CommonUtill.print("MDPI=======" + density);

                String RawAdressmdpi = "android.resource://" + getPackageName() + "/" + R.raw.splashldpi3;
                mVideoView.setVideoPath(RawAdressmdpi);
                mVideoView.start();
                break;
            case DisplayMetrics.DENSITY_HIGH:
                CommonUtill.print("HDPI=======" + density);
                String RawAdressHdpi = "android.resource://" + getPackageName() + "/" + R.raw.splashldpi3;
                mVideoView.setVideoPath(RawAdressHdpi);
                mVideoView.start();
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                CommonUtill.print("XHDPI=======" + density);
                String RawAdressXhdpi = "android.resource://" + getPackageName() + "/" + R.raw.splashldpi3;
                mVideoView.setVideoPath(RawAdressXhdpi);
                mVideoView.start();
                break;
            default:
                CommonUtill.print("DEFAULT CASE==" + density);
                String RawAdressdefault = "android.resource://" + getPackageName() + "/" + R.raw.splashhdpis;
                mVideoView.setVideoPath(RawAdressdefault);
                mVideoView.start();
                break;
        }
    }

    /**
     * When getLanguage returns anything other than "ma", the JVM default locale is set to the
     * locale in the current resource configuration. For "ma" this method changes nothing.
     */
    public void ChangeLocale() {
        if (!getLanguage().equalsIgnoreCase("ma")) {
            Locale locale = getResources().getConfiguration().locale;
            Locale.setDefault(locale);

        }
    }

}
