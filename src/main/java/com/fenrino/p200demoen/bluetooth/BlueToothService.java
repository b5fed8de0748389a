package com.fenrino.p200demoen.bluetooth;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.fenrino.p200demoen.DeviceBluetoohList;
import com.fenrino.p200demoen.P200Demo;
import com.fenrino.p200demoen.activity.EMVDemo;
import com.fenrino.p200demoen.activity.EMVDemoEnterAmount;
import com.fenrino.p200demoen.app.ActivityApp;
import com.fenrino.p200demoen.global.AuthorizeHandler;
import com.fenrino.p200demoen.global.Global;
import com.fenrino.p200demoen.global.ResultHandler;
import com.fenrino.p200demoen.global.TerminalIdHandler;
import com.fenrino.p200demoen.model.BlueToothDevice;
import com.fenrino.p200demoen.pockdata.PocketPos;
import com.fenrino.p200demoen.util.NumberUtil;
import com.fenrino.p200demoen.util.StringUtil;
import com.fenreren.error.MitError;
import com.telvinix.beans.responseEmvBB;
import com.telvinix.helper.MessageBB;
import com.telvinix.utilities.Utilerias;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 蓝牙管理服务
 */
@SuppressLint("HandlerLeak")
public class BlueToothService extends Service implements MessageBB {
	private static BluetoothAdapter mBtAdapter;

	public void onCreate(Bundle savedInstanceState) {

	}

	// 启动接收线程
	public void startReceiveThread() {
		isreceive = true;
		receivethread = new ReceiveThread();
		receivethread.start();
	}

	// 停止接收线程
	public void stopReceiveThread() {
		isreceive = false;
	}

	@Override
	public void onDestroy() {
		stopReceiveThread();
		closeSocket();
		try {
			unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException e) {
			// receiver was not registered
		}
		super.onDestroy();
	}

	// 开启服务
	@Override
	public void onStart(Intent intent, int startId) {
		if (intent != null) {
			uiactivity = new P200Demo();
			new ActivityApp().setUiactivty(P200Demo.activity);

			mBtAdapter = BluetoothAdapter.getDefaultAdapter();
			isEMVError = false; // Reseteo de bandera EMV
			isFirstEMVError = true;

			if (mBtAdapter != null) {
				// MAC的键值读取
				String macaddress = intent.getStringExtra("macaddress");
				String stopservice = intent.getStringExtra("stopservice");
				if (macaddress != null && macaddress.length() > 0) {
					// 跟新设备进行蓝牙连接
					final BlueToothDevice bdevice = new BlueToothDevice();
					bdevice.setDevicemac(macaddress);
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (connectToDevice(bdevice)) {
								// 启动蓝牙硬件接收线程
								startReceiveThread();
							}
						}
					}).start();
				}
				if (stopservice != null && stopservice.length() > 0) {
					// 停止接收线程
					stopReceiveThread();
					if (socket != null) {
						try {
							if (mBtAdapter != null) {
								mBtAdapter.cancelDiscovery();
							}
							socket.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			super.onStart(intent, startId);
		}

	}

	@Override
	public boolean onUnbind(Intent intent) {
		stopReceiveThread();
		return super.onUnbind(intent);
	}

	// 通讯主线程
	class ReceiveThread extends Thread {
		public void run() {
			while (isreceive) {
				if (btInput != null) {
					try {
						byte[] temp = new byte[2048];
						int len = btInput.read(temp);

						if (len > 0) {
							btBuf = new byte[len];
							System.arraycopy(temp, 0, btBuf, 0, btBuf.length);
							for (int i = 0; i < btBuf.length; i++) {
								if (btBuf[i] == (byte) 0xc0) {
									flag = true;
									tempPackdata = new Vector<Byte>();
								}
								if (flag) {
									tempPackdata.add(btBuf[i]);
								}
								if (btBuf[i] == (byte) 0xc1) {
									flag = false;
									// 解析数据包
									while (isHandle == true) {
										;
									}
									packdata = tempPackdata;
									isHandle = true;
									// 发送消息
									sendMsg(3);
								}
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						if (!isreceive) break; // cerrado por disconnect()
						isreceive = false;
						Thread thread = new Thread(STATE_EMV_GET_FAILED);
						isEMVError = true;
						thread.start();
					}
				}
			}
		}
	}

	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		BlueToothService getService() {
			return BlueToothService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	// 蓝牙硬件的开启方式
	public void openBluetoothDevice() {
		if (mBtAdapter != null && mBtAdapter.isEnabled() == false) {
			mBtAdapter.enable();
		}
	}

	public static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";

	public static BluetoothSocket socket;
	public static OutputStream MsgWriter;

	public static volatile boolean isreceive = false; // 是否接收
	public static volatile boolean isHandle = false; // 是否解析

	public static final int STATE_NONE = 0; // 初始状态

	public static final int STATE_LISTEN = 1;

	private static String msrTrack1, msrTrack2;

	public static final int STATE_CONNECTED_ANALDATA = 5;
	public static final int STATE_CONNECTED_DOSUCCESS = 6;
	public static final int STATE_CONNECTED_SERVER = 7;
	public static final int STATE_CANCEL_POS = 8;
	public static final int STATE_EMV_GET_TERMINAL_ID = 53;
	private static InputStream btInput = null;
	public static responseEmvBB beanxml;
	private boolean isChipAndPin;
	private P200Demo uiactivity;
	private boolean flag = false;

	public static AuthorizeHandler authorizeHandler;
	private boolean isEMVError;
	private boolean isFirstEMVError;

	public byte[] btBuf;
	public Vector<Byte> packdata = new Vector<Byte>(2048);
	private Vector<Byte> tempPackdata = new Vector<Byte>();
	public static List<BlueToothDevice> contentlist = new ArrayList<BlueToothDevice>();
	public ReceiveThread receivethread;

	public static boolean connectToDevice(String mac) {
		try {
			BluetoothDevice btDev = mBtAdapter.getRemoteDevice(mac);
			socket = btDev.createRfcommSocketToServiceRecord(UUID
					.fromString(SPP_UUID));
			socket.connect();
			if (socket != null) {
				btInput = socket.getInputStream();
				MsgWriter = socket.getOutputStream();
				return true;
			}
			return false;
		} catch (IOException e) {
			closeSocket();
			return false;
		}
	}

	/** Stops discovery and closes the socket, printing what fails. */
	private static void closeSocket() {
		try {
			if (mBtAdapter != null) {
				mBtAdapter.cancelDiscovery();
			}
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}
	
	public boolean connectToDevice(BlueToothDevice device) {
		
		try {
			
			String address = device.getDevicemac().trim();
			Utilerias.println("address "+address); 
			
			if(address.endsWith(".bb")){
				int index = address.lastIndexOf(".");
				address = address.substring(0, index);
			}
			Utilerias.println("address despues "+address); 

			if (socket != null) {
				stopReceiveThread();
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				socket = null;
				if (receivethread != null) {
					receivethread.join();
				}
			}
				
		
			BluetoothDevice btDev = mBtAdapter.getRemoteDevice(address);
			

			if (btDev.getBondState() == BluetoothDevice.BOND_NONE) {
				socket = null; // no se reutiliza el socket de una conexión anterior
				Utilerias.println("BluetoothDevice.BOND_NONE ");
				Boolean returnValue = false;
				Method createBondMethod = BluetoothDevice.class
						.getMethod("createBond");
				returnValue = (Boolean) createBondMethod.invoke(btDev);

				if (returnValue) {
					Utilerias.println("returnValue ");
					socket = btDev.createRfcommSocketToServiceRecord(UUID
							.fromString(SPP_UUID));
					Method m = btDev.getClass().getMethod("createRfcommSocket",
							new Class[] { int.class });

					socket = (BluetoothSocket) m.invoke(btDev, 1);
					socket.connect();
				}
			} else {
				Utilerias.println("returnValue false");
				socket = btDev.createRfcommSocketToServiceRecord(UUID
						.fromString(SPP_UUID));
				Utilerias.println("createRfcommSocketToServiceRecord");
				Method m = btDev.getClass().getMethod("createRfcommSocket",
						new Class[] { int.class });
				Utilerias.println("createRfcommSocket");
				socket = (BluetoothSocket) m.invoke(btDev, 1);
				Utilerias.println("socket init");

				socket.connect();
				Utilerias.println("fin");
			}

			if (socket != null) {
				Utilerias.println("socket ");
				btInput = socket.getInputStream();
				MsgWriter = socket.getOutputStream();
				Thread thread = new Thread(STATE_CONNECTED);
				thread.start();
				return true;
			}
			Utilerias.println("socket null ");
			new Thread(STATE_CONNECTED_FAILED).start();
			return false;

		} catch (Exception e) {
			e.printStackTrace();
			Thread thread = new Thread(STATE_CONNECTED_FAILED);
			thread.start();
			try {
				if (mBtAdapter != null) {
					mBtAdapter.cancelDiscovery();
				}
				if (socket != null) {
					socket.close();
					socket = null;
				}
			} catch (Exception ee) {
				throw new RuntimeException(e);
			}
			return false;
		}
	}

	// 连接该蓝牙设备
	Runnable STATE_CONNECTED = new Runnable() {
		@Override
		public void run() {
			P200Demo.setResult("Conectado");
		}
	};

	// 显示卡信息
	Runnable STATE_SHOW_CARDINFO = new Runnable() {
		@Override
		public void run() {
			uiactivity.track(msrTrack1, msrTrack2);
		}
	};

	// 操作失败
	Runnable STATE_SHOW_NACK = new Runnable() {
		@Override
		public void run() {
			MitError mitError = new MitError();
			mitError.setDescripcion("Error en la terminal P200. Favor de intertar de nuevo.");
			mitError.setTipo(1);
			P200Demo.setMitError(mitError);
		}
	};

	Runnable STATE_EMV_INIT_SUCCESS = new Runnable() {
		@Override
		public void run() {
			if (Global.topActivity == null
					|| !Global.topActivity.getClass().getName()
							.equals("com.fenrino.p200demoen.activity.EMVDemoEnterAmount")) {
				EMVDemoEnterAmount enterAmount = new EMVDemoEnterAmount(
						P200Demo.user_amount);
				enterAmount.proccesEMV();
			}
		}
	};

	// EMV交易成功
	Runnable STATE_EMV_TRANSACTION_SUCCESS = new Runnable() {
		@Override
		public void run() {
			if (Global.topActivity == null
					|| !Global.topActivity.getClass().getName()
							.equals("com.fenrino.p200demoen.activity.EMVDemo")) {
				EMVDemo emv = new EMVDemo();
				emv.getTags();
				if (isChipAndPin) {
					beanxml.setChipAndPin(true);
				}
				uiactivity.tag(authorizeHandler, beanxml);
			}
		}
	};

	// 设备连接失败
	Runnable STATE_CONNECTED_FAILED = new Runnable() {
		@Override
		public void run() {
			if (DeviceBluetoohList.int_sizeDev > DeviceBluetoohList.int_indiceDev) {
				DeviceBluetoohList.int_indiceDev = DeviceBluetoohList.int_indiceDev + 1;
				DeviceBluetoohList dl = new DeviceBluetoohList(
						P200Demo.activity);
				dl.init();
			} else {
				DeviceBluetoohList.int_indiceDev = 0;
				BlueToothService.this.stopSelf();
				P200Demo.setResult("Desconectado");
			}
		}
	};

	// 启动EMV交易的失败
	Runnable STATE_EMV_GET_FAILED = new Runnable() {
		@Override
		public void run() {
			Utilerias.println("STATE_EMV_GET_FAILED*****");
			
			// Validción para mostrar un solo error en EMV
			MitError mitError = new MitError();
			mitError.setDescripcion("Declinada EMV");
			mitError.setTipo(1);

			if (isEMVError && isFirstEMVError) {
				// Muestra Pantalla Error EMV
				P200Demo.setMitError(mitError);
			}
			
			isFirstEMVError = false;

		}
	};

	// 关闭蓝牙扫描
	public void closeDiscovery() {
		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
			// 注销注册广播
			unregisterReceiver(mReceiver);
		}
		P200Demo.setDisplayText("Stop scanning");
	}

	// 启动蓝牙硬件和扫描
	public void startScan() {
		if (contentlist != null) {
			contentlist.clear();
		}
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		openBluetoothDevice();
		doDiscovery();
	}

	// 蓝牙扫描
	public void doDiscovery() {
		// 设定过滤器
		IntentFilter filter;
		filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// 注册广播
		registerReceiver(mReceiver, filter);
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mReceiver, filter);
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}
		mBtAdapter.startDiscovery();
	}

	// 广播注册
	@SuppressLint("HandlerLeak")
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@SuppressLint("HandlerLeak")
		@Override
		public void onReceive(Context context, Intent intent) {
			P200Demo.setDisplayText("Scanning...");
			// 获取Intent的action
			String action = intent.getAction();
			// 获取当前扫描到的蓝牙设备
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// 获取设备的名称及MAC地址
				BlueToothDevice bdevice = new BlueToothDevice();
				if (device.getName() != null) {
					bdevice.setDevicename(device.getName());
				}
				if (device.getAddress() != null) {
					bdevice.setDevicemac(device.getAddress());
				}
				if (contentlist != null) {
					contentlist.add(bdevice);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				sendMsg(1);
			}
		}
	};

	// 判断 content 中从 offset 开始是否还有 length 个字节
	private static boolean isWithin(byte[] content, int offset, int length) {
		return offset >= 0 && length >= 0
				&& length <= content.length - offset;
	}

	// 主线程消息的处理
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	// Keeps the XML reader from resolving external entities sent by the device
	private static void disableExternalEntities(XMLReader xmlReader) {
		try {
			xmlReader.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			xmlReader.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
		} catch (Exception e) {
			// feature not supported by this parser
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			byte[] bufferPack;
			int i;
			int size;
			ResultHandler resultHandler;
			SAXParserFactory saxParserFactory;
			XMLReader xmlReader;
			String emvErrorCode;
			String amount;
			String pan;
			char[] asteriskChar;
			String asterisks;
			String emvCommands;
			byte[] emv;
			byte[] commandcancel;

			if (!Thread.currentThread().isInterrupted()) {
				Utilerias.println("handleMessage " + msg.what);
				switch (msg.what) {
				case 3:
					// 解析数据包
					size = packdata.size();
					bufferPack = null;
					bufferPack = new byte[size];
					try {
						for (i = 0; i < size; i++) {
							bufferPack[i] = packdata.get(i);
						}
					} catch (ArrayIndexOutOfBoundsException e) {
						Utilerias.println("ArrayIndexOutOfBoundsException "
								+ e.getMessage());
					}
					byte[] buffer = PocketPos.FrameUnpack(bufferPack, 0,
							bufferPack.length);
					if (buffer != null) {
						String info;
						byte[] dataContent;
						int dataContentSize;
						byte[] content;
						byte typeFrame = buffer[0];
						switch (typeFrame) {
						case (byte) 0x90: {
							Utilerias.println("case 0x90 - 256: ");
							info = StringUtil.toHexString(bufferPack);
							Global.cardinfo = info;
							Global.msrTrack1 = "";
							Global.msrTrack2 = "";
							Global.msrTrack3 = "";
							Thread thread = new Thread(STATE_SHOW_CARDINFO);
							thread.start();
							break;
						}

						case 3:
							Utilerias.println("case PocketPos.FRAME_ETX: ");
							if (Global.printBmpFlag
									&& printBmpResponseListner != null) {
								if (Global.printBmpSpaceFlag) {
									printBmpResponseListner
											.onPrintingSpaceResponse();
								} else {
									printBmpResponseListner.onResponse();
								}
							}
							if (Global.printBarcodeFlag
									&& barcodePrintingResponseListner != null) {
								if (Global.printBarcodeSpaceFlag) {
									barcodePrintingResponseListner
											.onPrintingSpaceResponse();
								} else {
									barcodePrintingResponseListner
											.onResponse();
								}
							}
							if (Global.printQRcodeFlag
									&& qrcodePrintingResponseListner != null) {
								qrcodePrintingResponseListner.onResponse();
							}
							if (Global.piccDisplay) {
								Global.piccDisplay = false;
								if (piccResponseListner != null) {
									piccResponseListner.onDisplayResponse();
								}
							}
							break;

						case 4:
							Utilerias.println("case PocketPos.FRAME_EOT: ");
							if (Global.iccDisplay) {
								Global.iccDisplay = false;
								int timeoutICC = 30;
								String openSlot = "\u00011" + timeoutICC;
								byte[] contentOpenSlot = openSlot.getBytes();
								byte[] commandOpenSlot = PocketPos.FramePack(
										(byte) 78, contentOpenSlot, 0,
										contentOpenSlot.length);
								sendSocketMsg(commandOpenSlot);
								Global.iccFlag = true;
							}
							if (Global.msrDisplay) {
								Global.msrDisplay = false;
								int timeoutMSR = 30;
								byte[] contentMSR = String.valueOf(timeoutMSR)
										.getBytes();
								byte[] data2 = new byte[contentMSR.length + 4];
								System.arraycopy(contentMSR, 0, data2, 0,
										contentMSR.length);
								data2[data2.length - 4] = 1;
								data2[data2.length - 3] = 1;
								data2[data2.length - 2] = 1;
								data2[data2.length - 1] = 0;
								byte[] commandMSR = PocketPos.FramePack(
										(byte) 72, data2, 0, data2.length);
								sendSocketMsg(commandMSR);
								Global.msr = true;
							}
							break;

						case 6:
							Utilerias.println("case PocketPos.FRAME_ACK: ");
							if (Global.iccFlag) {
								Global.iccFlag = false;

								if (iccResponseListner != null) {
									iccResponseListner.onResponse();
								}
							} else if (Global.piccFlag) {
								Global.piccFlag = false;
								if (piccResponseListner != null) {
									piccResponseListner.onResponse();
								}
							}

							break;

						case 78:
							Utilerias
									.println("case PocketPos.FRAME_TOF_ICC: ");
							String data = "";
							if (buffer[1] == 0x31) {
								data += "Slot: ";
							}
							dataContentSize = buffer.length - 2;
							dataContent = new byte[dataContentSize];
							System.arraycopy(buffer, 2, dataContent, 0,
									dataContentSize);
							data += StringUtil.toHexString(dataContent);
							Global.slot1 = data;
							String closeSlot = "\u00031";
							if (iccResponseListner != null) {
								iccResponseListner.onResponse(dataContent);
							}
							break;
						case 77:
							Utilerias
									.println("case PocketPos.FRAME_TOF_PWD: ");
							if (pinResponseListner != null) {
								pinResponseListner.onResponse(buffer);
							}
							break;

						case 72:
							Utilerias.println("case PocketPos.FRAME_MSR: ");
							if (Global.msr) {
								Global.msr = false;
							}
							content = buffer;
							if (content != null) {
								String trackone = "";
								String tracktwo = "";
								String trackthree = "";
								int offset = 1;
								do {
									if (offset >= content.length - 2) {
										isHandle = false;
										return;
									}
									byte cardinfotracknumber = content[offset];
									if (StringUtil.toHexChar(cardinfotracknumber) != '1'
											&& StringUtil.toHexChar(cardinfotracknumber) != '2'
											&& StringUtil.toHexChar(cardinfotracknumber) != '3') {
										isHandle = false;
										return;
									}
									byte[] tracknumberlength = new byte[4];
									if (StringUtil
											.toHexChar(cardinfotracknumber) == '1') {
										trackone = "";
										if (!isWithin(content, offset + 1, 4)) {
											isHandle = false;
											return;
										}
										tracknumberlength[0] = content[offset + 1];
										tracknumberlength[1] = content[offset + 2];
										tracknumberlength[2] = content[offset + 3];
										tracknumberlength[3] = content[offset + 4];
										offset = offset + 4;
										int tracklength = NumberUtil
												.parseInt(tracknumberlength,
														0,
														tracknumberlength.length,
														10);
										if (!isWithin(content, offset + 1, tracklength)) {
											isHandle = false;
											return;
										}
										byte[] trackcontent = new byte[tracklength];
										System.arraycopy(content, offset + 1,
												trackcontent, 0,
												tracklength);
										try {
											trackone = new String(
													trackcontent, "utf-8");
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
										offset += tracklength;
										offset++;
									}
									if (StringUtil
											.toHexChar(cardinfotracknumber) == '2') {
										tracktwo = "";
										if (!isWithin(content, offset + 1, 4)) {
											isHandle = false;
											return;
										}
										tracknumberlength[0] = content[offset + 1];
										tracknumberlength[1] = content[offset + 2];
										tracknumberlength[2] = content[offset + 3];
										tracknumberlength[3] = content[offset + 4];
										offset = offset + 4;
										int tracklength = NumberUtil
												.parseInt(tracknumberlength,
														0,
														tracknumberlength.length,
														10);
										if (!isWithin(content, offset + 1, tracklength)) {
											isHandle = false;
											return;
										}
										byte[] trackcontent = new byte[tracklength];
										System.arraycopy(content, offset + 1,
												trackcontent, 0,
												tracklength);
										try {
											tracktwo = new String(
													trackcontent, "utf-8");
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
										offset += tracklength;
										offset++;
									}
									if (StringUtil
											.toHexChar(cardinfotracknumber) == '3') {
										trackthree = "";
										if (!isWithin(content, offset + 1, 4)) {
											isHandle = false;
											return;
										}
										tracknumberlength[0] = content[offset + 1];
										tracknumberlength[1] = content[offset + 2];
										tracknumberlength[2] = content[offset + 3];
										tracknumberlength[3] = content[offset + 4];
										offset = offset + 4;
										int tracklength = NumberUtil
												.parseInt(tracknumberlength,
														0,
														tracknumberlength.length,
														10);
										if (!isWithin(content, offset + 1, tracklength)) {
											isHandle = false;
											return;
										}
										byte[] trackcontent = new byte[tracklength];
										System.arraycopy(content, offset + 1,
												trackcontent, 0,
												tracklength);
										try {
											trackthree = new String(
													trackcontent, "utf-8");
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
										offset += tracklength;
										offset++;
									}
								} while (offset <= content.length - 2);
								if (trackone.length() > 0) {
									Global.msrTrack1 = "s Track 1\n"
											+ trackone
											+ "\n";
								} else {
									Global.msrTrack1 = "";
								}
								if (tracktwo.length() > 0) {
									Global.msrTrack2 = "s Track 2\n"
											+ tracktwo + "\n";
								} else {
									Global.msrTrack2 = "";
								}
								if (trackthree.length() > 0) {
									Global.msrTrack3 = "s Track 3\n"
											+ trackthree + "\n";
								} else {
									Global.msrTrack3 = "";
								}
								
								Global.cardinfo = "Track 1\n" + trackone
										+ "\n\n\n" + "Track 2"
										+ "\n" + tracktwo
										+ "\n\n\n" + "Track 3"
										+ "\n" + trackthree;
								msrTrack1 = trackone;
								msrTrack2 = tracktwo;
								Thread thread = new Thread(STATE_SHOW_CARDINFO);
								thread.start();
							}
							break;
						case 21:
							Utilerias.println("case PocketPos.FRAME_NACK: ");
							if (Global.printBmpFlag) {
								if (printBmpResponseListner != null) {
									printBmpResponseListner.onErrorResponse();
								}
							} else if (Global.printBarcodeFlag) {
								if (barcodePrintingResponseListner != null) {
									barcodePrintingResponseListner
											.onErrorResponse();
								}
							} else if (Global.printQRcodeFlag) {
								if (qrcodePrintingResponseListner != null) {
									qrcodePrintingResponseListner
											.onErrorResponse();
								}
							} else if (Global.piccDisplay) {
								Global.piccDisplay = false;
								if (piccResponseListner != null) {
									piccResponseListner.onDisplayError();
								}
							} else if (Global.piccFlag) {
								Global.piccFlag = false;
								if (piccResponseListner != null) {
									piccResponseListner
											.onPiccResponseError(buffer);
								}
							} else if (Global.msr) {
								Global.msr = false;
								int timeoutMSR = 30;
								byte[] contentMSR = String.valueOf(timeoutMSR)
										.getBytes();
								byte[] data2 = new byte[contentMSR.length + 4];
								System.arraycopy(contentMSR, 0, data2, 0,
										contentMSR.length);
								data2[data2.length - 4] = 1;
								data2[data2.length - 3] = 1;
								data2[data2.length - 2] = 1;
								data2[data2.length - 1] = 0;
								byte[] commandMSR = PocketPos.FramePack(
										(byte) 72, data2, 0,
										data2.length);
								BlueToothService.sendSocketMsg(commandMSR);
							} else if (Global.chooseState == 40) {
								P200Demo
										.setDisplayText("Please inject key on P200");
							} else {
								// Mascara de error de NACK cuando no habia
								// transaccion
								Thread thread = new Thread(STATE_SHOW_NACK);
								thread.start();
							}
							break;

						case 64:
							if (piccResponseListner != null) {
								piccResponseListner.onResponse(buffer);
							}
							break;

						case 69:
							Utilerias
									.println("case PocketPos.FRAME_TOF_EMV: ");
							byte[] emvContent = buffer;
							String emvXml = new String(emvContent, 1,
									emvContent.length - 1);
							if (emvXml.charAt(0) == '<') {
								switch (Global.emvState) {
								case 61:
									Utilerias
											.println("case StateDefine.STATE_EMV_INIT: ");
									saxParserFactory = SAXParserFactory
											.newInstance();
									resultHandler = new ResultHandler();
									try {
										xmlReader = saxParserFactory
												.newSAXParser().getXMLReader();
										disableExternalEntities(xmlReader);
										xmlReader
												.setContentHandler(resultHandler);
										xmlReader.parse(new InputSource(
												new StringReader(emvXml)));
									} catch (Exception e) {
										Utilerias.println("EXPECTION case StateDefine.STATE_EMV_INIT: ");
										e.printStackTrace();
									}
									if ("success".equalsIgnoreCase(resultHandler
											.getStatus())) {
										Utilerias.println("sucess");
										if ((Global.isLanguageChanged & true) == true) {
											if (!Global.language
													.equalsIgnoreCase("zh")) {
												Utilerias.println("zh");
												Global.emvState = 66;
												sendSocketMsg(StringUtil
														.hexStringToBytes("C0 45 01 30 33 34 32 43 6F 6D 6D 61 6E 64 3D 53 65 74 4C 61 6E 67 75 61 67 65 26 49 6E 73 65 72 74 43 61 72 64 3D 31 2C 31 2C 31 2C 00 50 00 6C 00 65 00 61 00 73 00 65 3B 32 2C 31 2C 31 2C 00 49 00 6E 00 73 00 65 00 72 00 74 00 20 00 43 00 61 00 72 00 64 3B 26 42 75 73 79 3D 31 2C 31 2C 31 2C 00 50 00 72 00 6F 00 63 00 65 00 73 00 73 00 69 00 6E 00 67 3B 32 2C 31 2C 31 2C 00 50 00 6C 00 65 00 61 00 73 00 65 00 20 00 57 00 61 00 69 00 74 3B 26 41 6D 6F 75 6E 74 3D 31 2C 31 2C 33 2C 00 41 00 6D 00 6F 00 75 00 6E 00 74 00 3A 3B 32 2C 31 2C 31 2C 00 23 00 41 00 4D 00 4F 00 55 00 4E 00 54 00 23 3B 26 56 65 72 69 66 79 50 69 6E 53 75 63 63 65 73 73 3D 31 2C 31 2C 31 2C 00 56 00 65 00 72 00 69 00 66 00 79 00 20 00 50 00 49 00 4E 3B 32 2C 31 2C 31 2C 00 53 00 75 00 63 00 63 00 65 00 73 00 73 3B 26 56 65 72 69 66 79 50 69 6E 46 61 69 6C 3D 31 2C 31 2C 31 2C 00 56 00 65 00 72 00 69 00 66 00 79 00 20 00 50 00 49 00 4E 3B 32 2C 31 2C 31 2C 00 46 00 61 00 69 00 6C 3B 26 4C 61 73 74 45 6E 74 65 72 50 49 4E 3D 31 2C 31 2C 32 2C 00 4C 00 41 00 53 00 54 00 20 00 45 00 4E 00 54 00 45 00 52 00 20 00 50 00 49 00 4E 3B 26 53 68 6F 77 50 41 4E 3D 31 2C 31 2C 33 2C 00 50 00 41 00 4E 00 3A 3B 32 2C 31 2C 31 2C 00 23 00 50 00 41 00 4E 00 23 3B 26 49 6E 70 75 74 50 69 6E 3D 31 2C 31 2C 33 2C 00 49 00 6E 00 70 00 75 00 74 00 20 00 50 00 49 00 4E 00 3A 3B CC CC C1"));
											} else if (!Global.language
													.equalsIgnoreCase("en")) {
												Utilerias.println("en");
												Global.emvState = 66;
												sendSocketMsg(StringUtil
														.hexStringToBytes("C0 45 01 30 33 34 32 43 6F 6D 6D 61 6E 64 3D 53 65 74 4C 61 6E 67 75 61 67 65 26 49 6E 73 65 72 74 43 61 72 64 3D 31 2C 31 2C 31 2C 8B F7 63 D2 53 61 3B 26 42 75 73 79 3D 31 2C 31 2C 31 2C 8B F7 7B 49 5F 85 00 2E 00 2E 00 2E 3B 26 41 6D 6F 75 6E 74 3D 31 2C 31 2C 33 2C 91 D1 98 9D 00 3A 3B 33 2C 31 2C 31 2C 00 23 00 41 00 4D 00 4F 00 55 00 4E 00 54 00 23 3B 26 56 65 72 69 66 79 50 69 6E 53 75 63 63 65 73 73 3D 30 2C 31 2C 31 2C 68 21 9A 8C 5B C6 78 01 3B 32 2C 31 2C 31 2C 62 10 52 9F 3B 26 56 65 72 69 66 79 50 69 6E 46 61 69 6C 3D 30 2C 31 2C 31 2C 68 21 9A 8C 5B C6 78 01 3B 32 2C 31 2C 31 2C 59 31 8D 25 3B 26 4C 61 73 74 45 6E 74 65 72 50 49 4E 3D 31 2C 31 2C 33 2C 67 00 54 0E 4E 00 6B 21 8F 93 51 65 3B 26 53 68 6F 77 50 41 4E 3D 31 2C 31 2C 33 2C 53 61 53 F7 00 3A 3B 33 2C 31 2C 31 2C 00 23 00 50 00 41 00 4E 00 23 3B 26 49 6E 70 75 74 50 69 6E 3D 30 2C 31 2C 33 2C 8F 93 51 65 5B C6 78 01 00 3A 3B CC CC C1"));
											}
											Global.isLanguageChanged = false;
										} else {
											Utilerias.println("false");
											Global.emvState = 61;
											Thread thread = new Thread(
													STATE_EMV_INIT_SUCCESS);
											thread.start();
										}
									} else if ("fail"
											.equalsIgnoreCase(resultHandler
													.getStatus())) {
										Utilerias.println("fail");
										emvErrorCode = resultHandler
												.getResult();
										Utilerias.println("emvErrorCode "
												+ emvErrorCode);
										if ("7".equals(emvErrorCode)) {
											emvCommands = "Command=UpdateEmvParam&TerminalType=22&Capability=e0b0c8&AdditionalCapability=F000F0E001&TransCurrencyExp=00&ReferCurrencyExp=00&ReferCurrencyCode=0840&CountryCode=0840&TransCurrencyCode=0840&ForceOnline=1&SurportPSESel=1";
											Global.emvState = 69;
											emv = emvCommands.getBytes();
											commandcancel = PocketPos
													.FramePack(
															(byte) 69,
															emv, 0, emv.length);
											sendSocketMsg(commandcancel);
										} else if ("13".equals(emvErrorCode)) {
											emvCommands = "Command=SetPinEntryMode&Mode=1&Slot=1&MinLength=2&MaxLength=12&Timeout=40";
											Global.emvState = 71;
											emv = emvCommands.getBytes();
											commandcancel = PocketPos
													.FramePack(
															(byte) 69,
															emv, 0, emv.length);
											sendSocketMsg(commandcancel);
										} else {
											Global.emvErrorCode = emvErrorCode;
											Thread thread = new Thread(
													STATE_EMV_GET_FAILED);
											isEMVError = true;
											thread.start();
										}
									}
									break;
								case 62:
									Utilerias
											.println(" case StateDefine.STATE_EMV_AUTHORIZE: ");
									saxParserFactory = SAXParserFactory
											.newInstance();
									authorizeHandler = new AuthorizeHandler(
											emvXml);
									beanxml = new responseEmvBB(emvXml);
									if ("success"
											.equalsIgnoreCase(authorizeHandler
													.getStatus())) {
										Utilerias
												.println(" success en StateDefine.STATE_EMV_AUTHORIZE: ");
										String onlineFlag = authorizeHandler
												.getResult();
										if ("Online"
												.equalsIgnoreCase(onlineFlag)) {
											Utilerias
													.println(" online en StateDefine.STATE_EMV_AUTHORIZE: ");
											amount = (Integer
													.parseInt(authorizeHandler
															.getAmount()))
													+ "";
											pan = authorizeHandler.getPan();
											int panLength = pan.length();

											asteriskChar = new char[panLength - 10];
											for (i = 0; i < panLength - 10; i++) {
												asteriskChar[i] = '*';
											}
											asterisks = new String(
													asteriskChar);
											pan = pan.substring(0, 6)
													+ asterisks
													+ pan.substring(panLength - 4);
											Global.PAN = pan;
											Global.amount = (Integer
													.parseInt(amount)) + "";

											// amount is in cents: insert the decimal point before the last two digits
											if (Global.amount.length() > 2) {
												Global.amount = Global.amount
														.substring(
																0,
																Global.amount
																		.length() - 2)
														+ "."
														+ Global.amount
																.substring(Global.amount
																		.length() - 2);
											} else {
												Global.amount = (Global.amount
														.length() == 1 ? "0.0"
														: "0.")
														+ Global.amount;
											}
											Global.transType = authorizeHandler
													.getTransType();

											emvCommands = "Command=AuthorizeOnline&AuthorizedAmount="
													+ amount
													+ "&AuthorizationCode=300009&ResponseCode=00&TerminalID="
													+ Global.terminalId;
											Global.emvState = 63;
											emv = emvCommands.getBytes();
											commandcancel = PocketPos
													.FramePack(
															(byte) 69,
															emv, 0, emv.length);
											sendSocketMsg(commandcancel);

										} else if ("Offline"
												.equalsIgnoreCase(onlineFlag)) {
											Utilerias
													.println("offline en StateDefine.STATE_EMV_AUTHORIZE: ");
											emvCommands = "Command=Confirmation&TerminalID="
													+ Global.terminalId;
											Global.emvState = 64;
											emv = emvCommands.getBytes();
											commandcancel = PocketPos
													.FramePack(
															(byte) 69,
															emv, 0, emv.length);
											sendSocketMsg(commandcancel);
										}
									} else if ("fail"
											.equalsIgnoreCase(authorizeHandler
													.getStatus())) {
										emvErrorCode = authorizeHandler
												.getResult();
										Utilerias
												.println(" faile en StateDefine.STATE_EMV_AUTHORIZE + error "
														+ emvErrorCode);
										if ("209".equals(emvErrorCode)) {

											P200Demo
													.setDisplayText("PIN Incorrect!");

										} else {
											Global.emvErrorCode = emvErrorCode;
											Thread thread = new Thread(
													STATE_EMV_GET_FAILED);
											isEMVError = true;
											thread.start();
										}
									}
									break;
								case 63:
									Utilerias
											.println(" case StateDefine.STATE_EMV_AUTHORIZE_ONLINE: ");
									saxParserFactory = SAXParserFactory
											.newInstance();
									resultHandler = new ResultHandler(emvXml);
									if ("success".equalsIgnoreCase(resultHandler
											.getStatus())) {
										emvCommands = "Command=Confirmation&TerminalID="
												+ Global.terminalId;
										Global.emvState = 64;
										emv = emvCommands.getBytes();
										commandcancel = PocketPos.FramePack(
												(byte) 69, emv,
												0, emv.length);

										sendSocketMsg(commandcancel);
									} else if ("fail"
											.equalsIgnoreCase(resultHandler
													.getStatus())) {
										emvErrorCode = resultHandler
												.getResult();
										Global.emvErrorCode = emvErrorCode;
										Thread thread = new Thread(
												STATE_EMV_GET_FAILED);
										isEMVError = true;
										thread.start();
									}
									break;
								case 64:
									Utilerias
											.println(" case StateDefine.STATE_EMV_CONFIRMATION: ");
									saxParserFactory = SAXParserFactory
											.newInstance();
									resultHandler = new ResultHandler(emvXml);
									if ("success".equalsIgnoreCase(resultHandler
											.getStatus())) {
										Thread thread = new Thread(
												STATE_EMV_TRANSACTION_SUCCESS);
										thread.start();
									} else if ("fail"
											.equalsIgnoreCase(resultHandler
													.getStatus())) {
										Global.emvErrorCode = resultHandler
												.getResult();
										Thread thread = new Thread(
												STATE_EMV_GET_FAILED);
										isEMVError = true;
										thread.start();
									}
									break;
								case 65:
									Utilerias
											.println(" case StateDefine.STATE_EMV_GET_TERMINAL_ID: ");
									isChipAndPin = false; // Nueva lectura de chip: reseteo de banderas
									isFirstEMVError = true;
									saxParserFactory = SAXParserFactory
											.newInstance();
									TerminalIdHandler terminalIdHandler = new TerminalIdHandler(
											emvXml);
									if ("success"
											.equalsIgnoreCase(terminalIdHandler
													.getStatus())) {
										Global.terminalId = terminalIdHandler
												.getResult();
										emvCommands = "Command=InitializeTransaction";
										Global.emvState = 61;
										emv = emvCommands.getBytes();
										commandcancel = PocketPos.FramePack(
												(byte) 69, emv,
												0, emv.length);
										sendSocketMsg(commandcancel);
									} else if ("fail"
											.equalsIgnoreCase(terminalIdHandler
													.getStatus())) {
										emvErrorCode = terminalIdHandler
												.getResult();
										Global.emvErrorCode = emvErrorCode;
										Thread thread = new Thread(

												STATE_EMV_GET_FAILED);
										isEMVError = true;
										thread.start();
									}
									break;
								case 66:
									Utilerias
											.println(" case StateDefine.STATE_EMV_SET_LAGUAJE: ");
									saxParserFactory = SAXParserFactory
											.newInstance();
									resultHandler = new ResultHandler();
									try {
										xmlReader = saxParserFactory
												.newSAXParser().getXMLReader();
										disableExternalEntities(xmlReader);
										xmlReader
												.setContentHandler(resultHandler);
										xmlReader.parse(new InputSource(
												new StringReader(emvXml)));
									} catch (Exception e) {
										e.printStackTrace();
									}
									if ("success".equalsIgnoreCase(resultHandler
											.getStatus())) {
										Thread thread = new Thread(
												STATE_EMV_INIT_SUCCESS);
										thread.start();
									}
									break;
								case 71:
									Utilerias
											.println(" case StateDefine.STATE_EMV_SET_PIN_ENTRY_MODE: ");
									// falls through to the shared handling of 69
								case 69:
									Utilerias
											.println("case StateDefine.STATE_EMV_SET_PIN_ENTRY_MODE: ");
									saxParserFactory = SAXParserFactory
											.newInstance();
									resultHandler = new ResultHandler();
									try {
										xmlReader = saxParserFactory
												.newSAXParser().getXMLReader();
										disableExternalEntities(xmlReader);
										xmlReader
												.setContentHandler(resultHandler);
										xmlReader.parse(new InputSource(
												new StringReader(emvXml)));
									} catch (Exception e) {
										e.printStackTrace();
									}
									if ("success".equalsIgnoreCase(resultHandler
											.getStatus())) {
										emvCommands = "Command=InitializeTransaction";
										Global.emvState = 61;
										emv = emvCommands.getBytes();
										commandcancel = PocketPos.FramePack(
												(byte) 69, emv,
												0, emv.length);
										sendSocketMsg(commandcancel);
									} else {
										if ("fail"
												.equalsIgnoreCase(resultHandler
														.getStatus())) {
											emvErrorCode = resultHandler
													.getResult();
											Global.emvErrorCode = emvErrorCode;
											Thread thread = new Thread(
													STATE_EMV_GET_FAILED);
											isEMVError = true;
											thread.start();
										}
									}
									break;
								}
							} else if (emvXml.charAt(0) == 'C') {
								switch (Global.emvState) {
								case 62:
									if ("Command=Notify&Status=01"
											.equalsIgnoreCase(emvXml)
											|| "Command=Notify&Status=02"
													.equalsIgnoreCase(emvXml)) {
										P200Demo
												.setDisplayText("Please Input the PIN");
										isChipAndPin = true;
									}
									break;
								}
								break;
							}

							break;

						}
					}

					break;

				default:
					break;
				}
			}
			isHandle = false;
			super.handleMessage(msg);
		}
	};

	public static PrintBmpResponseListner printBmpResponseListner;
	public static IccResponseListner iccResponseListner;
	public static BarcodePrintingResponseListner barcodePrintingResponseListner;
	public static PinResponseListner pinResponseListner;
	public static PiccResponseListner piccResponseListner;
	public static QRCodePrintingResponseListner qrcodePrintingResponseListner;

	private static int count = 0;

	// 蓝牙硬件发送指令
	public static void sendSocketMsg(byte[] msg) {
		String filename = "log" + count + ".txt";
		if (socket != null) {
			try {
				MsgWriter.write(msg);
				MsgWriter.flush();
				String logbuffer = new String();
				for (int i = 0; i < msg.length; i++) {
					logbuffer += StringUtil.toHexString(msg[i]) + " ";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void saveImage(String path, String name, byte[] content)
			throws Exception {
		File file = null;
		FileOutputStream fis = null;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		file = new File(dir, name);
		if (!file.exists()) {
			file.createNewFile();
		}
		fis = new FileOutputStream(file);
		fis.write(content);
		fis.flush();
		fis.close();
	}

	public static void sendSocketMsg(byte[] msg, byte[] msgType) {
		if (socket != null) {
			try {
				String logbuffer = new String();
				for (int i = 0; i < msg.length; i++) {
					logbuffer += StringUtil.toHexString(msg[i]) + " ";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 蓝牙硬件发送指令
	public static void sendSocketMsg(String msg) {
		if (socket != null) {
			try {
				MsgWriter.write(msg.getBytes());
				MsgWriter.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public interface ResponseListner {
		public void onResponse();
	}

	public interface PrintBmpResponseListner extends ResponseListner {

		public void onPrintingSpaceResponse();

		public void onErrorResponse();

	}

	public interface IccResponseListner extends ResponseListner {
		// ic卡操作监听
		public void onResponse(byte[] dataContent);
	}

	public interface QRCodePrintingResponseListner extends ResponseListner {
		// 打印异常
		public void onErrorResponse();
	}

	public interface BarcodePrintingResponseListner extends ResponseListner {
		public void onPrintingSpaceResponse();

		// 打印异常
		public void onErrorResponse();
	}

	public interface PinResponseListner extends ResponseListner {
		// 密码结果监听
		public void onResponse(byte[] pindata);
	}

	public interface PiccResponseListner extends ResponseListner {
		public void onDisplayResponse();

		public void onDisplayError();

		public void onPiccResponseError(byte buffer[]);

		public void onResponse(byte databuffer[]);
	}

	// 接口回调设置
	public static void setOnPrintBmpResponseListner(
			PrintBmpResponseListner printBmpResponseListner) {
		BlueToothService.printBmpResponseListner = printBmpResponseListner;
	}

	public static void setOnIccResponseListner(
			IccResponseListner iccResponseListner) {
		BlueToothService.iccResponseListner = iccResponseListner;
	}

	public static void setOnBarcodePrintingResponseListner(
			BarcodePrintingResponseListner barcodePrintingResponseListner) {
		BlueToothService.barcodePrintingResponseListner = barcodePrintingResponseListner;
	}

	public static void setOnPinResponseListner(
			PinResponseListner pinResponseListner) {
		BlueToothService.pinResponseListner = pinResponseListner;
	}

	public static void setOnPiccResponseListner(
			PiccResponseListner piccResponseListner) {
		BlueToothService.piccResponseListner = piccResponseListner;
	}

	public static void setOnQRCodePrintingResponseListner(
			QRCodePrintingResponseListner qrcodePrintingResponseListner) {
		BlueToothService.qrcodePrintingResponseListner = qrcodePrintingResponseListner;
	}
}
