// Stand-in for the reader SDK core's device information record; only its type is used (emvswipe.EmvSwipeListener).
package com.bbpos.core;

public class DeviceInfo {
}
