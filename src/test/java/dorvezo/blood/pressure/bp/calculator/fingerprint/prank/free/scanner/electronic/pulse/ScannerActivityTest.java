/*
 * Exercises ScannerActivity under Robolectric: its layout and fonts, a scan's timed progress and
 * results, interruption by lifting the finger, the sound and vibration toggles kept in default
 * shared preferences, the share chooser and interstitial showings. Every test opens the activity
 * through open(), which sets it up and idles the main looper so posted work such as the
 * interstitial load has already run. Tests then dispatch touch events to scannerLayout and advance
 * the looper either fully with idle() or one task at a time with runUntilSys, to catch states
 * partway through a scan. Sounds are captured by the MediaPlayer info provider into played, and
 * interstitials are counted from the log lines that show() writes under the tag
 * PublisherInterstitialAd.
 */
package dorvezo.blood.pressure.bp.calculator.fingerprint.prank.free.scanner.electronic.pulse;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {
    /**
     * Holds every data source the MediaPlayer shadow asked about, in order. JUnit builds a fresh
     * instance for each test method, so the list starts empty per test and is shared by any
     * activities reopened within it.
     */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void recordSounds() {
        // The host's part: Robolectric's MediaPlayer needs media info for each sound it creates.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            // Order matters because fullScanShowsOneColumnOfReadings compares the whole sequence,
            // not just its contents.
            played.add(dataSource);
            return new ShadowMediaPlayer.MediaInfo();
        });
    }

    @Test
    public void opensWithFontIconsAndAds() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ScannerActivity activity = open(launch);

        // A positive height shows setup() carried the activity through layout, not just creation.
        assertTrue(activity.findViewById(R.id.scannerLayout).getHeight() > 0);
        TextView tvSys = activity.findViewById(R.id.tvSys);
        // The font shadow records the asset path the typeface was built from, and the assertSame
        // checks below require the other two readouts to reuse that very Typeface object.
        assertTrue(shadowOf(tvSys.getTypeface()).getFontDescription().getFamilyName().endsWith("digital-7.ttf"));
        assertSame(tvSys.getTypeface(), ((TextView) activity.findViewById(R.id.tvDiaSys)).getTypeface());
        assertSame(tvSys.getTypeface(), ((TextView) activity.findViewById(R.id.tvHb)).getTypeface());
        assertIcon(R.drawable.sound, activity, R.id.ivSound);
        assertIcon(R.drawable.viration, activity, R.id.ivVibrate);
        assertTrue(((LinearLayout) activity.findViewById(R.id.adLayout)).getChildAt(0) instanceof AdView);
        // The interstitial's loadAd posts its load to the main looper, and open() idles it, so
        // exactly one show is logged by the time the activity is open.
        assertEquals(1, interstitialsShown());
        // The first logged show names its ad unit at the end of the message; the test checks only
        // that suffix.
        assertTrue(ShadowLog.getLogsForTag("PublisherInterstitialAd").get(0).msg.endsWith("/1111111111"));
    }

    @Test
    public void fullScanShowsOneColumnOfReadings() {
        ScannerActivity activity = open();
        TextView tvSys = activity.findViewById(R.id.tvSys);
        AnimationDrawable heartBeat = (AnimationDrawable) activity.findViewById(R.id.ivBeat).getBackground();

        // press() does not idle the looper, so the state right after touch-down is still visible
        // here.
        press(activity);
        assertEquals(activity.getString(R.string.tobegin), message(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivScanner).getVisibility());
        assertTrue(heartBeat.isRunning());
        // Stepping one task at a time stops the scan just after its first counter step, while the
        // print image and first sound are showing.
        runUntilSys(activity, "001");
        assertEquals("001", tvSys.getText().toString());
        assertEquals(activity.getString(R.string.remainstill), message(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivPrint).getVisibility());
        // Only the start sound has played at this point; ticks come later in the scan.
        assertEquals(Collections.singletonList(sound(R.raw.init)), played);
        // In Android's vibration patterns the first value is a delay and the rest alternate on and
        // off, so this is wait 10 ms, buzz 500, pause 100, buzz 500.
        assertArrayEquals(new long[] {10, 500, 100, 500}, vibrator(activity).getPattern());
        runUntilSys(activity, "002");
        assertEquals("002", tvSys.getText().toString());

        // Draining the looper runs the rest of the scan: in all one init sound, ten ticks and one
        // completion sound, twelve entries.
        shadowOf(getMainLooper()).idle();
        List<DataSource> expected = new ArrayList<>();
        expected.add(sound(R.raw.init));
        expected.addAll(Collections.nCopies(10, sound(R.raw.tick)));
        expected.add(sound(R.raw.complete));
        assertEquals(expected, played);
        // The assembled reading is passed as the failure message so a mismatch shows the actual
        // triple; it must be one of these eleven fixed systolic/diastolic/pulse sets.
        String reading = tvSys.getText() + "/" + text(activity, R.id.tvDiaSys) + "/" + text(activity, R.id.tvHb);
        assertTrue(reading, Arrays.asList("124/75/74", "130/80/73", "120/83/76", "135/87/72", "118/78/82",
                "140/90/86", "136/85/70", "130/90/79", "105/70/71", "112/76/85", "115/82/75").contains(reading));
        assertEquals(activity.getString(R.string.hereresults), message(activity));
        assertFalse(heartBeat.isRunning());
        assertEquals(View.GONE, activity.findViewById(R.id.ivScanner).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ivPrint).getVisibility());
    }

    @Test
    public void liftingTheFingerInterruptsTheScanAndANewPressStartsAgain() {
        ScannerActivity activity = open();
        press(activity);
        runUntilSys(activity, "002");
        // Lifting at "002" ends the scan partway, before any completion sound.
        lift(activity);

        assertEquals(activity.getString(R.string.scaninterrupt), message(activity));
        assertEquals(sound(R.raw.error), played.get(played.size() - 1));
        assertFalse(played.contains(sound(R.raw.complete)));
        assertFalse(((AnimationDrawable) activity.findViewById(R.id.ivBeat).getBackground()).isRunning());

        // A fresh press after an interruption starts over from the opening message and runs to
        // results.
        press(activity);
        assertEquals(activity.getString(R.string.tobegin), message(activity));
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.hereresults), message(activity));
    }

    @Test
    public void mistakenTouchesChangeNothing() {
        ScannerActivity activity = open();
        // A lift with no scan running leaves the initial "00", an empty message and no sounds.
        lift(activity);
        assertEquals("", message(activity));
        assertEquals("00", text(activity, R.id.tvSys));
        assertTrue(played.isEmpty());

        press(activity);
        runUntilSys(activity, "002");
        // A second press during a scan does not restart it: the counter keeps going to "003" and
        // the init sound appears once.
        press(activity);
        runUntilSys(activity, "003");
        assertEquals("003", text(activity, R.id.tvSys));
        shadowOf(getMainLooper()).idle();
        assertEquals(1, Collections.frequency(played, sound(R.raw.init)));
        assertEquals(activity.getString(R.string.hereresults), message(activity));
    }

    @Test
    public void soundToggleSilencesScansAndIsKept() {
        ScannerActivity activity = open();
        activity.findViewById(R.id.ivSound).performClick();
        assertIcon(R.drawable.mute, activity, R.id.ivSound);
        // The default of true means this only passes if the toggle actually wrote false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("sound", true));
        scan(activity);
        assertTrue(played.isEmpty());

        // The reopened activity reads the stored preference; played still holds nothing from the
        // muted scan, so any entry after unmuting comes from the second scan.
        ScannerActivity reopened = open();
        assertIcon(R.drawable.mute, reopened, R.id.ivSound);
        reopened.findViewById(R.id.ivSound).performClick();
        assertIcon(R.drawable.sound, reopened, R.id.ivSound);
        scan(reopened);
        assertFalse(played.isEmpty());
    }

    @Test
    public void vibrationToggleStopsVibratingAndIsKept() {
        ScannerActivity activity = open();
        activity.findViewById(R.id.ivVibrate).performClick();
        assertIcon(R.drawable.viration_off, activity, R.id.ivVibrate);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("vibrate", true));
        scan(activity);
        // A null pattern means nothing vibrated with a pattern during the silenced scan.
        assertNull(vibrator(activity).getPattern());

        ScannerActivity reopened = open();
        assertIcon(R.drawable.viration_off, reopened, R.id.ivVibrate);
        reopened.findViewById(R.id.ivVibrate).performClick();
        assertIcon(R.drawable.viration, reopened, R.id.ivVibrate);
        scan(reopened);
        assertArrayEquals(new long[] {10, 500, 100, 500}, vibrator(reopened).getPattern());
    }

    @Test
    public void shareButtonOpensChooserWithStoreLink() {
        ScannerActivity activity = open();
        // The share button is taken to be the last Button among the sound icon's siblings; if none
        // exists share stays null and getText() fails the test.
        ViewGroup row = (ViewGroup) activity.findViewById(R.id.ivSound).getParent();
        Button share = null;
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof Button) {
                share = (Button) row.getChildAt(i);
            }
        }
        assertEquals("Share", share.getText().toString());
        share.performClick();

        // Clicking share starts a chooser whose EXTRA_INTENT carries the ACTION_SEND intent
        // checked below.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share link!", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The link is the store page built from the running package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void everyFingerLiftShowsANewInterstitial() {
        ScannerActivity activity = open();
        press(activity);
        lift(activity);
        // One show comes from opening; the lift adds a second.
        assertEquals(2, interstitialsShown());
        // A lift with no scan in progress still adds a show, so each lift counts regardless of
        // scan state.
        lift(activity);
        assertEquals(3, interstitialsShown());
    }

    private ScannerActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), ScannerActivity.class));
    }

    private ScannerActivity open(Intent intent) {
        // setup() drives the activity through create, start, resume and making it visible before
        // the looper is idled.
        ScannerActivity activity = Robolectric.buildActivity(ScannerActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private void press(ScannerActivity activity) {
        touch(activity, MotionEvent.ACTION_DOWN);
    }

    private void lift(ScannerActivity activity) {
        touch(activity, MotionEvent.ACTION_UP);
        // Idling after the lift lets the work it posts finish, unlike press(), which leaves the
        // scan paused at its start.
        shadowOf(getMainLooper()).idle();
    }

    private void touch(ScannerActivity activity, int action) {
        // A single event at (10, 10) with zero down and event times is enough for the layout's
        // touch handling, which looks only at the action.
        activity.findViewById(R.id.scannerLayout).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    private void scan(ScannerActivity activity) {
        press(activity);
        shadowOf(getMainLooper()).idle();
        // Scans end on the results message, so this also checks the scan was not cut short.
        assertEquals(activity.getString(R.string.hereresults), message(activity));
    }

    /** Runs the looper a task at a time, which keeps the scan going, until tvSys shows the value. */
    private static void runUntilSys(ScannerActivity activity, String value) {
        // The limit of 50 tasks ends the loop if the value never appears, leaving the caller's
        // assertion to fail instead of hanging.
        for (int task = 0; task < 50 && !value.equals(text(activity, R.id.tvSys)); task++) {
            shadowOf(getMainLooper()).runOneTask();
        }
    }

    private static String message(ScannerActivity activity) {
        return text(activity, R.id.tvMessage);
    }

    private static String text(ScannerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertIcon(int drawable, ScannerActivity activity, int id) {
        // Compares the resource the icon's drawable was created from, which changes when a toggle
        // swaps the icon.
        assertEquals(drawable, shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId());
    }

    private static org.robolectric.shadows.ShadowVibrator vibrator(ScannerActivity activity) {
        return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
    }

    private static DataSource sound(int raw) {
        // DataSource equality is by this string, so recorded sounds match only when the activity
        // used the same android.resource URI form with the raw resource id.
        return DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + raw);
    }

    private static int interstitialsShown() {
        // Each show() writes one line under this tag, so the line count is the number of
        // interstitials shown.
        return ShadowLog.getLogsForTag("PublisherInterstitialAd").size();
    }
}
