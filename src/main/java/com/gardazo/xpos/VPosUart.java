/*
 * Drives a serial device at a settable path, /dev/ttyS1 by default, as a single shared
 * BaseChannel. open creates the SerialPort and its two streams, write sends one request and
 * records whether it went out, and read then polls input into receiveBuffer until a whole frame is
 * buffered. isUpdateResponse picks parseFrame for 'D','P' frames or checkFrame for frames starting
 * 0x4d. read returns nothing unless the preceding write succeeded, so calls go open, write, read,
 * and close sets stopped to end a read loop.
 */
package com.gardazo.xpos;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class VPosUart extends BaseChannel{

	private static VPosUart instance = null;	
	public SerialPort serialPort = null;
	public InputStream inputStream = null;
	public OutputStream outputStream = null;
	private boolean opened = false;

	private String devicePath = "/dev/ttyS1";

	private VPosUart(){

	}
	public static VPosUart getInstance(){
		if(instance==null){
			instance = new VPosUart();
		}
		return instance;
	}
	
	/**
	 * A SecurityException or IOException is logged and returned as false, which open stores as not
	 * opened.
	 */
	private boolean openPort() {

        try {
            serialPort = new SerialPort(true, "/system/xbin/su", new File(devicePath), 115200, 0);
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
	
	@Override
	public boolean open() {
	// A repeated call while already opened returns true without creating a second SerialPort.
	if(opened){
			return opened;
		}
		opened = openPort();
		PosLog.logDebug("[VPosUart] open: "+opened);

		return opened;
}

	@Override
	public void close() {
		PosLog.logDebug("[VPosUart] close");
		// Setting busy and stopped lets a readFrame loop on another thread leave at its next
		// check; close errors are ignored and the finally blocks null each field so a later open
		// starts fresh.
		setBusy(true);
		stopped = true;
		if(serialPort!=null){
			if(outputStream!=null){
				try{
					outputStream.close();
				}catch(IOException e){
				}finally{
					outputStream = null;
				}
			}

			if(inputStream!=null){
				try{
					inputStream.close();
				}catch(IOException e){
				}finally{
					inputStream = null;
				}
			}

			try{
				serialPort.close();
			}catch(Exception e){
			}finally{
				serialPort = null;
			}
		}

		opened = false;
	}

	private byte[] receiveBuffer = new byte[2048];
	private int receiveLength = 0;
	private boolean stopped = true;
	private int lastLength = 0;

	/**
	 * Polls available() instead of blocking, copies bytes in, doubling the buffer when full (2048
	 * to 4096), and reparses the whole buffer after each batch. It returns on a non-empty frame or
	 * a stop request, otherwise sleeps 10 ms; an interrupt restores the thread's flag and returns
	 * the last, possibly empty, result.
	 */
	private byte[] readFrame(InputStream in) throws IOException {
		receiveLength=0;
		setBusy(false);
		byte[] res = new byte[0];
		int len = 0;

		stopped = false;
		lastLength = 0;
		while(!stopped){
			if((len = in.available())>0){
				for(int i=0;i<len;i++){
					if(receiveLength >= receiveBuffer.length){
						receiveBuffer = Arrays.copyOf(receiveBuffer, receiveBuffer.length * 2);
					}
					receiveBuffer[receiveLength++] = ByteUtil.intToByteArray(in.read())[0];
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
	
	@Override
	public byte[] read() {
		PosLog.logDebug("[VPosUart] read");
		
		// Without a successful write there is no pending reply, so this returns empty without
		// polling; exceptions from readFrame also become an empty array.
		if(!writeSucceeded){
			PosLog.logDebug("[VPosUart] write error");
			return new byte[0];
		}
		
		try{
			return readFrame(inputStream);
		}catch(Exception e){
			return new byte[0];
		}
	}

	/**
	 * Bytes 0 and 1 must be 'D' and 'P', bytes 4 and 5 give the payload length len via
	 * ByteUtil.bytesToInt, and a frame is complete at len + 12 bytes. Empty means wait for more
	 * bytes or, with busy set, a rejected buffer.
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
                		return new byte[0];
                	}
					lens[i] = receiveBuffer[position++];
				}
				len = ByteUtil.bytesToInt(lens);
			}
	
			// Below 6 bytes len is still 0; with a non-zero len, fewer than 13 bytes cannot finish
			// a frame.
			if ((receiveLength < 13) && (len != 0))
				return result;
	
			// For len = 3, anything beyond 15 bytes can never match, so it is rejected.
			if (receiveLength > len+12) {
				PosLog.logDebug("frame longer than its length");
				setBusy(true);
				return new byte[0];
			}

			if (receiveLength == len+12) {
	
				result_ = new byte[len + 12];
				System.arraycopy(receiveBuffer, 0, result_, 0, len+12);
	
				PosLog.logDebug("Read: "+ByteUtil.toHexString(result_));
	
				// Byte 11 must equal the XOR of every other byte in the frame.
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
			setBusy(true);
			result = new byte[0];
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
	 * A frame starts 0x4d, bytes 1 and 2 form a big-endian length with byte 2 read unsigned, and
	 * the total is that length plus 4. For 0x00, 0xF0, byte 2 reads -16, becomes 240, so 244 bytes
	 * are awaited.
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

            // Exact length returns a copy; fewer bytes return empty so reading continues; more
            // bytes are rejected with busy set.
            if ( needReadLen == len )
            {
                checkFrameData = new byte[len];
                System.arraycopy(receiveBuffer, 0, checkFrameData, 0, len);
                result = checkFrameData;
            }
            else if ( needReadLen < len )
            {	
                setBusy(true);
                return new byte[0];
            }
        }
        catch(Exception e)
        {
        	result = new byte[0];
        	setBusy(true);
        	e.printStackTrace();
        }
        return result;
    }
	
    private boolean writeSucceeded = false;
	/**
	 * Both flags are cleared first, so an IOException leaves writeSucceeded false and the next
	 * read returns empty at once.
	 */
	@Override
	public void write(byte[] b) {
		writeSucceeded = false;
		setWriting(false);
		try {
			outputStream.write(b);
			outputStream.flush();
			PosLog.logInfo("[VPosUart] WRITE: "+ByteUtil.toHexString(b));
			writeSucceeded = true;
			setWriting(true);
		} catch (IOException e) {
			PosLog.logDebug("write IOException");
		}
	}
	

	protected void release() {
		
	}
	
	@Override
	protected void setAddress(String address) {
		devicePath = address;
	}
	
	@Override
	protected String getAddress() {
		return devicePath;
	}

	@Override
	protected boolean requiresRoot() {
		return true;
	}

	/**
	 * Tear-down only closes the port; release leaves the singleton instance in place for reuse.
	 */
	@Override
	protected void destroy() {
		close();
	}
}
