/*
 * Prints a Drawable on the P200 by turning it into BMP bytes and sending them over Bluetooth in
 * chunks of at most 8000 bytes. printLogoBtn converts the image, works out the chunk count and
 * sends the first chunk. The listener registered in the constructor sends each further chunk when
 * a response arrives. After the last chunk it sends a blank text line. Every chunk gets an 8-byte
 * header and is wrapped by PocketPos.FramePack with type 0x44. curSector, sectorCount,
 * surplusLength and imageData are shared between printLogoBtn and the callbacks, and
 * Global.printBmpFlag marks the printer busy until the space response or an error clears it.
 */
package com.fenrino.p200demoen.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.fenrino.p200demoen.app.ActivityApp;
import com.fenrino.p200demoen.bluetooth.BlueToothService;
import com.fenrino.p200demoen.global.Global;
import com.fenrino.p200demoen.pockdata.PocketPos;
import com.fenrino.p200demoen.util.BmpFile;
import com.fenrino.p200demoen.util.Printer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class PrintImageDetailAct {

    /**
     * Largest number of image bytes per chunk; the 8-byte header comes on top, so a full chunk is
     * 8008 bytes before framing.
     */
    private final int DATA_MAX_LEN = 8000;
    private int sectorCount;// 总包数 Total packet number
    /**
     * Bytes in the final partial chunk, 0 when the image length is an exact multiple of
     * DATA_MAX_LEN.
     */
    private int surplusLength;
    
    /**
     * Zero-based index of the chunk being sent; it also sets the source offset curSector *
     * DATA_MAX_LEN, and the header carries curSector + 1.
     */
    private int curSector = 0;// 当前位置 current position
    private byte[] imageData;// 要打印的图片 the image which to be printed


    private boolean signRecycled = false;// 防止图片被重复回收 Prevent the image is recycled repeatedly

    private boolean printSignFlag = false;// 签名标志  The symbol of signature

    /**
     * First six header bytes of every chunk; getBmpData fills bytes 6 and 7 with the chunk number
     * and count.
     */
    private byte[] bmpCmd = {0x1B, 0x58, 0x31, 0x66, 0x77, (byte) 0x80};

    private Context ctx;

    public PrintImageDetailAct(Context ctx) {
        this.ctx = ctx;
        initViews();
    }

    private void addActivityToActList(Activity act) {
        Context ctx = act.getApplicationContext();
        ActivityApp app = ((ActivityApp) ctx.getApplicationContext());
        if (!app.actList.contains(act)) {
            app.actList.add(act);
        }
    }

    private void removeActivityFromActList(Context ctx) {
        ActivityApp app = ((ActivityApp) ctx.getApplicationContext());
        if (app.actList.contains(ctx)) {
            app.actList.remove(ctx);
        }
    }

    private void initViews() {

        // Each printer response advances curSector by one, so the first chunk must already have
        // gone out from printLogoBtn.
        BlueToothService.setOnPrintBmpResponseListner(new BlueToothService.PrintBmpResponseListner() {

            @Override
            public void onResponse() {

                curSector++;
                if (curSector < sectorCount) {
                    // Example for an 18500-byte image: sectorCount is 3 and surplusLength is 2500.
                    // printLogoBtn sends bytes 0 to 7999, the first response sends 8000 to 15999,
                    // and the second sends the last 2500.
                    if (curSector == sectorCount - 1) {
                        byte[] tm = getBmpData(surplusLength == 0 ? DATA_MAX_LEN : surplusLength);
                        byte[] senddata = PocketPos.FramePack((byte) 0x44, tm, 0, tm.length);
                        new SendDataTask().execute(senddata);
                    } else {
                        byte[] tm = getBmpData(DATA_MAX_LEN);
                        byte[] senddata = PocketPos.FramePack((byte) 0x44, tm, 0, tm.length);
                        new SendDataTask().execute(senddata);
                    }
                } else {
                    // Once every chunk is acknowledged, a one-space text line is framed the same
                    // way and printBmpSpaceFlag is set; onPrintingSpaceResponse then clears both
                    // flags.
                    byte[] tm = Printer.printfont(" ", (byte) 0x00, (byte) 0x31, (byte) 0x1A, (byte) 0x30);
                    byte[] senddata = PocketPos.FramePack((byte) 0x44, tm, 0, tm.length);
                    new SendDataTask().execute(senddata);

                    Global.printBmpSpaceFlag = true;

                    // Later responses stay in this branch because curSector only grows, so
                    // imageData is not read again until printLogoBtn loads a new image.
                    imageData = null;
                    if (!signRecycled && printSignFlag) {
                        signRecycled = true;
                    }
                }
            }

            @Override
            public void onPrintingSpaceResponse() {
                Global.printBmpFlag = false;
                Global.printBmpSpaceFlag = false;
            }

            @Override
            public void onErrorResponse() {
                // curSector is left as it is here; printLogoBtn resets it before the next print.
                Global.printBmpFlag = false;
                Global.printBmpSpaceFlag = false;

                imageData = null;
                if (!signRecycled && printSignFlag) {
                    signRecycled = true;
                }
            }
        });


    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn onto a new ARGB_8888
     * bitmap at its intrinsic size, so it needs a positive intrinsic width and height.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            Bitmap bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }



    public void printLogoBtn(Drawable drawable) {
        // 要打印的logo    The logo which need to be printed
        printSignFlag = false;
        Bitmap logo = drawableToBitmap(drawable);
        logo = changeColorConfig(logo);

        // 4 bytes per pixel matches the ARGB_8888 bitmap that changeColorConfig returns.
        ByteBuffer byteBuffer = ByteBuffer.allocate(logo.getHeight() * logo.getWidth() * 4);
        logo.copyPixelsToBuffer(byteBuffer);
        BmpFile bmpFile = new BmpFile(logo.getWidth(), logo.getHeight());
        imageData = bmpFile.getBmpFile(byteBuffer);
        // Only a bitmap this method created is recycled; a BitmapDrawable's own bitmap still
        // belongs to the drawable.
        if (!(drawable instanceof BitmapDrawable) || logo != ((BitmapDrawable) drawable).getBitmap())
            logo.recycle();

        // Must be reset before getBmpData, which reads from offset curSector * DATA_MAX_LEN.
        curSector = 0;

        // Sets sectorCount and surplusLength and returns the length of the first chunk.
        int dataLength = calcSector(imageData);

        byte[] tm = getBmpData(dataLength);

        byte[] senddata = PocketPos.FramePack((byte) 0x44, tm, 0, tm.length);

        //开始打印图片,需要标志打印头忙  Start to print the pictures, it needs to print head busy.
        Global.printBmpFlag = true;

        //发送数据至外设   Data to peripheral
        new SendDataTask().execute(senddata);

    }

    /**
     * ARGB_8888 is returned unchanged and RGB_565 is copied pixel by pixel into a new ARGB_8888
     * bitmap; any other config yields null.
     */
    private Bitmap changeColorConfig(Bitmap imageData) {
        if (imageData.getConfig() == Bitmap.Config.ARGB_8888)
            return imageData;

        else if (imageData.getConfig() == Bitmap.Config.RGB_565) {
            int cols = imageData.getWidth();
            int rows = imageData.getHeight();
            Bitmap bmp1 = Bitmap.createBitmap(cols, rows, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < cols; j++) {
                    int color = imageData.getPixel(j, i);
                    bmp1.setPixel(j, i, color);
                }
            }

            return bmp1;
        }
        return null;
    }


    /**
     * Examples: 5000 bytes gives 1 chunk and returns 5000; 16000 gives 2 chunks with surplus 0 and
     * returns 8000; 16001 gives 3 chunks with surplus 1.
     */
    private int calcSector(byte[] imageData) {
        if (imageData.length <= DATA_MAX_LEN) {
            sectorCount = 1;
            surplusLength = imageData.length % DATA_MAX_LEN;
        } else {
            sectorCount = imageData.length / DATA_MAX_LEN;
            surplusLength = imageData.length % DATA_MAX_LEN;

            if (surplusLength > 0) {
                sectorCount += 1;
            }
        }


        if (sectorCount == 1) {
            if (surplusLength != 0)
                return surplusLength;
            else
                return DATA_MAX_LEN;
        } else {
            return DATA_MAX_LEN;
        }
    }

    /**
     * Layout: six bmpCmd bytes, the one-based chunk number, the chunk count, then dataLength image
     * bytes. Number and count are stored in one byte each.
     */
    private byte[] getBmpData(int dataLength) {
        byte[] tm = new byte[dataLength + 8];
        System.arraycopy(bmpCmd, 0, tm, 0, bmpCmd.length);
        tm[6] = (byte) (curSector + 1);
        tm[7] = (byte) sectorCount;
        System.arraycopy(imageData, curSector * DATA_MAX_LEN, tm, 8, dataLength);
        return tm;
    }

    /**
     * Writes one framed packet to the Bluetooth socket off the calling thread; the returned 1 is
     * not used.
     */
    class SendDataTask extends AsyncTask<byte[], Void, Integer> {

        @Override
        protected Integer doInBackground(byte[]... params) {
            BlueToothService.sendSocketMsg(params[0]);
            return 1;
        }
    }
    
    /**
     * Sends the first chunk of the current imageData the same way as printLogoBtn. The Bitmap
     * argument is not read and curSector is not reset.
     */
    class ChangeColorConfigTask extends AsyncTask<Bitmap, Void, Integer> {

		@Override
		protected Integer doInBackground(Bitmap... params) {

			int dataLength = calcSector(imageData);
			byte[] tm = getBmpData(dataLength);
			byte[] senddata = PocketPos.FramePack((byte) 0x44, tm, 0, tm.length);

			// 开始打印图片,需要标志打印头忙
			Global.printBmpFlag = true;
			// 发送数据至外设
			new SendDataTask().execute(senddata);

			return 1;
		}

    }

   public void saveImage(String filepath, String fileName, byte[] data) throws Exception {
	   File path = new File(filepath);
	   if (!path.exists())
		  path.mkdirs();
	   File f = new File(path, fileName);
	   FileOutputStream fos = null;
	   if (!f.exists()) 
	     f.createNewFile();
	   // FileOutputStream truncates an existing file, so the data replaces any earlier content.
	   fos = new FileOutputStream(f); 
	   fos.write(data);
	   fos.flush();
	   fos.close();
   }
    
}
