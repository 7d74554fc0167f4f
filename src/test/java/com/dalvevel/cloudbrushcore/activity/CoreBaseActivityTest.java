/*
 * Runs the core BaseActivity under Robolectric and checks two things it routes. The back key is
 * held back while a visible lazy fragment reports loadable children. Permission results reach
 * PermissionHelper only when they carry its request code. PanelFragment provides the fragment side
 * through a public flag, and Recorder turns each PermissionCallback call into a string so that one
 * comparison checks the whole sequence. PermissionHelper is a shared singleton, so setUp drops it
 * before building a fresh activity.
 */
package com.dalvevel.cloudbrushcore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.ui.base.BaseLazyFragment;
import app.util.PermissionHelper;

/** CORE-15: back swallowing and permission-result routing of the core BaseActivity. */
@RunWith(RobolectricTestRunner.class)
public class CoreBaseActivityTest {

    /** A lazy fragment whose open side panel counts as a visible child. */
    public static class PanelFragment extends BaseLazyFragment<Activity> {
        /**
         * The test sets this to decide what canLoadChildren answers.
         */
        public boolean panelOpen;

        @Nullable
        @Override
        public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
            // An empty FrameLayout is enough, because only the fragment's visibility and
            // canLoadChildren matter here.
            return new FrameLayout(inflater.getContext());
        }

        @Override
        public boolean canLoadChildren() {
            // While this returns true, the activity swallows the back key, as the first test
            // shows.
            return panelOpen;
        }
    }

    /**
     * Keeps the calls in order and records both arguments of a denial, so one list comparison
     * checks the sequence and its values.
     */
    static class Recorder implements PermissionHelper.PermissionCallback {
        final List<String> calls = new ArrayList<>();

        public void onGranted() { calls.add("granted"); }

        public void onSettingsOpened() { calls.add("settings"); }

        public void onDenied(boolean continueAsk, int index) { calls.add("denied " + continueAsk + " " + index); }
    }

    private BaseActivity activity;
    private final String[] camera = {Manifest.permission.CAMERA};

    @Before
    public void setUp() {
        // Clearing the singleton keeps state from an earlier test out of this one.
        PermissionHelper.instance = null;
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /**
     * Sends a full press as a down event and an up event, then runs the main looper so any back
     * handling it posted is done before the assertions.
     */
    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backIsSwallowedWhileAVisibleLazyFragmentHasAVisibleChild() {
        PanelFragment f = new PanelFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        // commitNow attaches the fragment synchronously, and the fragment must count as visible
        // for its children to be checked.
        assertTrue(f.isVisibleFlag());

        // With the panel open, the press is swallowed and the activity stays open.
        f.panelOpen = true;
        pressBack();
        assertFalse(activity.isFinishing());

        f.panelOpen = false;
        pressBack();
        // With the panel closed, the same press finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionResultsReachTheHelperCallback() {
        Recorder r = new Recorder();
        PermissionHelper.getInstance().requestPermissions(activity, camera, r);
        // The helper asks the system with request code 728, and later results must carry that code
        // to reach it.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(728, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(728, camera, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_GRANTED}); // not the helper's
        activity.onRequestPermissionsResult(728, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        // The denial arrives with continueAsk false and index 0; the result sent under code 1 adds
        // nothing to the list.
        assertEquals(List.of("denied false 0", "granted"), r.calls);
    }

    @Test
    public void alreadyGrantedPermissionsAnswerAtOnce() {
        // The permission is granted before the request, so the helper answers at once without
        // waiting for a result.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Recorder r = new Recorder();
        PermissionHelper.getInstance().requestPermissions(activity, camera, r);
        assertEquals(List.of("granted"), r.calls);
    }

    @Test
    public void denialWithRationaleOffersTheAppSettings() {
        Recorder r = new Recorder();
        // With the flag set to true, a denial leads to a dialog instead of a call to onDenied, as
        // the final call list shows.
        PermissionHelper.getInstance().requestPermissionsWithRationale(activity, camera, true, r);
        activity.onRequestPermissionsResult(728, camera, new int[]{PackageManager.PERMISSION_DENIED});

        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 去设置
        // Runs the looper so the work started by the click, including closing the dialog, is done.
        shadowOf(Looper.getMainLooper()).idle();

        // The positive button opens this app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(List.of("settings"), r.calls);
        assertFalse(d.isShowing());
    }
}
