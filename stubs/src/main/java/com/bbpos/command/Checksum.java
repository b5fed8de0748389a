// Stand-in for the reader protocol's frame checksum (the byte after [type][cmd][lenHi][lenLo][data]); the algorithm is
// not in the repository. The wisepad and emvswipe frame checks use it too. It returns 0; nothing runs it: com.bbpos has
// no entry point and only has to compile.
package com.bbpos.command;

public class Checksum {
    public static byte calculate(byte[] data) {
        return 0;
    }
}
