/*
 * Holds one tag-length-value element as strings; when isNested is set, tlvList carries the child
 * elements.
 */
package com.dornemex.integration;

import java.util.List;

public class TLV {
    public String tag;
    public String length;
    public String value;
    public boolean isNested;
    public List<TLV> tlvList;

    public String toString() {
        return "TLV [tag=" + this.tag + ", length=" + this.length + ", value=" + this.value + ", isNested=" + this.isNested + ", tlvList=" + this.tlvList + "]";
    }
}
