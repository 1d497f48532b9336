/*
 * Extracts one video frame as an RGB_565 Bitmap through native code and can save a Bitmap as a
 * JPEG file. getFrameAtTime initialises a backend with init(0) and has it load the software
 * libraries. It then calls native _getFrameAtTime, which returns the pixel bytes and writes width
 * and height into a two-element array. Null is returned when init fails or the native call gives
 * no bytes.
 */
package com.tencent.smtt.video;

import android.graphics.Bitmap;

import com.tencent.smtt.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class GetVideoFrame
{
	private IWonderPlayerBackend myWonderPlayerBackend;
    public Bitmap getFrameAtTime(String url, int frameTime)
    {
    	Bitmap mBitmap = null;
        myWonderPlayerBackend = new WonderPlayerBackend_Test();
        int retCode = myWonderPlayerBackend.init(0);       
        // A non-zero init result skips extraction, so the method returns null.
        if(retCode != 0)
        {                
        	Logger.log("GetVideoFrame", "wonderPlayerBackend init failed");        	        	
        }
        else
        {
            // The libraries are loaded before the native call that needs them.
            loadNecessarySo();
            // Index 0 receives the width and index 1 the height from the native call.
            int[] widthAndHeight = new int[2];		//for width and height of the bitmap
            byte[] mByteArray = _getFrameAtTime(url, frameTime, widthAndHeight);
                   
            int bitmapWidth  = widthAndHeight[0];
            int bitmapHeight = widthAndHeight[1];

            if(mByteArray == null)
            {
            	Logger.log("GetVideoFrame", "getFrameAtTime() return NULL bitmap");
            }
            else
            {
            	ByteBuffer byteBuffer = ByteBuffer.wrap(mByteArray);

                mBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
                // RGB_565 uses 2 bytes per pixel, so the array must hold at least width*height*2
                // bytes. For example, 320x240 needs 153600 bytes.
                mBitmap.copyPixelsFromBuffer(byteBuffer);
            }
            
        }
        
        return mBitmap;
    }
    
    private void loadNecessarySo()
    {
    	myWonderPlayerBackend.loadSwLibs();
    }
    
    
	public void writeBmpToFile(Bitmap saveBmp, String pictureName) throws IOException
	{	        
        // A null bitmap is only logged and no file is written.
        if(saveBmp == null)
        {        	        	
        	Logger.log("GetVideoFrame", "getFrameAtTime() input bmp is null");
        }
        else
        {
			/* write the saveBmp to JPG file*/
	        File myFile = new File(pictureName);    
	        FileOutputStream out = new FileOutputStream(myFile);
	        // JPEG at quality 80, written over any existing file at pictureName.
	        saveBmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
	        out.flush();
	        out.close();         
        }
	}
    
    
    /*return the bmp of specific frame*/
    private native byte[] _getFrameAtTime(String uri, int frameTime, int[] widthAndHeight); 
}
