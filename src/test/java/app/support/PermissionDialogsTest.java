/*
 * Tests PermissionDialogs.requestCameraPermission on a core BaseActivity. An explanation dialog
 * shows while the system request is pending. The test then calls the activity's
 * onRequestPermissionsResult with request code 728, which closes the dialog and delivers the
 * outcome. A grant answers the callback with true. A denial leaves the callback unanswered and
 * opens a settings dialog carrying the given denial message.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalvevel.cloudbrushcore.activity.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.util.PermissionHelper;

/**
 * CORE-8: the camera request with its explanation dialog (as FullShowWordGalleryActivity's
 * "比一比" starts it), the answer routed back through the core BaseActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionDialogsTest {

    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private BaseActivity activity;
    /**
     * Boxed, so null means the callback has not been called.
     */
    private Boolean answer;

    @Before
    public void setUp() {
        // Resets the helper's static instance so it binds to this test's activity.
        PermissionHelper.instance = null;
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    private Dialog requestCamera() {
        // Only the denial message and the callback are checked here; the three nulls fill the
        // other arguments.
        PermissionDialogs.requestCameraPermission(activity, null, null, null, "相机被拒绝", granted -> answer = granted);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the latest dialog overall, which is an earlier one if this request showed none.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void explanationShowsWhileAskingAndGrantAnswersTrue() {
        Dialog explanation = requestCamera();
        assertTrue(explanation.isShowing());
        // The system permission request goes out while the explanation is showing.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Grants in the shadow first so that later checks see the permission as held, then
        // delivers the result with request code 728.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(728, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(explanation.isShowing());
        assertEquals(Boolean.TRUE, answer);

        // Once held, the next request answers at once without an explanation.
        answer = null;
        // Getting the same dialog object back means this request showed no new dialog.
        assertTrue(requestCamera() == explanation);
        assertEquals(Boolean.TRUE, answer);
    }

    @Test
    public void denialClosesTheExplanationAndOffersSettingsWithoutAnswering() {
        Dialog explanation = requestCamera();
        // A denial, with nothing granted in the shadow.
        activity.onRequestPermissionsResult(728, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(explanation.isShowing());
        assertNull(answer);
        Dialog settings = ShadowDialog.getLatestDialog();
        // A different dialog is now the latest one: the settings prompt.
        assertNotSame(explanation, settings);
        assertTrue(settings.isShowing());
        assertEquals("相机被拒绝", ((TextView) settings.findViewById(android.R.id.message)).getText().toString());
        assertEquals("去设置", ((AlertDialog) settings).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}
