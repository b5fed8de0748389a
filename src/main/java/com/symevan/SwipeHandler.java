/*
 * Drives a card reader through the audio jack: one stereo channel plays a power tone, the other
 * can carry encoded commands, and an AudioRecorder captures the reader's replies. powerOn reuses
 * the readable/writable settings held in SwipeEnvironment, and runs test() when they are not
 * verified; test() sweeps the record rates, tone frequencies, channels and signal pairs from
 * SignalConfigProvider until reading (and, unless read-only, writing) succeeds. startDevice and
 * stopDevice build and tear down the three audio workers; they are synchronized, and each also
 * spins while _startingFlag is set. handleConnect and handleDisconnect flip the connection flag,
 * and every state change, read and parse is fanned out to the registered SwipeListeners.
 * getDataWithCipherCode sends a command and polls _lastResponse, which onParseData fills.
 */
package com.symevan;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.symevan.utils.AudioUtils;
import com.symevan.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 刷卡机处理类
 */
public class SwipeHandler {

	private static final String TAG = "SwipeHandler";
	/**
	 * Stream acquired on start and connect and released on disconnect.
	 */
	public static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;
	/**
	 * setMode accepts only these two values, and writeCipherCode switches to IC mode on its own
	 * when sent the IC card code.
	 */
	public static final int MODE_MAG_CARD = 1;
	public static final int MODE_IC_CARD = 2;

	Context _context;
	/**
	 * Iteration works on a snapshot, so a listener may add or remove listeners inside a callback
	 * without a ConcurrentModificationException.
	 */
	List _listeners = new CopyOnWriteArrayList();
	private SwipeEnvironment _env;
	/**
	 * These three workers exist only between startDevice and stopDevice; stopDevice releases their
	 * audio objects and nulls the fields.
	 */
	private TonePlayer _power;
	private SignalEncoder _command;
	private AudioRecorder _dataRecord;
	private HeadsetReceiver _receiver;

	private int _mode = MODE_MAG_CARD;
	/**
	 * Written by handleConnect and handleDisconnect; read through isConnected, which ignores it
	 * when connection checking is off.
	 */
	boolean _isConnected = false;
	private boolean _isPowerOn = false;
	/**
	 * Set by powerOff and checked by the wait loops and the test sweep, which stop early once it
	 * is set.
	 */
	private boolean _cancelFlag = false;
	/**
	 * When true, powerOn starts without the command writer, and test stops as soon as reading
	 * works.
	 */
	private boolean _readonly = false;
	/**
	 * Set while startDevice or stopDevice runs its body; each spins until it is clear before
	 * setting it again.
	 */
	private boolean _startingFlag = false;
	private boolean _debug = false;
	/**
	 * Forces the high-rate path in startDevice and makes test skip the first record rate.
	 */
	private boolean _highSpeed = false;
	private boolean _checkConnection = true;

	/**
	 * getDataWithCipherCode makes retryCount + 1 attempts, so 2 gives 3 attempts.
	 */
	private int _retryCount = 0;
	/**
	 * In seconds; each attempt polls every 20 ms, so 5 allows 250 polls, about 5000 ms of
	 * sleeping.
	 */
	private int _timeout = 5;
	/**
	 * Volatile so the thread polling in getDataWithCipherCode sees the value onParseData writes
	 * from another thread.
	 */
	private volatile String _lastResponse = null;

	/**
	 * Registers the broadcast receiver at once, so onDestroy or unregisterReceiver must run later
	 * to release it.
	 */
	public SwipeHandler(Context context) {
		_context = context;
		_env = new SwipeEnvironment(context);
		registerReceiver();
		AudioUtils.init(_context);
	}

	public void registerReceiver() {
		_receiver = new HeadsetReceiver(this, (byte) 0);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		_context.registerReceiver(_receiver, filter);
	}

	public void unregisterReceiver() {
		_context.unregisterReceiver(_receiver);
	}

	public void addSwipeListener(SwipeListener listener) {
		// Adding the same listener twice is ignored.
		if (_listeners.contains(listener)) {
			return;
		}
		_listeners.add(listener);
	}

	public void removeSwipeListener(SwipeListener listener) {
		_listeners.remove(listener);
	}

	public int getMode() {
		return _mode;
	}

	public void setMode(int mode) {
		if (mode != MODE_MAG_CARD && mode != MODE_IC_CARD) {
			throw new IllegalArgumentException("The mode must be SwipeHandler.MODE_MAG_CARD or SwipeHandler.MODE_IC_CARD");
		}
		_mode = mode;
	}

	public boolean isDebug() {
		return _debug;
	}

	public void setDebug(boolean debug) {
		_debug = debug;
	}

	public boolean isCheckConnection() {
		return _checkConnection;
	}

	public void setCheckConnection(boolean checkConnection) {
		_checkConnection = checkConnection;
	}

	public int getRetryCount() {
		return _retryCount;
	}

	public void setRetryCount(int retryCount) {
		_retryCount = retryCount;
	}

	public int getTimeout() {
		return _timeout;
	}

	public void setTimeout(int timeout) {
		_timeout = timeout;
	}

	public boolean isReadonly() {
		return _readonly;
	}

	public void setReadonly(boolean readonly) {
		_readonly = readonly;
	}

	public boolean isHighSpeed() {
		return _highSpeed;
	}

	public void setHighSpeed(boolean highSpeed) {
		_highSpeed = highSpeed;
	}

	/**
	 * Reports true only while powered and while the stored environment is marked readable.
	 */
	public boolean detect() {
		if (!isPowerOn() || !isReadable()) {
			return false;
		}
		return true;
	}

	public boolean isPowerOn() {
		return _isPowerOn;
	}

	public synchronized void powerOn() {
		// powerOff stops any running device first and sets _cancelFlag, which is cleared on the
		// next line so the steps below can run.
		this.powerOff();
		_cancelFlag = false;
		// By operator precedence, test runs when connected, read-only and unreadable, or when not
		// read-only and unwritable; test itself returns false at once if disconnected.
		if ((isConnected() && isReadonly() && !isReadable()) || (!isReadonly() && !isWritable())) {
			this.test();
		}
		// Still unreadable after testing (or test skipped): fall back to the first rate, channel,
		// signal pair and record rate of the selected config.
		if (!isReadable()) {
			SignalConfig config = SignalConfigProvider.selectConfig();
			_env.powerFrequency = config.getSampleRates()[0];
			_env.powerChannel = config.getChannelMasks()[0];
			short[][] signals = config.getSampleLimits();
			_env.defaultCommandSignal = signals[0][0];
			_env.otherCommandSignal = signals[0][1];
			_env.sampleRate = config.getRecordRates()[0];
		} else if (!isReadonly() && !isWritable()) {
			SignalConfig config = SignalConfigProvider.selectConfig();
			short[][] signals = config.getSampleLimits();
			_env.defaultCommandSignal = signals[0][0];
			_env.otherCommandSignal = signals[0][1];
		}
		if (isConnected() && !_cancelFlag) {
			// The writer is enabled unless read-only.
			this.startDevice(_env.powerFrequency, _env.powerChannel, (!isReadonly()), _env.defaultCommandSignal, _env.otherCommandSignal, _env.sampleRate, _env.filterSignal);
		}
	}
	
	/**
	 * Ignores the stored tone and rate settings and starts with the config's first entries and the
	 * writer on; only the stored filter signal is kept.
	 */
	public synchronized void powerOnWithDefaultEnvironment() {
			SignalConfig config = SignalConfigProvider.selectConfig();
			short[][] signals = config.getSampleLimits();
			startDevice(config.getSampleRates()[0], config.getChannelMasks()[0], true,signals[0][0], signals[0][1],config.getRecordRates()[0], _env.filterSignal);
	}

	public synchronized void powerOn(int powerFrequency, int powerChannel, short defaultCommandSignal, short otherCommandSignal, int sampleRate) {
		// Identical signals cannot encode anything, so the writer is disabled; for example 0 and 0
		// starts read-only.
		if (defaultCommandSignal == otherCommandSignal) {
			this.startDevice(powerFrequency, powerChannel, false, defaultCommandSignal, otherCommandSignal, sampleRate, _env.filterSignal);
		} else {
			this.startDevice(powerFrequency, powerChannel, true, defaultCommandSignal, otherCommandSignal, sampleRate, _env.filterSignal);
		}
	}

	/**
	 * Stops any running device, then returns without starting if disconnected or still marked
	 * powered.
	 */
	private synchronized void startDevice(int powerFrequency, int powerChannel, boolean enableWriter, short defaultCommandSignal, short otherCommandSignal, int sampleRate, short filterSignal) {
		_cancelFlag = false;
		this.stopDevice();
		if (!isConnected() || isPowerOn()) {
			return;
		}
		while (_startingFlag) {
		}
		// Marked powered before the workers exist so the wait loops, which require isPowerOn, keep
		// running, and so stopDevice does not skip the cleanup on failure.
		_isPowerOn = true;
		_startingFlag = true;
		try {
		_env.powerFrequency = powerFrequency;
		_env.powerChannel = powerChannel;
		_env.defaultCommandSignal = defaultCommandSignal;
		_env.otherCommandSignal = otherCommandSignal;
		_env.sampleRate = sampleRate;
		_env.filterSignal = filterSignal;
		AudioManager am = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
		// Speakerphone is turned off so the tones go to the jack rather than the loudspeaker.
		if (am.isSpeakerphoneOn()) {
			am.setSpeakerphoneOn(false);
		}
		AudioUtils.acquireStream(_context, STREAM_TYPE);
		// For example 8000 Hz with high speed off gives the low-rate path, while 16000 or 44100
		// gives the high-rate path.
		boolean isHighRate = (sampleRate >= 16000 || _highSpeed);
		try {
			// The power tone and the command encoder always sit on opposite channels, both played
			// at 44100 Hz.
			if (powerChannel == AudioUtils.CHANNEL_LEFT) {
				_power = new TonePlayer(powerFrequency, 44100, AudioUtils.CHANNEL_LEFT);
				if (enableWriter) {
					_command = new SignalEncoder(this, 1320, 44100, AudioUtils.CHANNEL_RIGHT, defaultCommandSignal, otherCommandSignal, isHighRate);
				} else {
					_command = null;
				}
			} else {
				_power = new TonePlayer(powerFrequency, 44100, AudioUtils.CHANNEL_RIGHT);
				if (enableWriter) {
					_command = new SignalEncoder(this, 1320, 44100, AudioUtils.CHANNEL_LEFT, defaultCommandSignal, otherCommandSignal, isHighRate);
				} else {
					_command = null;
				}
			}
			_dataRecord = new AudioRecorder(this, sampleRate, filterSignal, "0", 6, isHighRate);
			// The flags are set before the thread starts so the worker sees recording as true;
			// stopDevice later clears it and waits for stopped.
			if (!_dataRecord.recording) {
				_dataRecord.recording = true;
				_dataRecord.stopped = false;
				_dataRecord.reading = false;
				new Thread(new AudioRecordingTask(_dataRecord)).start();
			}
		} catch (Exception ex) {
			Log.e(TAG, "Power on fail!", ex);
			// Cleared before stopDevice because stopDevice spins while this flag is set and would
			// never return.
			_startingFlag = false;
			this.stopDevice();
			return;
		}
		
		// Waits up to 50 ms, or 1000 ms for the listed makers or API 14 and later, for the
		// recorder to report reading, so the tone normally starts after capture has begun.
		int timeoutMilliSeconds = 50;
		String manufacturer = DeviceUtils.getManufacturer();
		int sdkVersionInt = DeviceUtils.getSDKVersion();
		if ("samsung".equalsIgnoreCase(manufacturer) || "coolpad".equalsIgnoreCase(manufacturer) || "yulong".equalsIgnoreCase(manufacturer) || "lenovo".equalsIgnoreCase(manufacturer) || "unknown".equalsIgnoreCase(manufacturer) || sdkVersionInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			timeoutMilliSeconds = 1000;
		}
		long currTime = System.currentTimeMillis();
		while (isConnected() && _dataRecord != null && !_dataRecord.reading && !_cancelFlag && (System.currentTimeMillis() - currTime) < timeoutMilliSeconds) {
		}
		// The tone thread starts only if the jack is still connected after the wait.
		if (isConnected() && _power != null && !_power.playing) {
			_power.playing = true;
			_power.stopped = false;
			new Thread(new TonePlayerTask(_power)).start();
		}
		if (isConnected()) {
			Iterator<SwipeListener> iter = _listeners.iterator();
			while (iter.hasNext()) {
				iter.next().onStarted(new SwipeEvent(this, SwipeEvent.TYPE_STARTED, "Desvice is started!"));
			}
		}
		(new GarbageCollectorThread(this, _power)).start();
		} finally {
			// Runs on every exit, including the early return after a failed start.
			_startingFlag = false;
		}
	}

	/**
	 * The environment is saved only when it is marked readable, so a failed or unverified setup is
	 * not stored.
	 */
	public synchronized void powerOff() {
		_cancelFlag = true;
		this.stopDevice();
		if (this.isReadable()) {
			_env.save();
		}
	}

	/**
	 * Tears down recorder, encoder and tone player in that order: each is told to stop, then the
	 * thread spins until its worker reports it has stopped, then its audio object is released.
	 * Exceptions are swallowed so one failing release does not block the rest.
	 */
	private synchronized void stopDevice() {

		// Nothing is running, so no stop event is sent.
		if (!_isPowerOn) {
			return;
		}
		while (_startingFlag) {
		}
		_startingFlag = true;
		try {
		if (_dataRecord != null) {
			try {
				AudioRecorder tempRecord = _dataRecord;
				if (_dataRecord.recording) {
					_dataRecord.recording = false;
					while (!_dataRecord.stopped) {
					}
				}
				try {
					if (tempRecord.audioRecord != null) {
						tempRecord.audioRecord.release();
					}
				} catch (Exception ex) {
				}
				tempRecord.audioRecord = null;
				try {
					if (tempRecord.lowRateDecoder != null) {
						tempRecord.lowRateDecoder.stop();
					}
				} catch (Exception ex) {
				}
				tempRecord.lowRateDecoder = null;
				try {
					if (tempRecord.highRateDecoder != null) {
						tempRecord.highRateDecoder.stop();
					}
				} catch (Exception ex) {
				}
				tempRecord.highRateDecoder = null;
			} catch (Exception ex) {
			}
		}
		_dataRecord = null;
		if (_command != null) {
			try {
				SignalEncoder tempCommand = _command;
				if (_command.playing) {
					_command.playing = false;
					while (!_command.finished) {
					}
					// Commands still queued are dropped so none replay on the next start.
					_command.queue.clear();
				}
				try {
					if (tempCommand.track != null) {
						tempCommand.track.release();
					}
				} catch (Exception ex) {
				}
				tempCommand.track = null;
			} catch (Exception ex) {
			}
		}
		_command = null;
		if (_power != null) {
			try {
				TonePlayer tempTonePlayer = _power;
				if (_power.playing) {
					_power.playing = false;
					while (!_power.stopped) {
					}
				}
				try {
					if (tempTonePlayer.track != null) {
						tempTonePlayer.track.release();
					}
				} catch (Exception ex) {
				}
				tempTonePlayer.track = null;
			} catch (Exception ex) {
			}
		}
		_power = null;
		// Cleared only after every worker is torn down, then listeners get onStopped.
		_isPowerOn = false;
		Iterator<SwipeListener> iter = _listeners.iterator();
		while (iter.hasNext()) {
			iter.next().onStopped(new SwipeEvent(this, SwipeEvent.TYPE_STOPPED, "Desvice is stopped!"));
		}
		} finally {
			_startingFlag = false;
		}
	}

	public boolean isConnected() {
		// With connection checking off, the device counts as connected even with nothing plugged
		// in.
		if (!isCheckConnection()) {
			return true;
		}
		return _isConnected;
	}

	public void onReadData(String data) {
		Iterator<SwipeListener> iter = _listeners.iterator();
		while (iter.hasNext()) {
			iter.next().onReadData(new SwipeEvent(this, SwipeEvent.TYPE_READDATA, data));
		}
	}

	public void onParseData(String data) {
		// Stored before listeners run so a thread polling in getDataWithCipherCode can pick it up.
		_lastResponse = data;
		Iterator<SwipeListener> iter = _listeners.iterator();
		while (iter.hasNext()) {
			iter.next().onParseData(new SwipeEvent(this, SwipeEvent.TYPE_PARSEDATA, data));
		}
	}

	/**
	 * Clears both flags in the preferences with a synchronous commit and in memory, so the next
	 * powerOn runs test again.
	 */
	public void clearEnvironment() {
		SharedPreferences.Editor editor = _env.prefs.edit();
		editor.putBoolean("readable", false);
		editor.putBoolean("writable", false);
		editor.commit();
		_env.readable = false;
		_env.writable = false;
	}

	public boolean isReadable() {
		return _env.readable;
	}

	public void setReadable(boolean readable) {
		_env.readable = readable;
	}

	public boolean isWritable() {
		return _env.writable;
	}

	public void setWritable(boolean writable) {
		_env.writable = writable;
	}

	public int getPowerFrequency() {
		return _env.powerFrequency;
	}

	public int getPowerChannel() {
		return _env.powerChannel;
	}

	public short getDefaultCommandSignal() {
		return _env.defaultCommandSignal;
	}

	public short getOtherCommandSignal() {
		return _env.otherCommandSignal;
	}

	public int getSampleRate() {
		return _env.sampleRate;
	}

	public short getFilterSignal() {
		return _env.filterSignal;
	}

	/**
	 * These environment upload and download accessors are stubs: the getters return false and the
	 * setters ignore their argument.
	 */
	public boolean isDownloadEnvironment() {
		return false;
	}

	public void setDownloadEnvironment(boolean downloadEnvironment) {
	}

	public boolean isUploadEnvironment() {
		return false;
	}

	public void setUploadEnvironment(boolean uploadEnvironment) {
	}

	public String getReaderVersion() {
		return _env.readerVersion;
	}

	public void setReaderVersion(String readerVersion) {
		_env.readerVersion = readerVersion;
	}

	/**
	 * Throws on null or empty input, but returns silently when the device is not connected, not
	 * powered, or has no writer. On first use it starts the encoder thread and pauses up to a
	 * second before encoding.
	 */
	public void writeCipherCode(String cipherCode) {
		if (cipherCode == null || "".equals(cipherCode)) {
			throw new IllegalArgumentException("The cipher code must be not null.");
		}
		if (!isConnected() || !isPowerOn() || _command == null) {
			return;
		}
		if (!_command.playing) {
			if (!_command.playing) {
				_command.playing = true;
				_command.finished = false;
				new Thread(new AudioPlaybackTask(_command)).start();
			}
			this.pauseOneSecond();
		}
		// Sending the IC card code switches the mode to IC card.
		if (getMode() != MODE_IC_CARD && CipherCode.IC_CARD_CODE.equalsIgnoreCase(cipherCode.trim())) {
			setMode(MODE_IC_CARD);
		}
		// Rechecked because the device may have been unplugged or stopped during the pause.
		if (isConnected() && isPowerOn() && _command != null) {
			_command.encodeCommand(cipherCode.trim());
		}
	}

	/**
	 * Sends the command and waits for a parsed reply, retrying on timeout or error prefixes. With
	 * retryCount 1 and timeout 5 it makes up to 2 attempts of 250 polls each, then returns the
	 * last reply, which may be null or an error.
	 */
	public String getDataWithCipherCode(String cipherCode) {
		String response = null;
		for (int i = _retryCount + 1; i > 0; i--) {
			if (!isPowerOn()) {
				return null;
			}
			// Cleared before writing so a reply to an earlier command is not taken as this one's.
			_lastResponse = null;
			this.writeCipherCode(cipherCode);
			int count = 0;
			while (_lastResponse == null && cipherCode != null && count < (_timeout * 1000)) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException ex) {
				}
				count += 20;
			}
			response = _lastResponse;
			// A missing or error reply pauses 20 ms and tries again; any other reply ends the
			// loop.
			if (response == null || response.startsWith(CipherCode.RESPONSE_ERROR_1) || response.startsWith(CipherCode.RESPONSE_ERROR_2) || response.startsWith(CipherCode.RESPONSE_ERROR_3)) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException ex) {
				}
			} else {
				break;
			}
		}
		return response;
	}

	public boolean testDevice() {
		return test();
	}

	/**
	 * Checks reading only, at the first frequency and first record rate on each channel, with the
	 * writer off.
	 */
	public boolean quickTest() {
		if (!isConnected()) {
			return false;
		}
		if (isPowerOn()) {
			powerOff();
		}
		_cancelFlag = false;
		setReadable(false);
		setWritable(false);
		int[] sampleRates = SignalConfigProvider.selectConfig().getRecordRates();
		int[] frequencies = SignalConfigProvider.selectConfig().getSampleRates();
		int[] channels = SignalConfigProvider.selectConfig().getChannelMasks();
		for (int channel = 0; channel < channels.length; channel++) {
			startDevice(frequencies[0], channels[channel], false, (short) 0x0, (short) 0x0, sampleRates[0], (short) 600);
			waitUntilReadable();
			stopDevice();
			if (isReadable()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For each record rate, frequency and channel, it first tries a read-only start. If that fails
	 * it retries with the writer and a probe command. Unless read-only, it then tries each signal
	 * pair until the probe makes the device writable. The first working combination is left in the
	 * environment, and true is returned.
	 */
	public boolean test() {
		if (!isConnected()) {
			return false;
		}
		if (isPowerOn()) {
			powerOff();
		}
		_cancelFlag = false;
		boolean readable = false;
		try {
			int[] sampleRates = SignalConfigProvider.selectConfig().getRecordRates();
			int[] frequencies = SignalConfigProvider.selectConfig().getSampleRates();
			int[] channels = SignalConfigProvider.selectConfig().getChannelMasks();
			pauseOneSecond();
			testLoop:for (int rate = 0; rate < sampleRates.length; rate++) {
				// High speed skips the first record rate.
				if (_highSpeed && rate == 0) {
					continue;
				}
				for (int freq = 0; freq < frequencies.length; freq++) {
					channelLoop:for (int channel = 0; channel < channels.length; channel++) {
						if (!isConnected()) {
							setReadable(false);
							setWritable(false);
							return false;
						}
						readable = false;
						// After a cancel, the remaining iterations only run this check and start
						// nothing.
						if (!isConnected() || _cancelFlag) {
							continue;
						}
						short[][] signals = SignalConfigProvider.selectConfig().getSampleLimits();
						setReadable(false);
						setWritable(false);
						startDevice(frequencies[freq], channels[channel], false, (short) 0x0, (short) 0x0, sampleRates[rate], (short) 600);
						waitUntilReadable();
						stopDevice();
						pauseOneSecond();
						if (!isReadable() && isConnected()) {
							readable = false;
							if (!_cancelFlag) {
								startDevice(frequencies[freq], channels[channel], true, signals[0][0], signals[0][1], sampleRates[rate], (short) 600);
								waitUntilReadable();
								if (!isReadable() && isConnected()) {
									writeCipherCode(CipherCode.PROBE_CODE);
									waitUntilWritable();
								}
								stopDevice();
							}
							if (!isReadable()) {
								readable = false;
								continue;
							}
						}
						// Read-only mode needs nothing beyond reading, so the sweep ends here.
						if (isReadonly() && isReadable()) {
							readable = true;
							break testLoop;
						}
						int i;
						for (i = 0; i < signals.length; i++) {
							short[] pair = signals[i];
							if (!isConnected() || _cancelFlag) {
								continue channelLoop;
							}
							startDevice(frequencies[freq], channels[channel], true, pair[0], pair[1], sampleRates[rate], (short) 600);
							writeCipherCode(CipherCode.PROBE_CODE);
							waitUntilWritable();
							if (!isWritable() && isConnected() && !_cancelFlag) {
								writeCipherCode(CipherCode.PROBE_CODE);
								waitUntilWritable();
							}
							stopDevice();
							// On these readers a success with the first pair is discarded.
							if (DeviceUtils.getManufacturer().equalsIgnoreCase("htc") && getReaderVersion() != null && getReaderVersion().startsWith("iMixPay")) {
								if (i == 0) {
									setWritable(false);
									// together with the loop increment, the next pair tried is the third one
									i += 1;
									continue;
								}
							}
							if (isWritable() && isReadable()) {
								break;
							}
						}
						
						// A readable device that is known to SignalConfigProvider is assumed
						// writable with the config's first signal pair.
						if (!isWritable() && isReadable() && SignalConfigProvider.isKnownDevice()) {
							SignalConfig config = SignalConfigProvider.selectConfig();
							short[][] defaultSignals = config.getSampleLimits();
							_env.defaultCommandSignal = defaultSignals[0][0];
							_env.otherCommandSignal = defaultSignals[0][1];
							this.setWritable(true);
						}
						
						if (!isWritable() && !isReadable()) {
								continue;
						}
						
						// Reading works, and writing works or is assumed, so this combination is
						// kept.
						readable = true;
						break testLoop;
					}
				}
			}
		} catch (Exception ex) {
		}
		String manufacturer = DeviceUtils.getManufacturer();
		String model = DeviceUtils.getModel();
		// When the sweep fails on these makers or models, the config's first entries are stored
		// and marked readable and writable anyway.
		if (!readable && ("coolpad".equalsIgnoreCase(manufacturer) || "yulong".equalsIgnoreCase(manufacturer) || model.toLowerCase().indexOf("coolpad") >= 0 || model.toLowerCase().indexOf("yulong") >= 0)) {
			SignalConfig config = SignalConfigProvider.selectConfig();
			_env.powerFrequency = config.getSampleRates()[0];
			_env.powerChannel = config.getChannelMasks()[0];
			short[][] signals = config.getSampleLimits();
			_env.defaultCommandSignal = signals[0][0];
			_env.otherCommandSignal = signals[0][1];
			_env.sampleRate = config.getRecordRates()[0];
			setReadable(true);
			setWritable(true);
			return true;
		}
		// These two models get fixed settings instead: an 8000 Hz tone on the right channel, 8000
		// Hz recording and a full-scale signal pair.
		if (!readable && "unknown".equalsIgnoreCase(manufacturer) && ("B710".equalsIgnoreCase(model) || "M707-W".equalsIgnoreCase(model))) {
			_env.powerFrequency = 8000;
			_env.powerChannel = AudioUtils.CHANNEL_RIGHT;
			_env.defaultCommandSignal = (short) 0x7fff;
			_env.otherCommandSignal = (short) 0x8000;
			_env.sampleRate = 8000;
			setReadable(true);
			setWritable(true);
			return true;
		}
		return readable;
	}

	/**
	 * Busy-waits up to 1000 ms; it returns at once when the device is off or disconnected.
	 */
	private void pauseOneSecond() {
		long currTime = System.currentTimeMillis();
		while (isConnected() && isPowerOn() && (System.currentTimeMillis() - currTime) < 1000) {
		}
	}

	/**
	 * Busy-waits up to 1000 ms for the reader to be marked readable, ending early on disconnect,
	 * power off or cancel.
	 */
	private void waitUntilReadable() {
		long currTime = System.currentTimeMillis();
		while (!isReadable() && isConnected() && isPowerOn() && !_cancelFlag && (System.currentTimeMillis() - currTime) < 1000) {
		}
	}

	/**
	 * Same as waitUntilReadable but for writability, with a 2000 ms limit.
	 */
	private void waitUntilWritable() {
		long currTime = System.currentTimeMillis();
		while (!isWritable() && isConnected() && isPowerOn() && !_cancelFlag && (System.currentTimeMillis() - currTime) < 2000) {
		}
	}
	
	/**
	 * Unlike powerOff, this saves the environment whether or not it is readable, and it also
	 * unregisters the receiver.
	 */
	public void onDestroy() {
		this.powerOff();
		AudioUtils.release(_context);
		_env.save();
		_context.unregisterReceiver(_receiver);
	}

	static void handleDisconnect(SwipeHandler handler) {
		// Cleared first so isConnected turns false and any running wait loop stops before
		// powerOff.
		handler._isConnected = false;
		AudioUtils.releaseStream(handler._context, STREAM_TYPE);
		handler.powerOff();
		Iterator<SwipeListener> iter = handler._listeners.iterator();
		while (iter.hasNext()) {
			iter.next().onDisconnected(new SwipeEvent(handler, SwipeEvent.TYPE_DISCONNECTED, "Device is disconnected!"));
		}
	}

	static void handleConnect(SwipeHandler handler) {
		// A repeated connect is ignored, so listeners hear it once per plug-in.
		if (handler._isConnected) {
			return;
		}
		handler._isConnected = true;
		AudioManager am = (AudioManager) handler._context.getSystemService(Context.AUDIO_SERVICE);
		if (am.isSpeakerphoneOn()) {
			am.setSpeakerphoneOn(false);
		}
		AudioUtils.acquireStream(handler._context, STREAM_TYPE);
		Iterator<SwipeListener> iter = handler._listeners.iterator();
		while (iter.hasNext()) {
			iter.next().onConnected(new SwipeEvent(handler, SwipeEvent.TYPE_CONNECTED, "Device is connected!"));
		}
	}
}
