// Stand-in for the SDK's audio-channel state kept by the reader controller; no behaviour.
package com.bbpos.emvswipe;

class ChannelMode {
    static void refresh() {
    }
}
