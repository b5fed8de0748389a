/*
 * Checks a device-info reply that starts with 0x50 0x01 and extracts its TLV body. It reports
 * firmware version, product ID, packet format ID and maximum send packet size to the response
 * callback as a Hashtable, or CRC_ERROR when a check fails. Afterwards it sets
 * PosCommand.responseData and wakes the thread waiting on PosCommand.responseLock, such as
 * RequestDeviceInfoTask. Any exception is swallowed.
 */
package com.bbpos.emvswipe;

import com.bbpos.command.Checksum;
import com.bbpos.command.TlvUtil;

import java.util.Hashtable;
import java.util.List;

final class DeviceInfoResponseTask implements Runnable {

	private PosResponse response;
	private final byte[] data;

	DeviceInfoResponseTask(PosResponse response, byte[] data) {
		this.response = response;
		this.data = data;
	}
	
	@Override
	public final void run() {
		try{
			// Replies with other leading bytes are ignored entirely: no callback and no notify.
			if(data[0] == 0x50 && data[1] == 0x01){
				// First check: the checksum of every byte but the last must equal the last byte.
				byte[] expectedCrcData = new byte[data.length-1];
				System.arraycopy(data, 0, expectedCrcData, 0, expectedCrcData.length);
				byte expectedCrcByte = Checksum.calculate(expectedCrcData);
				byte actualCrcByte = data[expectedCrcData.length];
				if(expectedCrcByte == actualCrcByte){
					if (data.length > 2 && data[0] == (byte) 0x50 && data[1] == (byte) 0x01 && data.length >= 1+4) {
						// The body length is big-endian in bytes 3 and 4, and byte 2 is not read.
						// For example, 0x00 0x1A means 26 TLV bytes starting at index 5.
						int dataLength = ((data[0+3]&0xff) << 8) | (data[0+4]&0xff);
						
						if(data.length >= 1+4+dataLength+1){
							// Second check: a checksum over the five header bytes plus the body,
							// compared with the byte right after the body. With a 26-byte body,
							// bytes 0 to 30 are checked against byte 31.
							byte[] packetCrcData = new byte[1+4+dataLength];
							System.arraycopy(data, 0, packetCrcData, 0, packetCrcData.length);
							byte packetCrcByte = Checksum.calculate(packetCrcData);
							byte packetActualCrcByte = data[packetCrcData.length];
							if(packetCrcByte == packetActualCrcByte){
								byte[] tlv = new byte[dataLength];
								System.arraycopy(data, 1+4, tlv, 0, tlv.length);
								
								String tlvHexString = TlvUtil.bytesToHex(tlv);
								
								List fwVerDataList = ResponseParser.parseTlvList(tlvHexString);
								String firmwareVersion = ResponseParser.findTag(fwVerDataList, "D7").value;
								String productId = ResponseParser.findTag(fwVerDataList, "D3").value;
								String packetFormatId = ResponseParser.findTag(fwVerDataList, "D4").value;
								String maxSendPacketSize = ResponseParser.findTag(fwVerDataList, "DF3A").value;
								
								Hashtable<String, String> fwVerHashtable = new Hashtable<String, String>();
								fwVerHashtable.put("firmwareVersion", firmwareVersion);
								fwVerHashtable.put("productId", productId);
								fwVerHashtable.put("packetFormatId", packetFormatId);
								fwVerHashtable.put("maxSendPacketSize", maxSendPacketSize);
								
								response.callback.onDeviceInfo(fwVerHashtable);
							}else{
								response.callback.onError(EmvSwipeController.Error.CRC_ERROR, "");
							}
						}else{
							response.callback.onError(EmvSwipeController.Error.CRC_ERROR, "");
						}
					}else{
						response.callback.onError(EmvSwipeController.Error.CRC_ERROR, "");
					}
				}else{
					response.callback.onError(EmvSwipeController.Error.CRC_ERROR, "");
				}
				
				// Set before notify, so the woken waiter reads an empty, non-null array and counts
				// the command as finished. notify must run while holding the same lock.
				PosCommand.responseData = new byte[0];
				synchronized (PosCommand.responseLock) {
					PosCommand.responseLock.notify();
				}
			}
		}catch(Exception e){
		}
	}

}
