/*
 * Runs a screen with no action bar that asks for runtime permissions and closes itself once the
 * needed ones are granted. The caller picks the set with the "actionPermission" intent extra:
 * "audio" asks for microphone then location, "phone" asks for phone state and then sets device
 * parameters, and "location" asks only for location. Each request method sets its flag when the
 * permission is already held, shows a rationale dialog, or asks the system directly. The system's
 * answer comes back through onRequestPermissionsResult, which sets the flag and calls
 * goToTransacction or setParameters to decide whether to finish. The three flags start false in
 * onCreate and are only set to true afterwards.
 */
package com.telvinix.controller;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.telvinix.beans.BeanDispositivo;
import com.telvinix.utilities.Utilerias;

public class PermissionActivity extends AppCompatActivity {

    /**
     * The flow chosen by the caller; it is read again when a location result arrives, to choose
     * between finishing at once and waiting for audio as well.
     */
    private String actionPermission;

    /**
     * Distinct request codes let onRequestPermissionsResult and the dialog's dismiss handler tell
     * which permission group an answer or a retry belongs to.
     */
    private static final int READ_AUDIO_PERMISSIONS_REQUEST = 1;
    private static final int LOCATION_PERMISSIONS_REQUEST   = 2;
    private static final int READ_PHONE_STATE_PERMISSIONS_REQUEST   = 3;
    /**
     * Record what has been granted so far; goToTransacction and setParameters read them, so a flag
     * must be set before those are called.
     */
    private boolean isAudioAccepted,isLocationAccepted,isPhoneAccepted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        isAudioAccepted    = false;
        isLocationAccepted = false;
        isPhoneAccepted    = false;

        Intent intent = getIntent();

        if(intent != null)
        {
            // The extra is expected to be set, since its value is dereferenced directly; matching
            // ignores case, so "Audio" selects the same flow as "audio".
            actionPermission = intent.getStringExtra("actionPermission");

            if (actionPermission.equalsIgnoreCase("audio")) {
                // When both permissions are already held, these calls set both flags at once and
                // goToTransacction finishes immediately; otherwise the screen stays up until the
                // results arrive.
                requestAudioPermission();
                requestLocationPermission();
                goToTransacction();
            } else if (actionPermission.equalsIgnoreCase("phone")) {
                requestPhonePermission();
                // setParameters acts here only when the permission was already held; a fresh grant
                // reaches it later from the result callback.
                setParameters();
            } else if (actionPermission.equalsIgnoreCase("location")) {
                requestLocationPermission();
                // If location still has to be asked for, the LOCATION_PERMISSIONS_REQUEST branch
                // of the result callback does the finishing.
                if (isLocationAccepted) finish();
            }
        }
    }

    /**
     * Shows a rationale that can only be closed with its OK button; closing it by any route fires
     * the system permission request matching requestCode, so the explanation always comes before
     * the prompt.
     */
    private void showDialog(String titulo, String mensaje, final int requestCode){
        AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(PermissionActivity.this);
        alertDialog.setTitle(titulo);
        alertDialog.setPositiveButton(android.R.string.ok,null);
        alertDialog.setMessage(mensaje);
        alertDialog.setCancelable(false);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                switch (requestCode)
                {
                    case READ_AUDIO_PERMISSIONS_REQUEST:
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, READ_AUDIO_PERMISSIONS_REQUEST);
                        break;
                    case LOCATION_PERMISSIONS_REQUEST:
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSIONS_REQUEST);
                        break;
                    case READ_PHONE_STATE_PERMISSIONS_REQUEST:
                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE_PERMISSIONS_REQUEST);
                        break;
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Sets isAudioAccepted when RECORD_AUDIO is already granted; otherwise it shows the rationale
     * dialog if the system says one is due, or asks straight away, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    private void requestAudioPermission (){
        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECORD_AUDIO)){
                Utilerias.println("requestAudioPermission");
                showDialog("Se necesita habilitar el audio del dispositivo","Por favor habilitar el audio del dispositivo", READ_AUDIO_PERMISSIONS_REQUEST);
            } else {
                Utilerias.println("else requestAudioPermission");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, READ_AUDIO_PERMISSIONS_REQUEST);
            }
        }
        else
        {
            Utilerias.println("Permisos de audio dados");
            isAudioAccepted = true;
        }
    }

    /**
     * Decides on ACCESS_COARSE_LOCATION alone but asks for coarse and fine together, so the result
     * arrays hold two entries in that order.
     */
    private void requestLocationPermission()
    {
        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)){
                Utilerias.println("requestLocationPermission");
                showDialog("Se necesita conocer la ubicación del dispositivo","Por favor habilitar el acceso a la ubicación del dispositivo", LOCATION_PERMISSIONS_REQUEST);
            } else {
                Utilerias.println("else requestLocationPermission");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSIONS_REQUEST);
            }
        }
        else
        {
            Utilerias.println("Permisos de location dados");
            isLocationAccepted = true;
        }
    }


    private void requestPhonePermission()
    {
        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_PHONE_STATE)){
                Utilerias.println("requestPhonePermission");
                showDialog("Se necesita saber estado del dispositivo","Por favor aceptar el acceso al estado del dispositivo", READ_PHONE_STATE_PERMISSIONS_REQUEST);
            } else {
                Utilerias.println("else requestPhonePermissions");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE_PERMISSIONS_REQUEST);
            }
        }
        else
        {
            Utilerias.println("Permisos de phone_state dados");
            isPhoneAccepted = true;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Utilerias.println("*****************onRequestPermissionsResult************ PermissionActivity "+requestCode);
        if (grantResults.length == 0) // petición cancelada: Android atiende una sola petición a la vez
            return;

        switch (requestCode)
        {
            case READ_AUDIO_PERMISSIONS_REQUEST:
                Utilerias.println("Audio OK");

                // After an audio grant the flow moves on to location; goToTransacction finishes
                // now only if location was already held, and otherwise the location result
                // finishes later.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    isAudioAccepted = true;
                    requestLocationPermission();
                    goToTransacction();
                }
                else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO))
                {
                    // A denial while the system still offers a rationale goes back through
                    // requestAudioPermission, which shows the dialog and asks again; this repeats
                    // until the user grants or no rationale is offered, and then the screen
                    // closes.
                    requestAudioPermission();
                }
                else
                {
                    finish();
                }
                break;
            case LOCATION_PERMISSIONS_REQUEST:
                // Index 0 is ACCESS_COARSE_LOCATION, the first permission requested, so the fine
                // location answer is not consulted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Utilerias.println("Location OK");
                    isLocationAccepted = true;
                    // In the "location" flow, location alone is enough; in the "audio" flow,
                    // goToTransacction still needs the audio flag.
                    if(actionPermission.equalsIgnoreCase("location")) {
                        finish();
                    } else {
                        goToTransacction();
                    }
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    requestLocationPermission();
                } else {
                    finish();
                }
                break;

            case READ_PHONE_STATE_PERMISSIONS_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Utilerias.println("Phone OK");
                    isPhoneAccepted = true;
                    setParameters();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    requestPhonePermission();
                } else {
                    finish();
                }
                break;
            default: break;
        }
    }

    /**
     * Finishes only when audio and location are both granted; it runs after each grant, so
     * whichever result arrives second closes the screen.
     */
    private void goToTransacction()
    {
        if(isAudioAccepted && isLocationAccepted) {
            finish();
        }
    }

    /**
     * Runs BeanDispositivo.initSetParams only once phone state access is granted and then closes
     * the screen; with the flag unset it does nothing and the screen stays open.
     */
    private void setParameters()
    {
        if(isPhoneAccepted) {
            BeanDispositivo.initSetParams();
            finish();
        }
    }
}
