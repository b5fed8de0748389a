/*
 * Command that carries only a group id and a command id, with no payload. Both byte encodings are
 * passed to AudioEngine with those two ids. AudioRecorder builds one from each decoded short-form
 * frame.
 */
package com.bbpos.wisepad;

final class SimpleCommand extends Command {
    protected static final byte[] tagBytes = new byte[]{
            (byte) 0x27, (byte) 0x67, (byte) 0x25, (byte) 0x3b};

    protected SimpleCommand(byte groupId, byte commandId) {
        super(groupId, commandId);
    }

    @Override
    protected final byte[] toAltBytes() {
        return AudioEngine.encodeAltCommand(getGroupId(), getCommandId());
    }

    @Override
    protected final byte[] toBytes() {
        return AudioEngine.encodeCommand(getGroupId(), getCommandId());
    }

    @Override
    protected final Command copy() {
        return new SimpleCommand(getGroupId(), getCommandId());
    }
}
