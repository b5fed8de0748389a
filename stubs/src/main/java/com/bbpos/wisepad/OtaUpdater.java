// Stand-in for the SDK's WisePad over-the-air firmware updater, the outer class of ForwardOtaDataTask and
// ForwardOtaNoDataTask; only the member they use.
package com.bbpos.wisepad;

class OtaUpdater {
    WisePadController controller;
}
