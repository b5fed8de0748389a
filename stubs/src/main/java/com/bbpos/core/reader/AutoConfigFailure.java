// Stand-in for the reader SDK core's audio auto-configuration failure reasons, with the constants used.
package com.bbpos.core.reader;

public enum AutoConfigFailure { PHONE_NOT_SUPPORTED, INTERRUPTED }
