/*
 * Holds a command byte, a sub-command byte and payload bytes, all final. PlayWaveTask checks its
 * pending object against this type.
 */
package com.bbpos.wisepad;

final class Response {
    private final byte command;
    private final byte subCommand;
    private final byte[] data;

    protected Response(byte command, byte subCommand, byte[] data) {
        this.command = command;
        this.subCommand = subCommand;
        this.data = data;
    }
}
