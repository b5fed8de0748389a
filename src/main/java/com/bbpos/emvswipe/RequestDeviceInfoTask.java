/*
 * Sends command 0x50 with a three-byte payload, then blocks on PosCommand.responseLock until a
 * response handler notifies it. A null responseData afterwards reports failure, and anything else
 * reports success. A failed send reports DEVICE_BUSY without waiting.
 */
package com.bbpos.emvswipe;

final class RequestDeviceInfoTask implements Runnable {

	private PosCommand command;
	
	RequestDeviceInfoTask(PosCommand command) {
		this.command = command;
	}

	@Override
	public final void run() {
		PosCommand.sendMonitor.reset();
		
		boolean isSuccess = PosCommand.sendPacket(new Packet((byte) 0x50, new byte[] { AudioConfig.commandHeader, (byte) 0x00, (byte) 0xfa }));
		if (!isSuccess) {
			command.onError(EmvSwipeController.Error.DEVICE_BUSY, "");
			return;
		}

		PosCommand.responseMonitor.start();	
		synchronized (PosCommand.responseLock) {
			try{
				PosCommand.responseLock.wait();
			}catch(InterruptedException ie){

			}
		}
		
		if(PosCommand.responseData == null){
			command.onCommandFinished(false);
			return;
		}
		
		command.onCommandFinished(true);
	}

}
