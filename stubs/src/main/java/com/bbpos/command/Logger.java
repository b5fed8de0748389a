// Stand-in for the SDK's debug log sink; where it writes is not in the repository.
package com.bbpos.command;

class Logger {
    static void log(String message) {
    }
}
