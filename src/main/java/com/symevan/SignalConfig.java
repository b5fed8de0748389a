/*
 * Four getters that return the int and short arrays SignalConfigProvider picks per device.
 */
package com.symevan;

public interface SignalConfig {
    int[] getSampleRates();

    int[] getChannelMasks();

    int[] getRecordRates();

    short[][] getSampleLimits();
}
