// Stand-in for the EMV swipe controller's response handler, the outer class of DeviceInfoResponseTask; only the member it uses.
package com.bbpos.emvswipe;

class PosResponse {
    PosCommand callback;
}
