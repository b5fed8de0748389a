package com.telvinix.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.telvinix.beans.BeanDispositivo;
import com.telvinix.example.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    private final ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class).setup().get();

    private Intent nextPermissionIntent(String action) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("PermissionActivity started", intent);
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(action, intent.getStringExtra("actionPermission"));
        return intent;
    }

    /** Shows PermissionActivity from the SDK's intent, grants what it asks, answers it; true if it finished. */
    private boolean grantAll(Intent intent, String[]... expectedRequests) {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        for (String[] expected : expectedRequests) {
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            assertNotNull(request);
            shadow.grantPermissions(expected);
            int[] granted = new int[expected.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(codeFor(expected), expected, granted);
        }
        return activity.isFinishing();
    }

    private static int codeFor(String[] permissions) {
        return permissions[0].equals(AUDIO) ? 1 : permissions[0].equals(COARSE) ? 2 : 3;
    }

    @Test
    public void phonePermissionIsAskedAtCreationAndSetsTheDeviceParameters() {
        BeanDispositivo.setApp("");
        new MitController(app);

        Intent intent = nextPermissionIntent("phone");
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        assertFalse(activity.getSupportActionBar().isShowing());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] { PHONE }, request.requestedPermissions);

        shadowOf(app.getApplication()).grantPermissions(PHONE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED });

        assertTrue(activity.isFinishing());
        assertNotNull(BeanDispositivo.getSerial());
        assertEquals("JAR Android", BeanDispositivo.getApp());
    }

    @Test
    public void walkerAsksForAudioAndLocationAndFinishesOnlyWhenBothAreGranted() {
        shadowOf(app.getApplication()).grantPermissions(PHONE);
        MitController controller = new MitController(app);
        assertNull(shadowOf(app).getNextStartedActivity());

        controller.setDevice(PaymentDevice.WALKER);

        assertTrue(grantAll(nextPermissionIntent("audio"), new String[] { AUDIO }, new String[] { COARSE, FINE }));
    }

    @Test
    public void otherReadersAskForLocation() {
        shadowOf(app.getApplication()).grantPermissions(PHONE);
        MitController controller = new MitController(app);

        controller.setDevice(PaymentDevice.VX820);

        assertTrue(grantAll(nextPermissionIntent("location"), new String[] { COARSE, FINE }));
    }
}
