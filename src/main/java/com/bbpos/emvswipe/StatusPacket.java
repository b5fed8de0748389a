/*
 * Pairs a group ID byte with a command ID byte, both fixed at construction.
 */
package com.bbpos.emvswipe;

final class StatusPacket {
    private final byte groupId;
    private final byte commandId;

    protected StatusPacket(byte groupId, byte commandId) {
        this.groupId = groupId;
        this.commandId = commandId;
    }
}
