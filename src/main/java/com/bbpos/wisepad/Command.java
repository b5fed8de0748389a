/*
 * Abstract base for device commands, holding a group id byte and a command id byte. Subclasses
 * supply two byte encodings and a copy. clone returns that copy, so it never goes through
 * Object.clone.
 */
package com.bbpos.wisepad;

abstract class Command {
    private byte groupId;
    private byte commandId;
    protected static final byte[] headerBytes = new byte[]{
            (byte) 0xc5, (byte) 0xf7, (byte) 0x2a, (byte) 0x6c};

    protected abstract byte[] toAltBytes();

    protected abstract byte[] toBytes();

    protected abstract Command copy();

    protected Command(byte groupId, byte commandId) {
        this.groupId = groupId;
        this.commandId = commandId;
    }

    protected final byte getGroupId() {
        return this.groupId;
    }

    protected final byte getCommandId() {
        return this.commandId;
    }

    protected final void setCommandId(byte commandId) {
        this.commandId = commandId;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
