/*
 * These tests cover MainActivity's fragment navigation, its finding of and connecting to the band,
 * teardown and the runtime permission flow under Robolectric. Fragments are looked up by tag, and
 * each click is followed by Launcher.idle(). Most tests start from a Launcher. Two build the
 * activity with Robolectric directly, so they control what exists before setup; the permission
 * test answers the activity's requests by hand through grantOpenRequest.
 */
package cn.com.sydator.smartfitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import host.KsFg5Band;
import host.Launcher;
import host.MediaHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Assigned by each test before fragment() or click() is used.
     */
    private MainActivity activity;

    private Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        Launcher.idle();
    }

    /**
     * All GATTs the app opened to the band's address, as recorded by Robolectric's device shadow;
     * static because it needs no activity.
     */
    private static List<BluetoothGatt> bandGatts() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(KsFg5Band.ADDRESS)).getBluetoothGatts();
    }

    @Test
    public void startsOnTheRotatingConnectScreenAndFindsTheBand() {
        activity = new Launcher().activity;
        // At start only the connect screen is visible; home and more are hidden.
        assertFalse(fragment("connectFragment").isHidden());
        assertTrue(fragment("homeFragment").isHidden());
        assertTrue(fragment("moreFragment").isHidden());
        // A non-null animation on the scan image means it is rotating.
        assertNotNull(activity.findViewById(R.id.img_scan).getAnimation());
        // The scan for KS-FG5 found the band and the app opened a connection to it.
        assertEquals(1, bandGatts().size());
    }

    @Test
    public void modeTabsOpenTheirModeAndBackReturnsHome() {
        activity = new Launcher().activity;
        click(R.id.tab_home);
        assertFalse(fragment("homeFragment").isHidden());
        assertTrue(fragment("connectFragment").isHidden());
        assertTrue(activity.findViewById(R.id.tab_home).isSelected());
        // The tabs and tags arrays are parallel: tab i must open the fragment tagged tags[i].
        int[] tabs = {R.id.relativeLayout_relax, R.id.relativeLayout_sports, R.id.relativeLayout_burning,
                R.id.relativeLayout_music, R.id.relativeLayout_custom};
        String[] tags = {"relaxFragment", "sportsFragment", "burningFragment", "musicFragment", "customFragment"};
        for (int i = 0; i < tabs.length; i++) {
            // The mode tabs live in home's view, so each mode's back image must bring home back
            // before the next tab is clicked.
            fragment("homeFragment").getView().findViewById(tabs[i]).performClick();
            Launcher.idle();
            assertFalse(tags[i], fragment(tags[i]).isHidden());
            assertTrue(tags[i], fragment("homeFragment").isHidden());
            fragment(tags[i]).getView().findViewById(R.id.img_back).performClick();
            Launcher.idle();
            assertTrue(tags[i], fragment(tags[i]).isHidden());
            assertFalse(tags[i], fragment("homeFragment").isHidden());
        }
    }

    @Test
    public void moreShowsTheBandNameAndMac() throws Exception {
        Launcher app = new Launcher();
        activity = app.activity;
        app.connect();
        click(R.id.tab_more);
        MoreFragment more = (MoreFragment) fragment("moreFragment");
        assertFalse(more.isHidden());
        // After connecting, More shows the band's advertised name and address.
        assertEquals(KsFg5Band.NAME, more.tv_local_name.getText().toString());
        assertEquals(KsFg5Band.ADDRESS, more.tv_mac.getText().toString());
    }

    @Test
    public void leavingTheAppDisconnects() throws Exception {
        Launcher app = new Launcher();
        app.connect();
        // Drives the activity through pause, stop and destroy; the first GATT to the band must end
        // up closed.
        app.controller.pause().stop().destroy();
        assertTrue(shadowOf(bandGatts().get(0)).isClosed());
    }

    @Test
    public void leavingBeforeTheMusicPermissionIsAnsweredDoesNotCrash() {
        // As on a device, unbinding a connection that was never bound throws.
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
        // Built without a Launcher and torn down right after setup, so no permission request has
        // been answered.
        activity = Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy().get();
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void recreatingKeepsOneFragmentPerModeAndTheShownMode() {
        Launcher app = new Launcher();
        activity = app.activity;
        click(R.id.tab_home);
        fragment("homeFragment").getView().findViewById(R.id.relativeLayout_relax).performClick();
        Launcher.idle();
        // recreate destroys the old instance, so the new activity is taken from the controller.
        activity = app.controller.recreate().get();
        Launcher.idle();
        // connect, home, more and the five modes
        assertEquals(8, activity.getSupportFragmentManager().getFragments().size());
        // The relax mode opened before recreation is still the one shown.
        assertFalse(fragment("relaxFragment").isHidden());
    }

    /** Answers the open permission request as the system does, all granted, and returns its names. */
    private String[] grantOpenRequest() {
        // Robolectric records a runtime permission request as a started activity for result, with
        // the permission names in EXTRA_REQUEST_PERMISSIONS_NAMES.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]);
        // The answer is delivered as that request's activity result, which is how the framework
        // routes permission answers back to the activity.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        Launcher.idle();
        return names;
    }

    @Test
    public void permissionResultsStartTheScanAndTheMusic() {
        Application application = RuntimeEnvironment.getApplication();
        // The band must advertise before the activity is built, so that the scan started after the
        // first grant can find it.
        KsFg5Band.advertise(application);
        MediaHost.install(application);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Launcher.idle();
        MusicFragment music = (MusicFragment) fragment("musicFragment");
        // Before any answer there is no music list, no bound service and no GATT to the band.
        assertNull(music.musicList);
        assertTrue(shadowOf(application).getBoundServiceConnections().isEmpty());
        assertEquals(0, bandGatts().size());

        // The first request is for Bluetooth scanning. Granting it leads to one GATT to the band,
        // while the music list stays empty.
        assertEquals(Manifest.permission.BLUETOOTH_SCAN, grantOpenRequest()[0]);
        assertEquals(1, bandGatts().size());
        assertNull(music.musicList);

        // The second request is for reading storage. Once it is granted, the music fragment shows
        // the first track's title and its service connection is bound.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, grantOpenRequest()[0]);
        TextView title = (TextView) music.getView().findViewById(R.id.Music_title);
        assertEquals(MediaHost.TRACKS[0][0], title.getText().toString());
        assertTrue(shadowOf(application).getBoundServiceConnections().contains(music.musicConn));
    }
}
