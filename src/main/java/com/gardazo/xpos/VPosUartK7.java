/*
 * Drives a serial port as a single shared BaseChannel and adds power control by writing words to
 * /sys/power files. powerOn sets the UART switch and enables bus power, then waits 2 s; open
 * builds the SerialPort for the static portMode, initialised to 3 and not reassigned in this
 * class, using the address from the preset methods or setAddress. write sends a request, and read
 * polls input and parses it either as 'D','P' update frames or as 0x4d length frames. destroy
 * closes the port and then calls powerOff.
 */
package com.gardazo.xpos;

import android_serialport_api.SerialPort;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class VPosUartK7 extends BaseChannel {

	/**
	 * Selects files and device: modes 0 and 1 use vbus_acc, mode 2 and other values use
	 * /sys/power/pos, and only mode 3 touches uart-switch and opens the settable address.
	 */
	private static int portMode = 3;
	private static VPosUartK7 instance = null;
	private SerialPort serialPort = null;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	private boolean opened = false;

	// mt port
	private String address = "/dev/ttyMT3";

	private VPosUartK7(){

	}
	public static VPosUartK7 getInstance(){
		if(instance==null){
			instance = new VPosUartK7();
		}
		return instance;
	}

	/**
	 * These presets only change address, which openPort reads in mode 3, so they matter only
	 * before open.
	 */
	public void useMt3Port(){
		address = "/dev/ttyMT3";
	}

	public void useS3c2410Port(){
		address = "/dev/s3c2410_serial0";
	}
	
	public void usePbPort(){
		address = "/dev/ttypb";
	}
	
	// for K7 mt port
	private void enableUartSwitch(){
		// Writes POS to the uart-switch file; an IOException is only printed and never reported to
		// the caller.
		try {
			String path = "/sys/power/uart-switch";
			FileWriter fileWriter = new FileWriter(path);
			BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
			bufferedWriter.write("POS");
			bufferedWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes DISABLE to the same switch file; failures are only printed.
	 */
	private void closeUart(){
		try {
			String path = "/sys/power/uart-switch";
			FileWriter fileWriter = new FileWriter(path);
			BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
			bufferedWriter.write("DISABLE");
			bufferedWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes enable to the power file picked by portMode and returns 0 whether or not the write
	 * worked.
	 */
	private int enableVbus() {	
		String path = "/sys/power/vbus_acc";
		if(portMode == 1){
			path = "/sys/power/vbus_acc";
		} else if(portMode == 0){
			path = "/sys/power/vbus_acc";
		} else if(portMode == 2){
			path = "/sys/power/pos";
		} else {
			path = "/sys/power/pos";
		}
		
		try {
			FileWriter fileWriter = new FileWriter(path);
			BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
			bufferedWriter.write("enable");
			bufferedWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	private int disableVbus() {
		String path = "/sys/power/vbus_acc";
		if(portMode == 1){
			path = "/sys/power/vbus_acc";
		} else if(portMode == 0){
			path = "/sys/power/vbus_acc";
		} else if(portMode == 2){
			path = "/sys/power/pos";
		} else {
			path = "/sys/power/pos";
		}
		
		try {
			FileWriter fileWriter = new FileWriter(path);
			BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
			bufferedWriter.write("disable");
			bufferedWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Picks the device by portMode: 0 opens /dev/s3c2410_serial2, 2 opens /dev/s3c2410_serial1, 3
	 * opens getAddress() with false as the first argument, and values other than 1 opens
	 * /dev/ttyS2. A SecurityException or IOException becomes false.
	 */
	private boolean openPort() {

        try {
        	if(portMode != 1){
	        	if(portMode == 0){
	        		serialPort = new SerialPort(true, "/system/bin/su", new File("/dev/s3c2410_serial2"), 115200, 0);
	        	}else{
		        	if(portMode == 2){
		        		serialPort = new SerialPort(true, "/system/bin/su", new File("/dev/s3c2410_serial1"), 115200, 0);
		        	}else{
		        		if(portMode == 3){
		                    serialPort = new SerialPort(false, "/system/bin/su", new File(getAddress()), 115200, 0);
		        		}else{
		        			serialPort = new SerialPort(true, "/system/bin/su", new File("/dev/ttyS2"), 115200, 0);
		        		}
		            }
	        	}
        	}
            inputStream = serialPort.getInputStream();
            outputStream = serialPort.getOutputStream();

        } catch (SecurityException e) {
        	PosLog.logDebug("UART SerialPort SecurityException");
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            PosLog.logDebug("UART SerialPort IOException");
            return false;
        }
        return true;
    }
	
	/**
	 * In mode 3 the UART switch is set before power is enabled, then the thread blocks for 2 s;
	 * open never calls this itself.
	 */
	public void powerOn(){
		if(portMode == 3){
			enableUartSwitch();
		}
		enableVbus();
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean open() {
		if(opened){
			return opened;
		}
		

		// Returns only after a further 200 ms pause, whether or not the port opened.
		opened = openPort();
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return opened;
	}

	@Override
	public void close() {
		// Setting busy and stopped ends a readFrame loop on another thread at its next check. A
		// stream is nulled only when its close succeeds; the port itself is closed and nulled
		// outside any try.
		opened = false;
		setBusy(true);
		stopped = true;
		if(serialPort!=null){
			if(outputStream!=null){
				try{
					outputStream.close();
					outputStream = null;
				}catch(IOException e){
				}
			}

			if(inputStream!=null){
				try{
					inputStream.close();
					inputStream = null;
				}catch(IOException e){
				}
			}

			serialPort.close();
			serialPort = null;
		}
	}
	
	/**
	 * Reverses powerOn: power is disabled before the UART switch is turned off, with no delay.
	 */
	public void powerOff(){
		disableVbus();
		if(portMode == 3){
			closeUart();
		}
	}
	
	@Override
	public byte[] read() {
		byte[] empty = new byte[0];
		// A read is attempted only after a successful write; otherwise, or on any exception, an
		// empty array is returned.
		if(!writeSucceeded){
			PosLog.logDebug("[VPosUart_K7] write error");
			return empty;
		}
		
		try{
			return readFrame(inputStream);
		}catch(Exception e){
			return empty;
		}
	}
	
	
	private  byte[] receiveBuffer = new byte[2048];
	private  int receiveLength = 0;
	private boolean stopped = true;
	private int lastLength = 0;
	
	/**
	 * Polls available() rather than blocking, reparses the buffer after each batch, and returns on
	 * a non-empty frame or a stop request; between polls it sleeps 10 ms, and an interrupt
	 * restores the flag and returns the last result.
	 */
	private byte[] readFrame(InputStream in) throws IOException {
		receiveLength=0;
		setBusy(false);
		byte[] res = new byte[0];
		int len = 0;

		stopped = false;
		lastLength = 0;
		receiveBuffer[0] = 0;
		boolean headerFound = false;
		while(!stopped){
			if((len = in.available())>0){
				for(int i=0;i<len;i++){
					int ret = in.read();
					if(receiveLength >= receiveBuffer.length){
						// The buffer doubles when full, from 2048 to 4096 bytes.
						receiveBuffer = Arrays.copyOf(receiveBuffer, receiveBuffer.length * 2);
					}
					// Each byte is stored at receiveLength before the header test, so a rejected
					// byte is overwritten by the next one.
					receiveBuffer[receiveLength] = ByteUtil.intToByteArray(ret)[0];
					PosLog.logError(ByteUtil.intToByteArray(ret)[0]+"-------");
					// bytes before the first header byte ('M', or 'D' for update responses) are dropped
					if(!headerFound){
						if(receiveBuffer[receiveLength] == (isUpdateResponse() ? 'D' : 77)){
							headerFound = true;
							receiveLength++;
						}
					}else{
						receiveLength++;
					}
				}

				PosLog.logDebug("len = "+len+", read_buf_len = "+receiveLength);

				if(isUpdateResponse()){
					res = parseFrame();
				}else{
					res = readData();
				}

				if(isStopRequested()){
					return res;
				}

				if(res!=null && res.length>0){
					return res;
				}

			}

			if(isStopRequested()){
				return res;
			}

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return res;
			}
		}

		return res;
	}

	/**
	 * Bytes 0 and 1 must be 'D' and 'P', bytes 4 and 5 give the payload length len through
	 * ByteUtil.bytesToInt, and the frame is complete at len + 12 bytes; empty means wait or, with
	 * busy set, a rejected buffer.
	 */
	private byte[] parseFrame(){	
		byte[] result = new byte[0];
	
		try {
			byte[] lens = new byte[2];
			byte[] result_;
			int len = 0;
	
			if (receiveLength >= 6) {
				if (receiveBuffer[0] != 'D') {
					PosLog.logDebug("head[0] != 'D'");
					setBusy(true);
					return new byte[0];
				} else if (receiveBuffer[1] != 'P') {
					PosLog.logDebug("head[1] != 'P'");
					setBusy(true);
					return new byte[0];
				}
	
				int position =4;
				for (int i = 0; i < lens.length; i++) {
					if(isStopRequested()){
                		PosLog.logDebug("超时超时超时超时超时6");
                		setBusy(true);
                		return new byte[0];
                	}
					lens[i] = receiveBuffer[position++];
				}
				len = ByteUtil.bytesToInt(lens);
			}
	
			// With a non-zero len, under 13 bytes cannot be a full frame; for len = 3 completion
			// is at 15 bytes and more is rejected below.
			if ((receiveLength < 13) && (len != 0))
				return result;
	
			if (receiveLength > len+12) {
				PosLog.logDebug("frame longer than its length");
				setBusy(true);
				return new byte[0];
			}

			if (receiveLength == len+12) {
	
				result_ = new byte[len + 12];
				System.arraycopy(receiveBuffer, 0, result_, 0, len+12);
	
				PosLog.logDebug("Read: "+ByteUtil.toHexString(result_));
	
				// Byte 11 must equal the XOR of all other frame bytes.
				byte crc = 0;
				for(int i=0;i<result_.length;i++){
					if(i!=11){
						crc ^= result_[i];
					}
				}
				PosLog.logDebug("crc: "+crc+", check: "+result_[11]);
	
				if (crc != result_[11]) {
					PosLog.logDebug("-------crc error------------- " + crc);
					setBusy(true);
					return new byte[0];
				}
				
				result = result_;
			}
		}catch (Exception e){
			PosLog.logFailure("Read:"+e.toString());
			result = new byte[0];
			setBusy(true);
			e.printStackTrace();
		}
		return result;
	}
	
	private byte[] readData(){
		byte[] result = new byte[0];	
        result = checkFrame();  
        if(isStopRequested()){
        	PosLog.logDebug("[VPosUart] read need exit");
        	return new byte[0];
        }

        if(result.length>0){
        	PosLog.logInfo("READ: "+ByteUtil.toHexString(result));
        }else{
        	PosLog.logInfo("[VPosUart] UART read frame failed");
        }

        return result;
    }
	
	/**
	 * Expects 0x4d first, a big-endian length in bytes 1 and 2 with byte 2 read unsigned, and a
	 * total of that length plus 4; e.g. 0x01, 0x02 means 256 + 2 + 4 = 262 bytes.
	 */
	private  byte[] checkFrame(){
        byte[] result = new byte[0];
        byte[] checkFrameData;
        
        try
        {
            int needReadLen = 0;
            int len = receiveLength;
            if ( (len > 0)&&(len != lastLength) )
            {
           	 byte[] prBuf = new byte[len];
                System.arraycopy(receiveBuffer, 0, prBuf, 0, len);
            }
            lastLength = len;
            if (len <= 3)
                return result;

            if ( receiveBuffer[0] != 0x4d )
            {
                setBusy(true);
                return new byte[0];
            }

            needReadLen = receiveBuffer[2];
            if (needReadLen < 0)
                needReadLen += 256;
            needReadLen += receiveBuffer[1] * 256;
            needReadLen += 4;

            // Exact length returns a copy, fewer bytes return empty so polling continues, and
            // extra bytes are rejected with busy set.
            if ( needReadLen == len )
            {
                checkFrameData = new byte[ len ];
                System.arraycopy(receiveBuffer, 0, checkFrameData, 0, len);
                result = checkFrameData;

            }
            else if ( needReadLen < len )
            {	
            	setBusy(true);
                return new byte[0];
            }
        }
        catch(Exception ex)
        {
        	result = new byte[0];
        	ex.printStackTrace();
        	setBusy(true);
        }
        return result;
    }

	private boolean writeSucceeded = false;
	/**
	 * Flags are cleared before sending, so an IOException leaves writeSucceeded false and the
	 * following read returns empty.
	 */
	@Override
	public void write(byte[] b) {
		writeSucceeded = false;
		setWriting(false);
		try {
			outputStream.write(b);
			outputStream.flush();
			PosLog.logInfo("WRITE: "+ByteUtil.toHexString(b));
			writeSucceeded = true;
			setWriting(true);
		} catch (IOException e) {
			PosLog.logDebug("write IOException");
		}
	}
	

	/**
	 * Dropping the instance makes the next getInstance build a new object with the default address
	 * and fresh state.
	 */
	protected void release() {
		instance = null;
	}
	
	@Override
	protected void setAddress(String address) {
		this.address = address;
	}
	
	@Override
	protected String getAddress() {
		return address;
	}

	@Override
	protected boolean requiresRoot() {
		return false;
	}

	/**
	 * Closes the port before powerOff cuts power and turns the UART switch off.
	 */
	@Override
	protected void destroy() {
		close();
		powerOff();
	}
}
