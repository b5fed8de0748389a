/*
 * Stand-in for the reader SDK's frame checksums (their algorithms are not in this tree); both
 * return 0. Nothing runs them: com.bbpos has no entry point and only has to compile.
 */
package com.bbpos.audio3;

class Checksum {
	static int compute(byte[] data) { return 0; }
	static byte calculate(byte[] data) { return 0; }
}
