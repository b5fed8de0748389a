/*
 * Drives the SDK's permission requests under Robolectric. Creating MitController asks for phone
 * state, and choosing a reader asks for audio then location (Walker) or for location alone (other
 * readers), each through a PermissionActivity started with an actionPermission extra. The helpers
 * find that started intent, build the activity from it, and answer its pending system request by
 * granting in the shadow application and delivering the result. The first three tests also expect
 * a second PermissionActivity of the same action, started before the grant, to finish as soon as
 * it is built.
 */
package com.telvinix.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.telvinix.beans.BeanDispositivo;
import com.telvinix.example.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * Built again for each test, because JUnit makes a new instance per test method.
     */
    private final ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class).setup().get();

    /** PermissionActivity shown from the intent that the SDK started, with the given action. */
    private PermissionActivity permissionActivity(String action) {
        Intent intent;
        // Skips started intents without a component until it reaches the first one aimed at a
        // class, and fails if the queue runs out first.
        do { // skipping the system permission dialogs started since
            intent = shadowOf(app).getNextStartedActivity();
            assertNotNull("PermissionActivity started", intent);
        } while (intent.getComponent() == null);
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(action, intent.getStringExtra("actionPermission"));
        return Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
    }

    /** The user grants the pending request, which must ask for exactly these permissions. */
    private void grant(PermissionActivity activity, String... permissions) {
        answer(activity, PackageManager.PERMISSION_GRANTED, permissions);
    }

    /** The user answers the pending request, which must ask for exactly these permissions. */
    private void answer(PermissionActivity activity, int result, String... permissions) {
        ShadowActivity shadow = shadowOf(activity);
        Intent request;
        // Each call consumes one entry of the started-for-result queue, so this stops at the first
        // intent that carries the permission names, which is the request still to be answered.
        do { // the pending system permission dialog, among the activities started so far
            request = shadow.getNextStartedActivityForResult().intent;
        } while (!request.hasExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // Compared element by element, so the order matters: coarse location before fine.
        assertArrayEquals(permissions, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // Only a grant changes the shadow application's permission state, so later checks see it;
        // a denial leaves that state unchanged.
        if (result == PackageManager.PERMISSION_GRANTED)
            shadowOf(app.getApplication()).grantPermissions(permissions);
        // Every requested permission gets the same result code, and the reply carries both the
        // names and the results.
        int[] results = new int[permissions.length];
        java.util.Arrays.fill(results, result);
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    @Test
    public void phonePermissionIsAskedAtCreationAndSetsTheDeviceParameters() {
        // The static value is cleared first, so the expected "JAR Android" can only come from the
        // grant and not from an earlier test.
        BeanDispositivo.setApp("");
        new MitController(app);

        PermissionActivity activity = permissionActivity("phone");
        assertFalse(activity.getSupportActionBar().isShowing());
        grant(activity, PHONE);

        assertTrue(activity.isFinishing());
        assertEquals("JAR Android", BeanDispositivo.getApp());
        assertTrue("the second one, started before the grant", permissionActivity("phone").isFinishing());
    }

    @Test
    public void walkerAsksForAudioThenLocationAndFinishesWhenBothAreGranted() {
        // Phone state is granted beforehand, so creating the controller starts nothing, as the
        // null check below confirms.
        shadowOf(app.getApplication()).grantPermissions(PHONE);
        MitController controller = new MitController(app);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Set twice so that a second audio request is queued before the first one is answered.
        controller.setDevice(PaymentDevice.WALKER);
        controller.setDevice(PaymentDevice.WALKER);

        PermissionActivity activity = permissionActivity("audio");
        grant(activity, AUDIO);
        // After the audio grant the activity stays open to ask for both location permissions.
        assertFalse(activity.isFinishing());
        grant(activity, COARSE, FINE);
        assertTrue(activity.isFinishing());
        assertTrue("the second one, started before the grant", permissionActivity("audio").isFinishing());
    }

    @Test
    public void otherReadersAskForLocation() {
        shadowOf(app.getApplication()).grantPermissions(PHONE);
        MitController controller = new MitController(app);

        controller.setDevice(PaymentDevice.VX820);
        controller.setDevice(PaymentDevice.VX820);

        PermissionActivity activity = permissionActivity("location");
        grant(activity, COARSE, FINE);
        assertTrue(activity.isFinishing());
        assertTrue("the second one, started before the grant", permissionActivity("location").isFinishing());
    }

    @Test
    public void aDenialAsksAgainWithItsReasonAndADenialForGoodEndsTheActivity() {
        // Nothing is granted here, so creation asks for phone state again.
        MitController controller = new MitController(app);
        PermissionActivity phone = permissionActivity("phone");
        answer(phone, PackageManager.PERMISSION_DENIED, PHONE);
        // With the rationale flag left at false, a single denial ends the activity.
        assertTrue(phone.isFinishing());

        controller.setDevice(PaymentDevice.WALKER);
        PermissionActivity audio = permissionActivity("audio");
        // With the rationale flag set, the denial shows a dialog with the reason instead of
        // finishing.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(AUDIO, true);
        answer(audio, PackageManager.PERMISSION_DENIED, AUDIO);
        ShadowDialog.getLatestDialog().dismiss(); // the reason, then the request again
        // Idling the main looper after the dismissal lets the repeated request be issued before it
        // is answered below.
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared so that the second denial counts as a denial for good.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(AUDIO, false);
        answer(audio, PackageManager.PERMISSION_DENIED, AUDIO);
        assertTrue(audio.isFinishing());

        controller.setDevice(PaymentDevice.VX820);
        PermissionActivity location = permissionActivity("location");
        answer(location, PackageManager.PERMISSION_DENIED, COARSE, FINE);
        assertTrue(location.isFinishing());
    }
}
