// Stand-in for the reader's table of display character codes per currency symbol; the codes are the device's and
// are not in the repository.
package com.bbpos.command;

import java.util.Hashtable;

class CurrencyTable {
    static final Hashtable<DeviceSession.SymbolCode, Integer> currencies = new Hashtable<DeviceSession.SymbolCode, Integer>();
}
