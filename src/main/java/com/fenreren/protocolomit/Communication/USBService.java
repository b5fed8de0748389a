/*
 * Finds a USB device by fixed vendor and product IDs, opens it, and polls its bulk IN endpoint
 * every 100 ms, keeping the latest packet as text for dataReceived. connectUsb runs searchEndPoint
 * to pick an interface with bulk IN and OUT endpoints, then setupUsbComm to claim it or to request
 * permission. A granted permission or a matching attach re-enters connectUsb, and a detach of the
 * current device calls releaseUsb. init must run first and onDestroy last, since they register and
 * unregister the receivers and start and stop polling.
 */
package com.fenreren.protocolomit.Communication;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;

public class USBService {
	private UsbEndpoint endpointIn;
	/**
	 * Public and static, so it can be reached without the instance; searchEndPoint and releaseUsb
	 * reset it to null.
	 */
	public static UsbEndpoint endpointOut;
	private UsbInterface usbInterface;
    public static UsbDeviceConnection connection;
	private UsbDevice usbDevice;
	private UsbInterface usbInterfaceFound;
	private PendingIntent pendingIntent;
	private boolean isConnected;
	private Handler uiHandler;
	/**
	 * Max packet size of the chosen IN endpoint; it sizes each receive buffer and caps the payload
	 * at packetSize - 2 bytes.
	 */
	private int packetSize;
	/**
	 * Text of the latest packet; it is null until the first read, then overwritten on every
	 * successful poll, even with an empty string.
	 */
	private String received;

	private static final int targetVendorID = 4554;
	private static final int targetProductID = 537;
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	
	private static USBService instance = null;

	protected USBService() {
	    
    }

	public static USBService getInstance() {
		if(instance == null) {
			instance = new USBService();
	    }
	return instance;
	}
	
	public void init(Context context) {
		// From API 31 a PendingIntent must state its mutability; it is mutable so the system can
		// add the device and grant result as extras.
		pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()),
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			context.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			context.registerReceiver(mUsbReceiver, filter);

		// get device
		IntentFilter filterDeviceAttached = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		IntentFilter filterDeviceDetached = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
		context.registerReceiver(mUsbDeviceReceiver, filterDeviceAttached);
		context.registerReceiver(mUsbDeviceReceiver, filterDeviceDetached);
		// Connecting runs before polling starts; while permission is pending, the poller sees a
		// null connection and reads nothing until mUsbReceiver reconnects.
		connectUsb(context);
		// Handler() binds to the calling thread's Looper, so init must run on a thread that has
		// one.
		uiHandler = new Handler();
		uiHandler.postDelayed(runnable, 100);
		if(usbDevice == null) {
			isConnected = false;
		}

	}
	
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			receiveData();
			uiHandler.postDelayed(this, 100);
		}
	};
	
	/**
	 * Byte 1 holds the payload length and the text starts at byte 2: a length byte of 5 followed
	 * by HELLO gives HELLO, a length of 100 with packetSize 64 is capped to 62, and a zero byte
	 * ends the text early. A negative transfer result returns false and leaves received unchanged.
	 */
	private boolean receiveData(){
        int length = 0;
        StringBuilder s = new StringBuilder();
        try {
            if((connection != null) && (endpointIn != null)){
                final byte[] buff = new byte[packetSize];
                int len = connection.bulkTransfer(endpointIn, buff, packetSize, 64);
                if(len >= 0) { // data received !
                	length = Integer.valueOf(buff[1]);
                	if(length < packetSize - 2) length = length; else length = packetSize - 2;
                	for( int i = 0; (i < length) && (buff[i + 2] != 0); i++){
						s.append(String.valueOf((char)(buff[i + 2])));
					}
				}
                else {
                    return false;
                }
                received = s.toString();
                return true;
            } else{
                return false;
            }
        } catch (Exception e) {
            Log.w("setupReceiver", e);
        }
		return false;
    }

	/**
	 * Sends the 7-byte block from getLineEncoding(19200) as a control request, then a bulk write
	 * on endpointOut, each with a 255 ms timeout.
	 */
	private void sendData(String str) {
			if ((usbDevice != null) && (endpointOut != null)){
				String tOut = new String();
				byte[] arr = tOut.getBytes();
				connection.controlTransfer(0x21, 34, 0, 0, this.getLineEncoding(19200) , 7, 255);
				connection.bulkTransfer(endpointOut, arr, arr.length, 255);
			}
    }
	
	/**
	 * Opening happens only when searchEndPoint stored an interface with both bulk endpoints; its
	 * return value is true for any matching device, so it is not used here.
	 */
	public void connectUsb(Context context) {
		searchEndPoint(context);
			if (usbInterfaceFound != null){
                setupUsbComm(context);
    	}
		}
	
	private void releaseUsb(){
		if(connection != null){
			if(usbInterface != null){
				connection.releaseInterface(usbInterface);
				usbInterface = null;
			}
			isConnected = false;
			connection.close();
			connection = null;
		}
		usbDevice = null;
        usbInterfaceFound = null;
        endpointIn = null;
        endpointOut = null;
	}

    private boolean searchEndPoint(Context context){
		usbInterfaceFound = null;
		endpointOut = null;
		endpointIn = null;
		// A device already known, such as one set by the attach receiver, is reused without a
		// rescan; when several devices match, the loop keeps the last one.
		if(usbDevice == null) {
			UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
			HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
			while (deviceIterator.hasNext()) {
				UsbDevice device = deviceIterator.next();
				// Verifies if the device is the one we are looking for
				if (device.getVendorId() == targetVendorID && device.getProductId() == targetProductID) {
					usbDevice = device;
				}
			}
		}
        if(usbDevice == null) return false;
            String s = "DeviceID: " + usbDevice.getDeviceId() + "\n" +
							    "DeviceName: " + usbDevice.getDeviceName() + "\n" +
							    "DeviceClass: " + usbDevice.getDeviceClass() + "\n" +
							    "DeviceSubClass: " + usbDevice.getDeviceSubclass() + "\n" +
							    "VendorID: " + usbDevice.getVendorId() + "\n" +
							    "ProductID: " + usbDevice.getProductId() + "\n" +
							    "InterfaceCount: " +	usbDevice.getInterfaceCount();
		System.out.println("información del dispositivo " + s);
		Toast.makeText(context, "información del dispositivo " + s, Toast.LENGTH_LONG).show();
            isConnected = false;
	        usbInformation();
        // Each interface with at least two endpoints is scanned for a bulk OUT and a bulk IN
        // endpoint, and a later qualifying interface replaces an earlier one.
        for (int i = 0; i < usbDevice.getInterfaceCount() ; i++) {
        	UsbInterface usbif = usbDevice.getInterface(i);
            UsbEndpoint tOut = null;
            try{
                // getEndpoint(0) throws on an interface with no endpoints; the catch logs it and
                // the loop moves on.
                if(UsbConstants.USB_DIR_IN == usbif.getEndpoint(0).getDirection()){
                    packetSize = usbif.getEndpoint(0).getMaxPacketSize();
                }
            } catch(Exception e){
                Log.e("endPointWrite", "Device have no endPointRead", e);
            }
            UsbEndpoint tIn = null;
            int tEndpointCnt = usbif.getEndpointCount();
            if (tEndpointCnt >= 2) {
                for (int j = 0; j < tEndpointCnt ; j++){
                    if (usbif.getEndpoint(j).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        if (usbif.getEndpoint(j).getDirection() == UsbConstants.USB_DIR_OUT) {
                            tOut = usbif.getEndpoint(j);
                        } else if (usbif.getEndpoint(j).getDirection() == UsbConstants.USB_DIR_IN) {
                            tIn = usbif.getEndpoint(j);
                        }
                    }
                }
		if (tOut != null && tIn != null){
			usbInterfaceFound = usbif;
			endpointOut = tOut;
			endpointIn = tIn;
			packetSize = tIn.getMaxPacketSize();
		}

            }
        }
            return true;
        }

    /**
     * With permission it opens the device and force-claims the interface; without it, it requests
     * permission, and the answer arrives at mUsbReceiver, which calls connectUsb again.
     */
    private boolean setupUsbComm(Context context){
        boolean success = false;
		UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        Boolean permitToRead = usbManager.hasPermission(usbDevice);
        if(permitToRead){
            connection = usbManager.openDevice(usbDevice);
            if(connection != null){
                isConnected = connection.claimInterface(usbInterfaceFound, true);
            }
        } else {
            usbManager.requestPermission(usbDevice, pendingIntent);
        }
		return success;
    }

	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		// Acts only on a granted permission that names a device; reconnecting then finds
		// hasPermission true and opens the device.
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized (this) {
					UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						if(usbDevice != null){
                            connectUsb(context);
                        }
					} 
				}
			}
		}
	};
	
	private final BroadcastReceiver mUsbDeviceReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)){
            	UsbDevice attached = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            	if (attached != null && attached.getVendorId() == targetVendorID && attached.getProductId() == targetProductID) {
            		usbDevice = attached;
            		connectUsb(context);
            	}
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)){
            	UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            	if(usbDevice != null) {
					// The local usbDevice shadows the field, so the field is read through
					// USBService.this; detaches of other devices are ignored.
					if (usbDevice.equals(USBService.this.usbDevice)) {
						// device is detached, release all usb resource.
						releaseUsb();
					}
				}
            }
		}
	};
	
	public boolean isUsbConnected() {
		return isConnected;
	}
	
	public String dataReceived() {
		return received;
	}
	
	/**
	 * Calling it with no device throws, so searchEndPoint calls it only after its null check.
	 */
	public String usbInformation() {
        String information = new String();
        if(usbDevice.toString() != null) {
        	information = usbDevice.toString();
        }
        return information;
    }

	public void onDestroy(Context context) {
		if (uiHandler != null) {
			uiHandler.removeCallbacks(runnable);
		}
		releaseUsb();
		context.unregisterReceiver(mUsbReceiver);
 		context.unregisterReceiver(mUsbDeviceReceiver);
 	 }

    /**
     * Returns a new 7-byte array on each call; for 14400 and 19200 only the first two bytes are
     * replaced, and any other rate gets the default block unchanged.
     */
    private byte[] getLineEncoding(int baudRate) {
	    final byte[] lineEncodingRequest = { (byte) 0x80, 0x25, 0x00, 0x00, 0x00, 0x00, 0x08 };
	    switch (baudRate) {
            case 14400:
                lineEncodingRequest[0] = 0x40;
                lineEncodingRequest[1] = 0x38;
                break;
            case 19200:
                lineEncodingRequest[0] = 0x00;
                lineEncodingRequest[1] = 0x4B;
                break;
            default:
                break;
	    }
	return lineEncodingRequest;
    }
}
