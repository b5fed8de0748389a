/*
 * Asks the terminal for a signature over a channel and passes the checked reply bytes to the
 * QPOSService. It can also wrap raw pixel data in a BMP header by writing a file on external
 * storage and reading it back. requestSignature is a send followed by a receive on the same
 * channel, and the service decides whether the reply is usable.
 */
package com.gardazo.xpos;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SignatureBitmap {

    private QPOSService service;

    protected SignatureBitmap(QPOSService service) {
        this.service = service;
    }

    protected void requestSignature(BaseChannel posChannel) {
        PosResponse pos = null;
        SignatureRequest sign = new SignatureRequest(0x41, 0x40, 300);
        posChannel.send(sign);
        pos = posChannel.receive(300);
        boolean checkPosResp = service.checkResponse(pos);
        // Only a response the service accepts is forwarded, as its full byte range; otherwise
        // nothing is reported.
        if (checkPosResp) {
            service.onRequestSignatureResult(pos.getBytes(0, pos.length()));
        }
    }


    private byte[] toBmpBytes(byte[] bitmap, int mWidth, int mHeight) {
        // The BMP is built through a file on external storage; if that file can't be prepared, an
        // empty array is returned.
        File file = getBmpFile("/a13/", "a.bmp");
        if (file == null) return new byte[0];
        writeBmp(bitmap, file, mWidth, mHeight);
        byte[] arrs = readFile(file);
        PosLog.logDebug("arrs===" + ByteUtil.toHexString(arrs));
        return arrs;
    }

    private byte[] readFile(File file) {
        byte[] data = new byte[0];
        try {
            FileInputStream inputStream = new FileInputStream(file);
            // The array is sized from the file length so that one read can hold the whole file; if
            // opening fails, the empty array above is returned.
            data = new byte[(int) file.length()];
            inputStream.read(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }


    private void writeBmp(byte[] data, File file, int mWidth, int mHeight) {
        try {
            FileOutputStream fout = new FileOutputStream(file);
            fout.write("BM".getBytes());
            // write(int) keeps only the low 8 bits, so each single write fills one byte of a
            // header field and the zeros after it fill the rest.
            fout.write(data.length + 62);
            fout.write(0);
            fout.write(0);
            fout.write(0);
            fout.write(0);
            fout.write(0);
            fout.write(0);
            fout.write(0);
            fout.write(62);
            fout.write(0);
            fout.write(0);
            fout.write(0);
            fout.write(40);
            fout.write(0);
            fout.write(0);
            fout.write(0);
            fout.write(mWidth);
            fout.write(0);
            fout.write(0);
            fout.write(0);
            // A negative height marks top-down rows, written low byte first: mHeight 100 gives
            // -100 = 0xFFFFFF9C, written as 9C FF FF FF.
            int topDownHeight = -mHeight;
            fout.write(topDownHeight);
            fout.write(topDownHeight >> 8);
            fout.write(topDownHeight >> 16);
            fout.write(topDownHeight >> 24);
            fout.write(1);
            fout.write(0);
            // The two words set to 1 are the plane count and a depth of 1 bit per pixel.
            fout.write(1);
            fout.write(0);
            fout.write(0);
            fout.write(0);
            fout.write(0);
            fout.write(0);
            fout.write(data.length);
            fout.write(0);
            fout.write(0);
            fout.write(0);
            fout.write(0);
            fout.write(0);
            fout.write(0);
            fout.write(0);
            fout.write(0);
            fout.write(0);
            fout.write(0);
            fout.write(0);
            fout.write(0);
            fout.write(0);
            fout.write(0);
            fout.write(0);
            fout.write(0);
            fout.write(0);
            fout.write(0);
            fout.write(0xff);
            fout.write(0xff);
            fout.write(0xff);
            fout.write(0);
            fout.write(0);
            fout.write(0);
            fout.write(0);
            fout.write(0);
            fout.write(data, 0, data.length);
            fout.flush();
            fout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            PosLog.logDebug("FileNotFoundException");
        } catch (IOException e) {

            PosLog.logDebug("IOException");
            e.printStackTrace();
        }
    }

    protected static File getBmpFile(String path, String fileName) {
        File file = new File(Environment.getExternalStorageDirectory(), path + fileName);
        // Directories and the file are created only when the parent is missing; otherwise the File
        // is returned as is, and FileOutputStream creates it on write.
        if (!file.getParentFile().exists() && !file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return file;
    }
}
