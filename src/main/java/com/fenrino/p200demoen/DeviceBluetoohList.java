/*
 * Picks a bonded Bluetooth device, either by index from the bonded set or by a given MAC, and
 * passes its name and address to a P200Demo delegate. Both init variants replace the static device
 * vector and register a discovery receiver first. The receiver appends unbonded devices found
 * during discovery to that vector, and shows "No devices found" when discovery ends with it empty.
 * The static registered field keeps only the newest instance's receiver registered. The index and
 * size counters are static, so all instances share them.
 */
package com.fenrino.p200demoen;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenrino.p200demoen.global.Global;
import com.fenreren.error.MitError;
import com.telvinix.helper.MessageBB;
import com.telvinix.utilities.Utilerias;

import java.util.Set;
import java.util.Vector;

public class DeviceBluetoohList implements MessageBB{
	private BluetoothAdapter mBtAdapter;// Bluetooth
	/**
	 * Static and replaced by each init, so the receiver of whichever instance is registered writes
	 * into the latest vector.
	 */
	private static Vector<BluetoothDevice> vectorDevice;;
	private Context context;
	private P200Demo delegate;
	// the list whose receiver is registered now; each connect builds a new list
	private static DeviceBluetoohList registered;

	public DeviceBluetoohList(Context context) {
		this.context = context;
		// Building the delegate reruns P200Demo setup from the static activity, which includes
		// stopping a running BlueToothService and replacing the static controller.
		delegate = new P200Demo(P200Demo.activity);
	}

	
	public void init() {

		vectorDevice = new Vector<BluetoothDevice>();
		
		registerReceiver();
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = mBtAdapter
				.getBondedDevices();
		// Holds the highest valid index: 3 bonded devices give 2, and none gives -1.
		int_sizeDev = pairedDevices.size()-1;
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				vectorDevice.add(device);
			}
			
			// Binds only when the chosen index is in range. With 3 bonded devices and
			// int_indiceDev at 3, nothing is bound and no callback follows. The Set's iteration
			// order decides which device each index selects.
			if(int_sizeDev >= int_indiceDev) {
				bindDevice(vectorDevice.get(int_indiceDev).getName(),
						vectorDevice.get(int_indiceDev).getAddress());
			}
		} else {
			String noDevices = "No devices have been paired";
			// The delegate reacts by showing the result "Desconectado".
			delegate.noDevicePaired(true);
		}
	}
	
	
	
	public void init(String mac) {

		vectorDevice = new Vector<BluetoothDevice>();
		
		registerReceiver();
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		
		boolean valida = BluetoothAdapter.checkBluetoothAddress(mac);
		
		// A malformed address is reported through P200Demo.setMitError with type 1, and nothing is
		// bound; the receiver registered above stays registered.
		if(!valida) {
			MitError mitError = new MitError();
			mitError.setDescripcion("Formato de mac address incorrecta");
			mitError.setTipo(1);			
			P200Demo.setMitError(mitError);
			return;
		}
		
		BluetoothDevice device = mBtAdapter.getRemoteDevice(mac);
		
		// Only a device that is already bonded is used; an unbonded address is treated as no
		// paired device.
		if(device.getBondState() == BluetoothDevice.BOND_BONDED) {
			vectorDevice.add(device);
			Utilerias.println("Dispositivo conectado " + device);
			// The fresh vector holds only this device at index 0, so this lookup expects
			// int_indiceDev to be 0.
			bindDevice(vectorDevice.get(int_indiceDev).getName(),
					vectorDevice.get(int_indiceDev).getAddress());
		}else {			
			delegate.noDevicePaired(true);
		}
	}
	
	private void registerReceiver() {
		// Unregisters the previous instance's receiver first. IllegalArgumentException, thrown
		// when it is no longer registered, is ignored.
		if (registered != null) {
			try {
				registered.context.unregisterReceiver(registered.mReceiver);
			} catch (IllegalArgumentException e) {
				// already released with its Activity
			}
		}
		// Register for broadcasts when a device is discovered
		IntentFilter filter = new IntentFilter(
				BluetoothDevice.ACTION_FOUND);
		// A single receiver is registered under two filters, found and discovery finished, and
		// onReceive tells them apart by action.
		context.registerReceiver(mReceiver, filter);
		// Register for broadcasts when discovery has finished
		filter = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(mReceiver, filter);
		// Recorded so the next instance can unregister this receiver.
		registered = this;
	}

	private void bindDevice(String name, String address) {
		// Discovery is cancelled before the globals are set and the delegate starts the
		// connection.
		mBtAdapter.cancelDiscovery();
		Global.DEVICE_NAME = name;
		Global.DEVICE_MAC = address;
		delegate.returnMacAdress(address);
	}

	// Create a BroadcastReceiver for ACTION_FOUND
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// If it's already paired, skip it, because it's been listed
				// already
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					vectorDevice.add(device);
				}
				// When discovery has finished without any device, report it
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				// After init has added bonded devices the vector is not empty, so the message
				// appears only when nothing was listed at all.
				if (vectorDevice.size() == 0) {
					String noDevices = "No devices found";
					P200Demo.setDisplayText(noDevices);
				}
			}

		}
	};
	
	/**
	 * Index into the bonded set of the device to bind, 0 by default; int_sizeDev records the
	 * highest index seen by the last init.
	 */
	public static int int_indiceDev = 0;
	public static int int_sizeDev = 0;
}
