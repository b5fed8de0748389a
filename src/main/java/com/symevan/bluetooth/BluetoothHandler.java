/*
 * BluetoothHandler opens an RFCOMM socket to a card reader, reads replies through a
 * BluetoothReader thread on its input stream, and sends hex commands through a HexWriter on its
 * output stream. Replies come back through onParseData, which stores the latest one in
 * lastResponse and forwards it to every SwipeListener. getDataWithCipherCode sends a framed
 * command and then polls lastResponse until a reply arrives or the timeout passes. Writes have no
 * effect until connect succeeds. close releases the reader, writer and socket in that order, and
 * onDestroy also turns Bluetooth off if it was off when the handler was created.
 */
package com.symevan.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.symevan.BluetoothReader;
import com.symevan.CipherCode;
import com.symevan.HexWriter;
import com.symevan.SwipeEvent;
import com.symevan.SwipeHandler;
import com.symevan.SwipeListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 使用蓝牙连接读写器的处理器对象
 */
public class BluetoothHandler extends SwipeHandler {
	
	/**
	 * 蓝牙接口
	 */
	private BluetoothSocket socket;
	/**
	 * 读数据对象
	 */
	private BluetoothReader reader;
	/**
	 * 写数据对象
	 */
	private HexWriter writer;
	/**
	 * 设备连接状态监听器
	 */
	private List listeners = new ArrayList();
	/**
	 * 在开始的时候蓝牙是否已启用，如果在开始的时候是禁用蓝牙，那么销毁的时候还需要关闭蓝牙
	 */
	private boolean wasBluetoothEnabled = true;
	/**
	 * 设备连接状态
	 */
	private boolean connected = false;
	/**
	 * 重复次数
	 */
	private int retryCount = 0;
	/**
	 * 超时时间（秒）
	 */
	private int timeout = 5;
	/**
	 * 最后一次返回的命令响应
	 */
	private volatile String lastResponse = null;
	
	/**
	 * The broadcast receiver registered by the superclass is removed here, and the adapter's state
	 * is recorded once so onDestroy can restore it.
	 */
	public BluetoothHandler(Context context) {
		super(context);
		// 取消广播监听
		unregisterReceiver();
		// 记录在开始的时候蓝牙是否已启用，如果在开始的时候是禁用蓝牙，那么销毁的时候还需要关闭蓝牙
		BluetoothAdapter bAdapt = BluetoothAdapter
				.getDefaultAdapter();
		// With no adapter, wasBluetoothEnabled keeps its default of true, so onDestroy will never
		// try to disable anything.
		if (bAdapt != null)
			wasBluetoothEnabled = bAdapt.isEnabled();
	}
	
	/**
	 * 打开蓝牙
	 * 
	 * @return true - 返回true表示成功启动了一个操作打开蓝牙 
	 * 		 否则返回false，可能设备不支持蓝牙或蓝牙状态是未准备好(state is not STATE_OFF)
	 */
	public boolean enable() {
		BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
		if (a != null){
			if (!a.isEnabled()) {
				return a.enable();
			}
		}
		
		// False covers a missing adapter and an adapter that is already on, so false does not mean
		// Bluetooth is off.
		return false;
	}
	
	/**
	 * 关闭蓝牙
	 * 
	 * @return true - 返回true表示成功启动了一个操作禁用蓝牙 false 否则 ,本地蓝牙适配器不能启动
	 */
	public boolean disable() {
		BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
		if (a != null){
			if (a.isEnabled()) {
				return a.disable();
			}
		}
		
		return false;
	}
	
	/**
	 * 蓝牙是否启动
	 * @return
	 */
	public boolean isEnable(){
		BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
		if (a == null)
			return false;
		
		return a.isEnabled();
	}
	
	/**
	 * 加入整个设备的连接或断开的监听器
	 * @param listener 监听器
	 */
	@Override
	public void addSwipeListener(SwipeListener listener){
		listeners.add(listener);
	}
	
	/**
	 * 删除设备的连接或断开的监听器
	 * @param listener 监听器
	 */
	@Override
	public void removeSwipeListener(SwipeListener listener){
		listeners.remove(listener);
	}

	/**
	 * 获取重复次数
	 * @return
	 */
	@Override
	public int getRetryCount() {
		return retryCount;
	}

	/**
	 * 设置重复次数(用于重复读取)
	 * @param retryCount 重复次数
	 */
	@Override
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * 获取超时时间(秒)
	 * @return
	 */
	@Override
	public int getTimeout() {
		return timeout;
	}

	/**
	 * 设置超时时间(秒)
	 * @param timeout
	 */
	@Override
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * 连接
	 * 
	 * @param device
	 */
	public synchronized void connect(BluetoothDevice device) {
		// The socket is created through reflection on channel 1, and any failure, checked or not,
		// reaches the caller as an IllegalArgumentException.
		try {
			// 通过反射在通道1上创建RFCOMM接口
			socket = (BluetoothSocket) device.getClass()
					.getMethod("createRfcommSocket", int.class)
					.invoke(device, 1);

			try {
				socket.connect();
			} catch (IOException ce) {
				// A failed connect closes the socket and clears the field before rethrowing, so no
				// reader or writer is ever built on it.
				try {
					socket.close();
				} catch (IOException ignored) {
				}
				socket = null;
				throw ce;
			}

			// 开始读操作
			this.reader = new BluetoothReader(this, socket.getInputStream());
			this.reader.start();
			// 设置写操作
			this.writer = new HexWriter(socket.getOutputStream());
			// 设备连接状态变化
			setConnected(true);
		} catch (final Exception e) {
			throw new IllegalArgumentException("Connection Failed!", e);
		}
	}

	/**
	 * 设置设备连接状态
	 * 
	 * @param connected
	 *            设备连接状态
	 */
	private void setConnected(boolean connected) {
		// Listeners are told only about a change to true; disconnection is reported from close
		// instead.
		if (this.connected != connected) {
			this.connected = connected;

			Iterator i = listeners.iterator();
			while (i.hasNext()) {
				SwipeListener sl = (SwipeListener) i.next();
				if (connected) {
					sl.onConnected(new SwipeEvent(this, SwipeEvent.TYPE_CONNECTED,
							"Device is connected!"));
				}
			}
		}
	}

	@Override
	public boolean isConnected() {
		return this.connected;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.symevan.SwipeHandler#isPowerOn()
	 */
	@Override
	public boolean isPowerOn() {
		return isConnected();
	}

	/**
	 * 当解析到数据流时触发
	 * 
	 * @param data
	 *            数据流
	 */
	@Override
	public void onParseData(String data) {
		// The reply is stored before listeners run, and the field is volatile, so the thread
		// polling in getDataWithCipherCode sees it.
		this.lastResponse = data;
		Iterator i = listeners.iterator();
		while (i.hasNext()) {
			SwipeListener sl = (SwipeListener) i.next();
			sl.onParseData(new SwipeEvent(this, SwipeEvent.TYPE_PARSEDATA, data));
		}

	}

	/**
	 * 写同步指令
	 * 
	 * @param hex
	 *            指令
	 */
	@Override
	public void writeCipherCode(String hex) {
		if (isConnected() && this.writer != null) {
			// Frame = "02" + hex + XOR of all bytes as two digits; e.g. "0A 05" gives 0x0A^0x05 =
			// 0x0F, sent as "020A050F". The digit count must be even, and empty input sends
			// "0200". When not connected the command is dropped silently.
			hex = hex.replaceAll(" ", "");
			int len = hex.length();
			int result = 0;
			for (int i = 0; i < len; i += 2) {
				if (i == 0)
					result = Integer.parseInt(hex.substring(i, i + 2), 16);
				else
					result = result
							^ Integer.parseInt(hex.substring(i, i + 2), 16);
			}

			String lrc = Integer.toHexString(result);
			if (lrc.length() != 1)
				this.writer.writeHex("02" + hex
						+ Integer.toHexString(result));

			else
				this.writer.writeHex("02" + hex + "0"
						+ Integer.toHexString(result));
		}
	}

	/**
	 * 向写操作发送数据
	 * 
	 */
	@Override
	public String getDataWithCipherCode(String hex) {
		// The command is tried retryCount+1 times, and each try waits up to timeout*1000 ms in 100
		// ms steps (50 polls for 5 s). A missing reply or an error, failure or invalid reply
		// counts as a failed try. After the last try the method returns that last value, which may
		// be null or an error string.
		int count = retryCount + 1;
		while (count > 0) {
			if (!isConnected())
				return null;

			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}

			// Clearing the field first stops a reply from an earlier command being taken as the
			// answer to this one.
			this.lastResponse = null;
			writeCipherCode(hex);
			int time = 0;
			while (this.lastResponse == null && time < timeout * 1000) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				time += 100;
			}

			if (this.lastResponse == null
					|| this.lastResponse.equalsIgnoreCase(CipherCode.ERROR_RESPONSE)
					|| this.lastResponse.equalsIgnoreCase(CipherCode.FAILURE_RESPONSE)
					|| this.lastResponse.equalsIgnoreCase(CipherCode.INVALID_RESPONSE))
				count--;
			else
				return this.lastResponse;
		}
		return this.lastResponse;
	}

	/**
	 * 关闭客户端
	 */
	public void close() {
		// Each release step swallows its own exception so the later resources are still freed.
		try {
			if (this.reader != null)
				this.reader.stop();
		} catch (Exception e) {
		}
		this.reader = null;

		try {
			if (this.writer != null) {
				HexWriter writer = this.writer;
				try {
					writer.stream.close();
				} catch (IOException e) {
				}
				writer.stream = null;
			}
		} catch (Exception e) {
		}
		this.writer = null;

		try {
			if (this.socket != null)
				this.socket.close();
		} catch (Exception e) {
		}
		socket = null;
		
		// connected is set directly rather than through setConnected, so every call to close
		// notifies listeners of a disconnect, even when no connection was made.
		this.connected = false;
		Iterator i = listeners.iterator();
		while (i.hasNext()) {
			SwipeListener sl = (SwipeListener) i.next();
			sl.onDisconnected(new SwipeEvent(this, SwipeEvent.TYPE_DISCONNECTED,
					"Device is disconnected!"));
		}
	}
	
	@Override
	public void onDestroy() {
		// Bluetooth is turned off only when it was disabled at construction.
		close();
		
		// 关闭的时候，如果在开始处理的时候蓝牙是关闭状态的话那么就关闭蓝牙
		BluetoothAdapter bAdapt = BluetoothAdapter.getDefaultAdapter();
		if (bAdapt != null)
			if (!wasBluetoothEnabled)
				bAdapt.disable();
	}
}
