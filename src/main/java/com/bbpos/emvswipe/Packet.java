/*
 * Holds a command byte, an optional sub-command byte and payload bytes. The two-argument
 * constructor leaves subCommand at 0.
 */
package com.bbpos.emvswipe;

final class Packet {
    private byte command;
    private byte subCommand;
    private byte[] data;

    protected Packet(byte command, byte[] data) {
        this.command = command;
        this.data = data;
    }

    protected Packet(byte command, byte subCommand, byte[] data) {
        this.command = command;
        this.subCommand = subCommand;
        this.data = data;
    }
}
