/*
 * Turns 16-bit mono microphone audio at 44100 Hz into device frames and hands them to the
 * controller. start() opens the recorder under a shared lock, then spawns a reader thread that
 * drops a warm-up span, feeds each sample to a SignalDecoder, and validates every decoded frame's
 * length and checksum. Good frames go to PosCommand as status packets or data packets, and bad
 * frames are counted toward a communication error. stop() clears the running flag and joins that
 * thread before releasing the recorder. beginRecording/endRecording can capture the raw audio
 * alongside decoding.
 */
package com.bbpos.emvswipe;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.bbpos.command.Checksum;
import com.bbpos.command.TlvUtil;
import com.bbpos.wisepad.SignalDecoder;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

final class AudioReceiver {

	/**
	 * Outcome of validating one decoded frame; it decides whether the frame is dispatched or
	 * counted as an error.
	 */
	enum FrameStatus {
		SUCCESS, CRC_ERROR, LENGTH_INCORRECT,
	}

	/**
	 * Capture buffer sized at fifty times the platform minimum for this format, so reads on the
	 * reader thread have ample headroom.
	 */
	private static final int bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 50;
	private static final Object lock = new Object();

	private PosCommand controller;
	/**
	 * Volatile because start() and stop() write it while the reader thread polls it as its loop
	 * condition.
	 */
	private volatile boolean running = false;
	private AudioRecord recorder;
	private Thread readerThread;
	/**
	 * Counts down by bytes read, not samples, despite its name.
	 */
	private int warmupSamples;
	private SignalDecoder decoder;
	private boolean recording = false;
	private ByteArrayOutputStream recordBuffer = new ByteArrayOutputStream();

	/**
	 * Set by the reader thread when a failed frame's hex starts with either of two prefixes; the
	 * shown code never clears it.
	 */
	protected boolean deviceNotReady = false;

	/**
	 * Consecutive failed frames; reset to zero by each successful frame.
	 */
	protected int errorCount = 0;

	protected static final byte[] preamble = { 'V', 'i', (byte) 0xb5, (byte) 0x87 };

	protected AudioReceiver(PosCommand controller) {
		this.controller = controller;
		initDecoder();
	}

	protected final void initDecoder() {
		// Rebuilds the decoder from the current AudioConfig tone, bit width and preamble settings,
		// discarding any partial decode state.
		decoder = new SignalDecoder(SignalDecoder.ToneState.SILENCE, AudioConfig.loopbackToneFrequency, 44100, AudioConfig.loopbackBitWidth, null, AudioConfig.receivePreamble);
	}

	protected final boolean isRunning() {
		return running;
	}

	/**
	 * Use this to start the receiver. Call after constructing the class. Calls
	 * to this method will be ignored if already started.
	 */
	protected final void start() {
		// The lock is static, so start and stop are serialized across all instances.
		synchronized (lock) {
			if (running)
				return;

			// Stops any recorder left from an earlier run before it is replaced; failures here are
			// deliberately ignored.
			try {
				if (recorder != null) {
					recorder.stop();
				}
			} catch (Exception e) {

			}
			
			recorder = new AudioRecord(AudioConfig.audioSource, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			// Waits up to 200 ms and then 1000 ms more for initialization, but startRecording is
			// called whatever the state ends up being.
			if (recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				if (recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
			recorder.startRecording();
			running = true;
		}

		readerThread = new Thread(new Runnable() {
			@Override
			public void run() {

				byte[] bytes = new byte[4096];

				// bytes to discard right after recording starts
				warmupSamples = 26460;

				while (running) {
					int result = recorder.read(bytes, 0, bytes.length);

					// 26460 bytes is 13230 samples, 0.3 s at 44100 Hz; whole reads are skipped
					// until the count is used up.
					if (warmupSamples > 0) {
						warmupSamples -= result;
						continue;
					}

					if (result > 0) {
						if (recording)
							recordBuffer.write(bytes, 0, result);
						// Little-endian pairs: bytes 0x34, 0x12 give sample 0x1234; a trailing odd
						// byte is not decoded.
						for (int i = 0; i < result - 1; i += 2) {
							short val = (short) ((bytes[i] & 0xff) | ((bytes[i + 1] & 0xff) << 8));

							byte[] frame = null;
							if (decoder.processSample(val)) {
								frame = decoder.getOutput();
							}

							if (frame != null) {
								FrameStatus frameStatus = null;
								
								// Four bytes is the minimum: a status frame is three bytes plus a
								// checksum.
								if (frame.length < 4) {
									frameStatus = FrameStatus.LENGTH_INCORRECT;
								} else {
									// A status frame's checksum covers bytes 0 to 2 and sits at
									// index 3; any bytes after it are dropped.
									if (frame[0] == (byte)0xf1) {	// status packet
										byte[] expectedCrcData = new byte[3];
										System.arraycopy(frame, 0, expectedCrcData, 0, expectedCrcData.length);
										byte expectedCrcByte = Checksum.calculate(expectedCrcData);
										byte actualCrcByte = frame[expectedCrcData.length];
										if(expectedCrcByte != actualCrcByte){
											frameStatus = FrameStatus.CRC_ERROR;
										}else{
											frameStatus = FrameStatus.SUCCESS;
											byte[] trimmedFrame = new byte[4];
											System.arraycopy(frame, 0, trimmedFrame, 0, trimmedFrame.length);
											frame = trimmedFrame;
										}
									} else {
										if (frame.length < 5) {
											frameStatus = FrameStatus.LENGTH_INCORRECT;
										} else {
											// Data frames carry a big-endian length at bytes 2 and
											// 3; for 00 00 00 02 aa bb cc, dataLength is 2, the
											// checksum covers 6 bytes, sits at index 6, and the
											// frame trims to 7 bytes.
											int dataLength = ((frame[2]&0xff) << 8)	| (frame[3] & 0xff);
											if (frame.length < 5+dataLength) {
												// Only frames starting with 0x51 and with the top
												// bit of byte 1 set get a second try with the length
												// reduced by one.
												if(frame[0] == (byte)0x51 && (frame[1]&0x80) != 0){
													dataLength = dataLength - 1;
													if (frame.length < 5+dataLength) {
														frameStatus = FrameStatus.LENGTH_INCORRECT;
													}else{
														byte[] expectedCrcData = new byte[4+dataLength];
														System.arraycopy(frame, 0, expectedCrcData, 0, expectedCrcData.length);
														byte expectedCrcByte = Checksum.calculate(expectedCrcData);
														byte actualCrcByte = frame[expectedCrcData.length];
														if(expectedCrcByte != actualCrcByte){
															frameStatus = FrameStatus.LENGTH_INCORRECT;
														}else{
															frameStatus = FrameStatus.SUCCESS;
															byte[] trimmedFrame = new byte[5+dataLength];
															System.arraycopy(frame, 0, trimmedFrame, 0, trimmedFrame.length);
															frame = trimmedFrame;
														}
													}
												} else {
													frameStatus = FrameStatus.LENGTH_INCORRECT;
												}
											} else {
												byte[] expectedCrcData = new byte[4+dataLength];
												System.arraycopy(frame, 0, expectedCrcData, 0, expectedCrcData.length);
												byte expectedCrcByte = Checksum.calculate(expectedCrcData);
												byte actualCrcByte = frame[expectedCrcData.length];
												if(expectedCrcByte != actualCrcByte){
													frameStatus = FrameStatus.CRC_ERROR;
												}else{
													frameStatus = FrameStatus.SUCCESS;
													byte[] trimmedFrame = new byte[5+dataLength];
													System.arraycopy(frame, 0, trimmedFrame, 0, trimmedFrame.length);
													frame = trimmedFrame;
												}
											}
										}
									}
								}

								String log = "in: " + TlvUtil.bytesToHex(frame);

								if (frameStatus == FrameStatus.SUCCESS) {
									log += " (CRC Success)";
								} else {

									String hex = TlvUtil.bytesToHex(frame).toLowerCase(Locale.ENGLISH);
									// The prefixes are compared against lowercase hex, so the case
									// of bytesToHex output does not matter.
									if (hex.startsWith("4b0000fe") || hex.startsWith("0212")) {
										deviceNotReady = true;
									}

									if (frameStatus == FrameStatus.CRC_ERROR) {
										log += " (CRC Error)";
									} else if (frameStatus == FrameStatus.LENGTH_INCORRECT) {
										log += " (Length Incorrect)";
									}
								}

								ChannelMode.refresh();

								// Notified for every decoded frame, good or bad, before dispatch.
								PosCommand.onDataReceived();
								if (frameStatus == FrameStatus.SUCCESS) {
									errorCount = 0;
									if (frame[0] == (byte)0xf1) {
										controller.onStatusPacket(new StatusPacket(frame[1], frame[2]));
									} else {
										try {
											// The payload is bytes 4 onward of the trimmed frame;
											// any exception building the Packet is swallowed.
											int dataLen = ((frame[2]&0xff) << 8) | (frame[3]&0xff);
											byte[] data = new byte[dataLen];
											System.arraycopy(frame, 4, data, 0, data.length);
											PosCommand.onPacketReceived(new Packet(frame[0], frame[1], data));
										} catch (Exception e) {
	
										}
									}
								} else {
									// The error fires only when the count reaches exactly 3, so it
									// is reported once per run of failures until a success resets
									// the counter.
									if (!AudioConfig.ignoreCommErrors) {
										errorCount++;

										if (errorCount == 3)
											controller.onError(EmvSwipeController.Error.COMM_ERROR, "");
									}
								}
							}
						}
					}
				}
			}
		});

		readerThread.start();
	}

	/**
	 * Clears earlier capture so endRecording returns only audio read after this call.
	 */
	protected final void beginRecording() {
		recordBuffer.reset();
		recording = true;
	}

	/**
	 * Converts the captured little-endian bytes back into samples, then empties the buffer.
	 */
	protected final short[] endRecording() {
		recording = false;
		byte[] recording = recordBuffer.toByteArray();
		recordBuffer.reset();

		short[] data = new short[recording.length / 2];
		for (int i = 0; i < recording.length; i += 2) {
			data[i / 2] = (short) ((recording[i] & 0xff) | ((recording[i + 1] & 0xff) << 8));
		}

		return data;
	}

	/**
	 * Use this method to stop the receiver. Calls to this method will be
	 * ignored if already stopped.
	 */
	protected final void stop() {
		// Joining under the lock makes the reader thread finish its current read before the
		// recorder is stopped and released.
		synchronized (lock) {
			running = false;
			try {
				if (readerThread != null) {
					readerThread.join();
				}
			} catch (InterruptedException ignored) {

			}

			if (recorder != null) {
				try {
					recorder.stop();
				} catch (Exception e) {

				}
				// Nulling the recorder lets a later stop() skip release and a later start() skip
				// the stop attempt.
				recorder.release();
				recorder = null;
			}
		}
	}
}
