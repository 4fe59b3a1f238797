/*
 * Runs a fake fingerprint scan for a blood pressure readout: holding a finger on the scan area
 * starts a sweeping scanner bar, a heartbeat frame animation, a counter ticking on the main
 * handler, and optional vibration and sounds. Lifting the finger cancels the sweep, and an
 * unfinished sweep is reported as an interrupted scan. A sweep that runs to the end shows
 * systolic, diastolic and pulse values picked at random from fixed tables, not measured. Three
 * flags shared by the touch listener, the animation listener and the ticker decide whether a new
 * scan may start and whether the ticker keeps going. Sound and vibration are on/off switches
 * stored in default shared preferences, and banner and interstitial ads are loaded around the
 * scan.
 */
package dorvezo.blood.pressure.bp.calculator.fingerprint.prank.free.scanner.electronic.pulse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.Random;

@SuppressWarnings("ResourceType")
public class ScannerActivity extends Activity {
    /**
     * True only while a finger is down on the scan area; the ticker stops at its next tick once
     * this goes false.
     */
    private boolean isScanning;
    /**
     * Set on touch-down and cleared only when the sweep animation ends, whether it finished or was
     * cancelled, so a second touch cannot start a scan on top of a running one.
     */
    private boolean isProcRun;
    private boolean isAnalRun;
    private ImageView ivHeartBeat;
    private ImageView ivScanner;
    private FrameLayout scannerLayout;

    /**
     * Number of ticks in the current scan, shown in the systolic field as a three-digit running
     * number until the result replaces it.
     */
    private int sysCounter;
    private Handler handler;
    private Runnable timerTask;
    /**
     * Tick interval in milliseconds; at 40 ms the counter rises by about 25 per second, so after
     * two seconds it reads "050".
     */
    private long period = 40;
    private ImageView ivPrint;
    private AnimationDrawable animationDrawable;
    private TextView tvMessage;
    private TranslateAnimation anim;
    private ImageView ivSound;
    private ImageView ivVibrate;
    private SharedPreferences prefs;
    private TextView tvHb;
    private TextView tvDiaSys;
    private TextView tvSys;
    /**
     * These three tables are read at one shared random index, so they must keep equal lengths (11
     * now) and each column forms one displayed reading.
     */
    private int[] sys = {124, 130, 120, 135, 118, 140, 136, 130, 105, 112, 115};
    private int[] dia = {75, 80, 83, 87, 78, 90, 85, 90, 70, 76, 82};
    private int[] hb = {74, 73, 76, 72, 82, 86, 70, 79, 71, 85, 75};
    private AdView adView;
    private PublisherInterstitialAd interstitialAd;

    /**
     * Adds a banner ad view to the adLayout container and starts loading it; the view is destroyed
     * in onDestroy.
     */
    public void InitAdmobBanner() {
        LinearLayout layout = findViewById(R.id.adLayout);
        adView = new AdView(ScannerActivity.this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        layout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public void InitAdmobInterstitial() {
        interstitialAd = new PublisherInterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // Shows the interstitial as soon as it finishes loading. It is rebuilt on every finger
        // lift, so each scan attempt may show one; the listener keeps its own ad, not the field.
        final PublisherInterstitialAd ad = interstitialAd;
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                if(ad.isLoaded()){
                    ad.show();
                }
            }
        });
    }

    /**
     * Must run after setContentView, because every view here is looked up by id. The touch
     * listener uses tvMessage, handler and timerTask, which are assigned further down; this works
     * because touches arrive only after onCreate returns.
     */
    private void init() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        scannerLayout = findViewById(R.id.scannerLayout);
        ivScanner = findViewById(R.id.ivScanner);
        ivPrint = findViewById(R.id.ivPrint);

        InitAdmobBanner();
        InitAdmobInterstitial();


        scannerLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Ignores touch-down while a sweep is still running, so lifting and
                        // touching again mid-sweep does not restart it.
                        if (!isProcRun && !isAnalRun) {
                            isScanning = true;
                            ivScanner.setVisibility(View.VISIBLE);
                            scannerAnimation(ivScanner);
                            startHeartBeat();
                            sysCounter = 0;
                            isProcRun = true;
                            tvMessage.setText(getString(R.string.tobegin));
                            // A tick still pending from a scan lifted within the last period is
                            // dropped so only one tick chain runs.
                            handler.removeCallbacks(timerTask);
                            handler.postDelayed(timerTask, period);
                            // Clears the previous diastolic and pulse results; the systolic field
                            // is overwritten by the ticker.
                            tvDiaSys.setText("00");
                            tvHb.setText("00");
                        }
                        break;
                    // Cancelling the sweep makes its onAnimationEnd run with count below 10, which
                    // plays the error sound and shows the interrupted message.
                    case MotionEvent.ACTION_UP:
                        InitAdmobInterstitial();
                        isScanning = false;
                        // anim is null until the first sweep has been built.
                        if (anim != null) {
                            ivScanner.clearAnimation();
                            anim.cancel();
                        }
                        stopHeartBeat();
                        break;
                }
                return true;
            }
        });

        tvMessage = findViewById(R.id.tvMessage);
        ivHeartBeat = findViewById(R.id.ivBeat);

        ivHeartBeat.setBackgroundResource(R.anim.animation);
        animationDrawable = (AnimationDrawable) ivHeartBeat.getBackground();
        Typeface digitalFont = Typeface
                .createFromAsset(getAssets(), "digital-7.ttf");

        tvSys = findViewById(R.id.tvSys);
        tvSys.setTypeface(digitalFont);
        tvDiaSys = findViewById(R.id.tvDiaSys);
        tvDiaSys.setTypeface(digitalFont);
        tvHb = findViewById(R.id.tvHb);
        tvHb.setTypeface(digitalFont);

        // Created on the UI thread, so ticks run on the main looper and may touch views directly.
        handler = new Handler();
        timerTask = new Runnable() {
            @Override
            public void run() {
                handleEvent();
            }
        };

        ivSound = findViewById(R.id.ivSound);
        ivVibrate = findViewById(R.id.ivVibrate);
        ivSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the stored flag, with true as the default when unset, and swaps
                // the icon to match; commit writes synchronously, so playSound and the vibration
                // checks see the change at once.
                if (prefs.getBoolean("sound", true)) {
                    ivSound.setImageResource(R.drawable.mute);
                    prefs.edit().putBoolean("sound", false).commit();
                } else {
                    ivSound.setImageResource(R.drawable.sound);
                    prefs.edit().putBoolean("sound", true).commit();

                }

            }
        });

        ivVibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("vibrate", true)) {
                    ivVibrate.setImageResource(R.drawable.viration_off);
                    prefs.edit().putBoolean("vibrate", false).commit();
                } else {
                    ivVibrate.setImageResource(R.drawable.viration);
                    prefs.edit().putBoolean("vibrate", true).commit();
                }

            }
        });

        // Sets the icons to match the stored switches on start, because the layout's own images
        // may not reflect them.
        if (prefs.getBoolean("sound", true)) {
            ivSound.setImageResource(R.drawable.sound);
        } else {
            ivSound.setImageResource(R.drawable.mute);
        }

        if (prefs.getBoolean("vibrate", true)) {
            ivVibrate.setImageResource(R.drawable.viration);
        } else {
            ivVibrate.setImageResource(R.drawable.viration_off);
        }
    }

    /**
     * The sweep plays once and then repeats 10 times in reverse, so 11 passes of 800 ms take 8.8 s
     * with the finger held down.
     */
    private void scannerAnimation(final ImageView imageView) {
        final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Moves from 90 px below the start down-to-up to half the layout height minus 30 above it;
        // for a 600 px layout that is +90 to -270. The height is read at touch time, after layout.
        anim = new TranslateAnimation(0, 0, 90,
                -(scannerLayout.getHeight() / 2) + 30);
        anim.setDuration(800);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(10);
        // Waits 10 ms, vibrates 500 ms, pauses 100 ms and vibrates 500 ms again; the -1 in vibrate
        // plays it once without repeating.
        final long pattern[] = {10, 500, 100, 500};
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (prefs.getBoolean("vibrate", true)) {
                    vibrator.vibrate(pattern, -1);
                }
                tvMessage.setText(getString(R.string.remainstill));
                playSound(R.raw.init);
                ivPrint.setVisibility(View.VISIBLE);
                // count counts repeats, so it reaches 10 only when every repeat has played before
                // the sweep ends.
                count = 0;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (prefs.getBoolean("vibrate", true)) {
                    vibrator.vibrate(pattern, -1);
                }
                count++;
                playSound(R.raw.tick);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.setVisibility(View.GONE);
                ivPrint.setVisibility(View.GONE);
                // onAnimationEnd also runs when the sweep is cancelled on finger lift, so this
                // branch tells an early stop from a complete one.
                if (count < 10) {
                    playSound(R.raw.error);
                    isProcRun = false;
                    tvMessage.setText(getString(R.string.scaninterrupt));
                } else {
                    // One index for all three tables keeps systolic, diastolic and pulse from the
                    // same column; the results are shown zero-padded to at least two digits.
                    int index = new Random().nextInt(sys.length);
                    tvSys.setText(String.format("%02d", sys[index]));
                    tvDiaSys.setText(String.format("%02d", dia[index]));
                    tvHb.setText(String.format("%02d", hb[index]));
                    tvMessage.setText(getString(R.string.hereresults));
                    stopHeartBeat();
                    playSound(R.raw.complete);
                    // Clearing this also makes the next pending tick reset the counter and stop
                    // without overwriting the result in tvSys.
                    isProcRun = false;
                }
            }
        });
        imageView.startAnimation(anim);
    }

    int count;

    /**
     * Stopping first makes start replay the frame animation from its first frame, even if it was
     * already running.
     */
    private void startHeartBeat() {
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        animationDrawable.start();
    }

    private void stopHeartBeat() {
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
    }

    /**
     * These static setters let code holding an instance write the scan state fields directly.
     */
    static void setScanning(ScannerActivity instance, boolean scanning) {
        instance.isScanning = scanning;
    }

    static void setSysCounter(ScannerActivity instance, int counter) {
        instance.sysCounter = counter;
    }

    static void setProcRun(ScannerActivity instance, boolean procRun) {
        instance.isProcRun = procRun;
    }

    /**
     * Each tick re-posts itself only while both flags hold, so the chain ends by itself after
     * finger lift or the end of the sweep.
     */
    private void handleEvent() {
        if (isScanning && isProcRun) {
            sysCounter++;
            tvSys.setText(String.format("%03d", sysCounter));
            handler.postDelayed(timerTask, period);
        } else {
            sysCounter = 0;
            handler.removeCallbacks(timerTask);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner_layout);
        init();
    }

    @Override
    protected void onDestroy() {
        // Releases the banner ad view before the activity goes away.
        adView.destroy();
        super.onDestroy();
    }

    /**
     * Builds a new player on each call, so overlapping sounds can play together; each player
     * releases itself when its playback completes.
     */
    public void playSound(int song) {

        if (prefs.getBoolean("sound", true)) {
            MediaPlayer mp = MediaPlayer.create(getBaseContext(), song);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.release();
                }
            });
            mp.setLooping(false);
            mp.setVolume(1, 1);
            mp.start();
        }
    }

    /**
     * Takes a View so that it can serve as an onClick handler; it offers a chooser for sharing
     * plain text holding the app name and the store page address built from this package name.
     */
    public void shareTextUrl(View view) {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        share.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id="
                        + getPackageName());

        startActivity(Intent.createChooser(share, "Share link!"));

    }


}
