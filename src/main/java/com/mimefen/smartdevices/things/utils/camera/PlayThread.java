/*
 * Decodes H.264 frames from a CommandCallback's frame_video queue and renders them to a Surface
 * with MediaCodec. The loop waits for a frame of the requested type with a start flag, then for a
 * frame with bit 0 set, and only from then on feeds frames to the decoder. Output buffers are
 * released straight to the Surface. setThreadLive(false) ends the loop, after which the decoder is
 * stopped and released on this thread.
 */
package com.mimefen.smartdevices.things.utils.camera;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.velraria.command.CommandBuilder;
import com.velraria.command.CommandCallback;
import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.utils.AppLogger;
import com.media.VideoFrame;

import java.nio.ByteBuffer;

public class PlayThread extends Thread {
	private Surface surface;
	private  String TAG = "PlayThread";

	private static String video = "video/avc";
	
	private int width;
	private int height;
	
	private MediaCodec decoder;
	
	private CommandCallback device;
	/**
	 * volatile because another thread clears it to stop the loop.
	 */
	private volatile boolean bLive;
	/**
	 * When true the loop only sleeps 50 ms per pass and leaves the decoder alone.
	 */
	public boolean pause = false;
	
	boolean bStartSend = false;
	public boolean bStartDecoder = false;
	public boolean bsend = false;

	private int playType;

	/**
	 * 1000 / 15 in integer math is 66 ms, the sleep per pass for play type 1.
	 */
	private static final int FRAME_PERIOD = 1000 / 15;
	private static final int MAX_FPS = 15;

	public PlayThread(Surface surface, CommandCallback callBack, int type) {
		this.surface = surface;
		device = callBack;
		playType = type;
		bLive = true;
	}

	public void setThreadLive(boolean b){
		bLive = b;
		
	}
	
	@SuppressLint("NewApi")
	@Override
	public void run() {
		int flags = -1;
		AppLogger.getInstance(App.getInstance()).logError(TAG, "decoder threadrun into");

		try {

			// createDeCodec catches its own errors, so a failed setup shows up instead as
			// getInputBuffers below throwing on a null decoder, which ends the thread.
			createDeCodec();
		}catch (Exception e){
			AppLogger.getInstance(App.getInstance()).logDebug(TAG, "createDeCodec() error!!!");
			e.printStackTrace();
			return;
		}

		ByteBuffer[] inputBuffers = null ;

		try{
			inputBuffers = decoder.getInputBuffers();
		}catch (Exception e){
			AppLogger.getInstance(App.getInstance()).logDebug(TAG, "decoder.getInputBuffers()getOutputBuffers  error!!!");
			e.printStackTrace();
			return;
		}

		ByteBuffer inputBuffer = null;

		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		
		int inputIndex = -1;
		
		int outputIndex = -1;

		// When false, the input buffer index from an earlier pass is kept, so a dequeued but
		// unfilled buffer is reused rather than dequeuing another.
		boolean getnew = true;
		AppLogger.getInstance(App.getInstance()).logError(TAG, "will into while()--blive:" + bLive);

		while (bLive) {
			if(pause) 
	        {
	        	try {
	               Thread.sleep(50); // 间隔时间
	           } catch (InterruptedException e) {
	              e.printStackTrace();
	           }
	            continue;
	        }

			if (playType == 1) {
				try {
					Thread.sleep(FRAME_PERIOD);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if (getnew) {
				// Waits up to 50 ms (the timeout is in microseconds) for a free input buffer.
				inputIndex = decoder.dequeueInputBuffer(50 * 1000);

				if (inputIndex < 0) {
					continue;
				}
			}
			
			VideoFrame frame = device.frame_video.poll();//readframe
			if (frame == null) {
				getnew = false;
				continue;
			}

			byte[] data = frame.getData();
			flags = frame.getInfo().flags;

			// Before decoding starts, a frame whose type equals playType and whose flags contain
			// 0x80, or equal exactly 1, arms sending; decoding then starts on the first frame with
			// bit 0 set, which may be the same frame. Frames polled before that are discarded.
			if (!bStartDecoder && frame.getType() == playType) {
				if ((flags & 0x00000080) == 0x00000080) {//解码标志位
					bStartSend = true;
				} else {
					if (flags == 1) {
						bStartSend = true;
					}
				}
			}
		    
		    if (bStartSend && (flags & 1) == 1) {
				bStartDecoder = true;
			}
		    
			if(bStartDecoder){
				inputBuffer = inputBuffers[inputIndex];		
				inputBuffer.clear();		
				inputBuffer.put(data, 0, data.length);		
				// Presentation time and flags are passed as 0.
				decoder.queueInputBuffer(inputIndex, 0, data.length, 0,0);
				getnew = true;
			}else{				
				getnew = false;
			}

			try {
				// Output is dequeued every pass, even when nothing was queued, so decoded frames
				// keep draining.
				outputIndex = decoder.dequeueOutputBuffer(info, 50 * 1000);

			} catch (Exception e) {
				AppLogger.getInstance(App.getInstance()).logDebug(TAG, "decoder.dequeueOutputBuffer() error!!!");
				// Treated as a buffer change so the error only skips this pass.
				outputIndex = MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED ;
			}

			switch (outputIndex) {
			case MediaCodec.INFO_TRY_AGAIN_LATER:
				break;
			case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
				AppLogger.getInstance(App.getInstance()).logError(TAG, "----------- INFO_OUTPUT_BUFFERS_CHANGED");
				break;
			case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
				AppLogger.getInstance(App.getInstance()).logError(TAG, "------------ INFO_OUTPUT_FORMAT_CHANGED ");
				break;
			default:
				boolean render = true;

				// true renders the buffer to the Surface as it is returned to the codec.
				decoder.releaseOutputBuffer(outputIndex, render);
				bsend = true;
				break;
			}
		}
		
		decoder.stop();
		decoder.release();
		AppLogger.getInstance(App.getInstance()).logError(TAG, "decoder threadrun  release and out");
	}

	private void createDeCodec() {
		try {
			AppLogger.getInstance(App.getInstance()).logError(TAG, "createDeCodec() into");
			int cameraRes;

			// Type 1 uses resolution 1 and every other type uses 2; width and height come from
			// that resolution's rectangle.
			if (playType == 1) {
				cameraRes = 1;
			} else {
				cameraRes = 2;
			}

			width = CommandBuilder.resolutionRect(cameraRes).right;
			height = CommandBuilder.resolutionRect(cameraRes).bottom;

			MediaFormat mediaFormat = MediaFormat.createVideoFormat(video, width, height);
			decoder = MediaCodec.createDecoderByType(video);

			// Passing the Surface makes the decoder draw directly to it rather than return pixel
			// data.
			decoder.configure(mediaFormat, surface, null, 0);//decodec
			decoder.start();
			AppLogger.getInstance(App.getInstance()).logError(TAG, "decoder.start() createDeCodec() out ");
		}catch (Exception e){
			AppLogger.getInstance(App.getInstance()).logDebug(TAG, "decoder.start() createDeCodec() error ");
		}
	}
}
