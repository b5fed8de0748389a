/*
 * Callback contract that MITCommunicationProtocolIntegration uses to report to its owner.
 * Connection events arrive through onDeviceConnected and onDeviceDisconnected. Each terminal reply
 * comes in as a typed model through its didFinishCommandNN method, and local or protocol errors
 * come through onErrorOccurred.
 */
package com.fenreren.protocolomit;

import com.fenreren.protocolomit.Models.MITCommand50;
import com.fenreren.protocolomit.Models.MITCommand58;
import com.fenreren.protocolomit.Models.MITCommand59;
import com.fenreren.protocolomit.Models.MITCommand60;
import com.fenreren.protocolomit.Models.MITCommand61;
import com.fenreren.protocolomit.Models.MITCommand70;
import com.fenreren.protocolomit.Models.MITCommand71;
import com.fenreren.protocolomit.Models.MITCommand80;
import com.fenreren.protocolomit.Models.MITCommand81;
import com.fenreren.protocolomit.Models.MITCommand82;
import com.fenreren.protocolomit.Models.MITCommand83;
import com.fenreren.protocolomit.Models.MITCommand84;
import com.fenreren.protocolomit.Models.MITCommand85;
import com.fenreren.protocolomit.Models.MITCommand86;
import com.fenreren.protocolomit.Models.MITCommand87;
import com.fenreren.protocolomit.Models.MITDevice;
import com.fenreren.protocolomit.Models.MITProtocolError;

public interface MITCommunicationProtocolIntegrationListener {

    /**
     * Called only after the terminal has answered command 56, not when the Bluetooth link first
     * opens.
     */
    public void onDeviceConnected(MITDevice device);
    public void onDeviceDisconnected();
    /**
     * Receives every error with an error code other than "53", including local ones such as a send
     * without a connection.
     */
    public void onErrorOccurred(MITProtocolError error);

    /**
     * Each method gets the reply parsed into the model whose number matches the reply's command
     * code.
     */
    public void didFinishCommand50(MITCommand50 commandResponse);
    public void didFinishCommand58(MITCommand58 commandResponse);
    public void didFinishCommand59(MITCommand59 commandResponse);
    public void didFinishCommand60(MITCommand60 commandResponse);
    public void didFinishCommand61(MITCommand61 commandResponse);
    public void didFinishCommand70(MITCommand70 commandResponse);
    public void didFinishCommand71(MITCommand71 commandResponse);
    public void didFinishCommand80(MITCommand80 commandResponse);
    public void didFinishCommand81(MITCommand81 commandResponse);
    public void didFinishCommand82(MITCommand82 commandResponse);
    public void didFinishCommand83(MITCommand83 commandResponse);
    public void didFinishCommand84(MITCommand84 commandResponse);
    public void didFinishCommand85(MITCommand85 commandResponse);
    public void didFinishCommand86(MITCommand86 commandResponse);
    public void didFinishCommand87(MITCommand87 commandResponse);

}
