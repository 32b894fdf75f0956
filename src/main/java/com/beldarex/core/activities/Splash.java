package com.beldarex.core.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.millennialmedia.android.MMSDK;
import com.beldarex.core.R;

import java.util.Random;

/**
 * El inicio de la aplicacion, una imagen de una ciudad con el LogoTipo.
 * - Se elige al azar la imagen de la ciudad de una lista de imagenes.
 */
public class Splash extends Activity {

    /**
     * Splash screen: picks one of six city images at random, waits 1.5 s, then opens TabbedMain.
     */
    private CountDownTimer timer;
    private boolean isBackingUp = false;

    String[] splash = new String[]{
            "splash_city1",
            "splash_city2",
            "splash_city3",
            "splash_city4",
            "splash_city5",
            "splash_city6"
    };

    TextView txtVersion;
    LinearLayout laySplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Random random = new Random();
        // nextInt(length) yields 0 to 5, always a valid index into splash.
        String splashImageName = splash[random.nextInt(splash.length)];

        txtVersion = (TextView) findViewById(R.id.txtVersion);
        laySplash = (LinearLayout) findViewById(R.id.laySplash);

        txtVersion.setText("Version ".concat("2.9"));
        // Names in splash must match drawable resources; getIdentifier returns 0 for an unknown
        // name.
        laySplash.setBackgroundResource(getResources().getIdentifier(splashImageName, "drawable", getPackageName()));
        showSplash();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A destroyed splash (e.g. recreated on rotation) must not open the main screen again.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored so the splash cannot be left before the timer opens the main screen.
        return;
    }

    private void showSplash() {
        // Total 1500 ms with a 1000 ms tick; onTick does nothing, only onFinish matters.
        timer = new CountDownTimer(1500, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // While isBackingUp is true the timer restarts, delaying the main screen by
                // another 1.5 s each round.
                if (isBackingUp) {
                    timer.start();
                } else {
                    gotoMain();
                }
            }
        };

        timer.start();
    }

    private void gotoMain() {

        // Codigo para determinar que App se esta ejecutando
        String mmediaId = getResources().getString(R.string.mmedia_id);
        // MMSDK is initialised only when the mmedia_id resource has a value.
        if (mmediaId != null && !mmediaId.isEmpty()) {
            MMSDK.initialize(this);
        }

        Intent intent = new Intent(Splash.this, TabbedMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Leaves the back stack, so back on the main screen does not return to the splash.
        finish();
    }
}
