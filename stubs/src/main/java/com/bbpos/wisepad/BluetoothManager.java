// Stand-in for the SDK's Bluetooth connection manager; only the member this repository reads.
package com.bbpos.wisepad;

import android.bluetooth.BluetoothDevice;

class BluetoothManager {
    static BluetoothDevice currentDevice;
}
