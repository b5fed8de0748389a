// Stand-in for the SDK's WisePad over-the-air firmware updater, the outer class of TClosure2/3; only the member they use.
package com.bbpos.wisepad;

class OtaUpdater {
    WisePadController controller;
}
