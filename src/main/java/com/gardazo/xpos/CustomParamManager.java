/*
 * Moves a hex-encoded parameter block to or from one of four device segments in three steps. First
 * a 0x90 header gives the direction, segment and total size. Then a run of 0xA0 write or 0xA1 read
 * chunks follows, each with a four-byte offset and a two-byte length. Last, a 0x91 command is sent
 * for the same direction and segment. Each step sends one PosCommand, waits for one reply and
 * stops at the first reply that service.checkResponse rejects. The header reply is kept in
 * configSize and read data builds up in readResult, so one instance serves one transfer at a time.
 */
package com.gardazo.xpos;

public class CustomParamManager {
    /**
     * Segment selector. sendSegmentHeader and selectSegment encode it as 00 for EMV_APP, 01 for
     * EMV_CAPK, 02 for CUSTOM1 and 03 for CUSTOM2, not by declaration order.
     */
    protected enum CustomParamSeg {
        CUSTOM_PARAM_SEG_CUSTOM1,
        CUSTOM_PARAM_SEG_CUSTOM2,
        CUSTOM_PARAM_SEG_EMV_APP,
        CUSTOM_PARAM_SEG_EMV_CAPK,
    }

    private enum OpType {
        READ,
        WRITE,
    }

    /**
     * Largest number of data bytes per 0xA0 write command; a longer block is split, e.g. 250 bytes
     * go out as 100, 100 and 50.
     */
    private static final int MAX_WRITE_CHUNK = 100;
    /**
     * Largest byte count requested per 0xA1 read; e.g. 300 bytes are fetched as 128, 128 and 44.
     */
    private static final int MAX_READ_CHUNK = 128;

    /**
     * Value decoded from the device's reply to the last header command; read lengths for the EMV
     * segments come from here rather than from the caller.
     */
    private int configSize = 0;
    /**
     * Hex of all read replies, built by readChunks, cleared at the start of each read and handed
     * to the service only after a fully successful read.
     */
    private String readResult = "";

    private OpType opType = OpType.READ;

    private QPOSService service;

    protected CustomParamManager(QPOSService service) {
        this.service = service;
    }

    /**
     * The block is written starting at offset, and the segment is selected only after every chunk
     * has been accepted. Returns false at the first rejected step, and later steps are not sent.
     */
    protected boolean writeCustomParam(PosDevice pos, CustomParamSeg customParam, int offset, String customParamString) {
        boolean ok;
        int customParamSize = customParamString.length();

        // customParamString holds two hex characters per byte, so the header size is half its
        // length, e.g. "0A0B0C" is 6 characters, 3 bytes.
        customParamSize /= 2;
        ok = sendSegmentHeader(pos, OpType.WRITE, customParam, customParamSize);
        if (!ok) {
            return false;
        }
        ok = writeChunks(pos, OpType.WRITE, customParam, offset, customParamString);
        if (!ok) {
            return false;
        }
        ok = selectSegment(pos, OpType.WRITE, customParam);
        if (!ok) {
            return false;
        }
        return true;
    }

    /**
     * customParamSize is used only for the custom segments; for EMV_APP and EMV_CAPK the device's
     * header reply decides the length. The service receives readResult through
     * onReturnCustomConfigResult only on success; on any failure it is not called and false is
     * returned.
     */
    protected boolean readCustomParam(PosDevice pos, CustomParamSeg customParam, int offset, int customParamSize) {
        boolean ok;
        // Cleared before the header, so a header exchange that fails leaves 0 rather than a size
        // from an earlier transfer.
        configSize = 0;
        ok = sendSegmentHeader(pos, OpType.READ, customParam, customParamSize);
        if (!ok) {
            return ok;
        }
        // For example, if the header reply decodes to 300, three reads are made even when the
        // caller passed 0.
        if (customParam == CustomParamSeg.CUSTOM_PARAM_SEG_EMV_CAPK ||
                customParam == CustomParamSeg.CUSTOM_PARAM_SEG_EMV_APP) {
            customParamSize = configSize;
        }
        ok = readChunks(pos, OpType.READ, customParam, offset, customParamSize);
        if (!ok) {
            return ok;
        }
        ok = selectSegment(pos, OpType.READ, customParam);
        if (!ok) {
            return ok;
        }
        service.onReturnCustomConfigResult(ok, readResult);
        return ok;
    }

    /**
     * Source bytes are taken from arrs at index while the device position advances from offset, so
     * offset 16 with 250 bytes writes at 16, 116 and 216.
     */
    private boolean writeChunks(PosDevice pos, OpType operation, CustomParamSeg customParam, int offset, String customParamString) {
        boolean ok;
        String aStr = "";
        int customParamSize = customParamString.length() / 2;

        PosLog.logDebug("offset: " + offset + ", size: " + customParamSize);
        byte[] arrs = ByteUtil.hexToBytes(customParamString);
        int index = 0;

        // Payload per chunk is the current offset as four bytes, most significant first, then the
        // chunk length as two bytes, then the chunk's data.
        while (customParamSize > 0) {
            int tmp = offset;
            int hh = tmp >> 24;
            int hl = (tmp >> 16) & 0xFF;
            int lh = (tmp >> 8) & 0xFF;
            int ll = tmp & 0xFF;
            aStr = ByteUtil.bytesToHex(ByteUtil.toBytes(hh));
            aStr += ByteUtil.bytesToHex(ByteUtil.toBytes(hl));
            aStr += ByteUtil.bytesToHex(ByteUtil.toBytes(lh));
            aStr += ByteUtil.bytesToHex(ByteUtil.toBytes(ll));
            // Chunk length is the remaining size capped at MAX_WRITE_CHUNK, so the two length
            // bytes always have room for it.
            tmp = customParamSize;
            if (tmp > MAX_WRITE_CHUNK) {
                tmp = MAX_WRITE_CHUNK;
            }
            lh = (tmp >> 8) & 0XFF;
            ll = tmp & 0XFF;
            aStr += ByteUtil.bytesToHex(ByteUtil.toBytes(lh));
            aStr += ByteUtil.bytesToHex(ByteUtil.toBytes(ll));

            byte[] tmparrs = new byte[tmp];
            System.arraycopy(arrs, index, tmparrs, 0, tmp);
            aStr += ByteUtil.bytesToHex(tmparrs);
            byte[] paras = ByteUtil.hexToBytes(aStr);
            PosCommand command = new PosCommand(0x16, 0xA0, 10, paras);
            PosResponse response = null;

            pos.send(command);
            response = pos.receive(10);
            ok = service.checkResponse(response);
            if (!ok) {
                return false;
            }
            // All three counters advance together, so the next chunk resumes where this one ended
            // in both the source array and the device segment.
            customParamSize -= tmp;
            offset += tmp;
            index += tmp;
        }
        return true;
    }

    /**
     * Reads the range in chunks of at most MAX_READ_CHUNK bytes and appends each reply as hex to
     * readResult in request order. On a rejected reply it returns false, and readResult then holds
     * only the chunks read so far. A size of 0 or less sends nothing and leaves readResult empty.
     */
    private boolean readChunks(PosDevice pos, OpType operation, CustomParamSeg customParam, int offset, int customParamSize) {

        PosLog.logDebug("start read custom param");
        boolean ok;
        PosLog.logDebug("offset: " + offset + ", size: " + customParamSize);
        String aStr = "";
        readResult = "";
        while (customParamSize > 0) {
            int tmp = offset;
            int hh = tmp >> 24;
            int hl = (tmp >> 16) & 0xFF;
            int lh = (tmp >> 8) & 0xFF;
            int ll = tmp & 0xFF;
            aStr = ByteUtil.bytesToHex(ByteUtil.toBytes(hh));
            aStr += ByteUtil.bytesToHex(ByteUtil.toBytes(hl));
            aStr += ByteUtil.bytesToHex(ByteUtil.toBytes(lh));
            aStr += ByteUtil.bytesToHex(ByteUtil.toBytes(ll));
            // A read command carries only offset and length, no data, e.g. offset 0 and size 300
            // request 128 at 0, 128 at 128 and 44 at 256.
            tmp = customParamSize;
            if (tmp > MAX_READ_CHUNK) {
                tmp = MAX_READ_CHUNK;
            }
            lh = (tmp >> 8) & 0XFF;
            ll = tmp & 0XFF;
            aStr += ByteUtil.bytesToHex(ByteUtil.toBytes(lh));
            aStr += ByteUtil.bytesToHex(ByteUtil.toBytes(ll));
            byte[] paras = ByteUtil.hexToBytes(aStr);
            PosCommand command = new PosCommand(0x16, 0xA1, 10, paras);
            PosResponse response = null;

            pos.send(command);
            response = pos.receive(10);
            ok = service.checkResponse(response);
            if (!ok) {
                return false;
            }
            customParamSize -= tmp;
            offset += tmp;
            // The whole reply is appended, so the result length follows what the device sends, not
            // tmp.
            readResult += ByteUtil.bytesToHex(response.getBytes(0, response.length()));
        }
        return true;
    }

    /**
     * Header payload is a direction byte (00 read, 01 write), a segment byte, the total size as
     * four bytes most significant first, then a fixed 10. On success the reply bytes go through
     * ByteUtil.bytesToInt into configSize, for writes as well as reads.
     */
    private boolean sendSegmentHeader(PosDevice pos, OpType operation, CustomParamSeg customParam, int customParamSize) {
        boolean ok;
        byte[] paras = new byte[0];
        String aStr = "";
        opType = operation;
        if (operation == OpType.READ) {
            aStr += "00";
        } else {
            aStr += "01";
        }
        if (customParam == CustomParamSeg.CUSTOM_PARAM_SEG_EMV_APP) {
            aStr += "00";
        } else if (customParam == CustomParamSeg.CUSTOM_PARAM_SEG_EMV_CAPK) {
            aStr += "01";
        } else if (customParam == CustomParamSeg.CUSTOM_PARAM_SEG_CUSTOM1) {
            aStr += "02";
        } else if (customParam == CustomParamSeg.CUSTOM_PARAM_SEG_CUSTOM2) {
            aStr += "03";
        }
        int tmp = customParamSize;
        int hh = tmp >> 24;
        int hl = (tmp >> 16) & 0xFF;
        int lh = (tmp >> 8) & 0xFF;
        int ll = tmp & 0xFF;
        aStr += ByteUtil.bytesToHex(ByteUtil.toBytes(hh));
        aStr += ByteUtil.bytesToHex(ByteUtil.toBytes(hl));
        aStr += ByteUtil.bytesToHex(ByteUtil.toBytes(lh));
        aStr += ByteUtil.bytesToHex(ByteUtil.toBytes(ll));
        aStr += "10";

        paras = ByteUtil.hexToBytes(aStr);
        PosCommand command = new PosCommand(0x16, 0x90, 10, paras);
        PosResponse response = null;

        pos.send(command);
        response = pos.receive(10);
        ok = service.checkResponse(response);
        if (!ok) {
            return false;
        }
        byte[] arrs = response.getBytes(0, response.length());
        PosLog.logDebug("save custom param: " + ByteUtil.bytesToHex(arrs));
        configSize = ByteUtil.bytesToInt(arrs);
        PosLog.logDebug("config size: " + configSize);
        return true;
    }

    /**
     * Sends only the direction and segment bytes as command 0x91. Both transfer methods issue it
     * last, after all chunks have been accepted.
     */
    private boolean selectSegment(PosDevice pos, OpType operation, CustomParamSeg customParam) {
        boolean ok;
        byte[] paras = new byte[0];
        String aStr = "";
        opType = operation;
        if (operation == OpType.READ) {
            aStr += "00";
        } else {
            aStr += "01";
        }
        if (customParam == CustomParamSeg.CUSTOM_PARAM_SEG_EMV_APP) {
            aStr += "00";
        } else if (customParam == CustomParamSeg.CUSTOM_PARAM_SEG_EMV_CAPK) {
            aStr += "01";
        } else if (customParam == CustomParamSeg.CUSTOM_PARAM_SEG_CUSTOM1) {
            aStr += "02";
        } else if (customParam == CustomParamSeg.CUSTOM_PARAM_SEG_CUSTOM2) {
            aStr += "03";
        }
        paras = ByteUtil.hexToBytes(aStr);
        PosCommand command = new PosCommand(0x16, 0x91, 10, paras);
        PosResponse response = null;

        pos.send(command);
        response = pos.receive(10);
        ok = service.checkResponse(response);
        if (!ok) {
            return false;
        }
        return true;
    }
}
