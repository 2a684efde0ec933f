/*
 * Captures microphone audio and streams it to a connected camera through the native layer.
 * startRecord opens an 8 kHz mono 16-bit recorder, checks that a read succeeds and the recorder is
 * recording, then runs this object on a new thread that sends one frame every 20 ms. stopRecord
 * and that thread share the recorder under a lock, so release never overlaps a read.
 */
package com.mimefen.smartdevices.things.utils.camera;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.ndk.api.NetCore;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TalkMic implements Runnable {

	private AudioRecord mAudioRecord = null; 
	private boolean bStart = false;
	private boolean bThread = false;
	/**
	 * 320 bytes of 16-bit mono at 8000 Hz is 160 samples, 20 ms of sound, matching the sleep in
	 * run.
	 */
	private int framesize = 320;
	private byte[] audioData = new byte[framesize];
	private int index;
	private Lock lock;
	
	/**
	 * Stored and returned only; nothing here uses it to scale the audio.
	 */
	private int micDB = 1;

	String TAG = "TalkMic";
	public TalkMic(int connectIndex){
		index = connectIndex;
		lock = new ReentrantLock();
	}

	public Boolean startRecord(){
		try {
			
			if(mAudioRecord == null)
			{
				int _sampleRateHz = 8000;
				int _channelConfig = AudioFormat.CHANNEL_IN_MONO; // 单声道
				int _audioFormat = AudioFormat.ENCODING_PCM_16BIT; // PCM_16
				// The recorder buffer is the platform minimum for this format.
				int minBufferSize = android.media.AudioRecord.getMinBufferSize(
						_sampleRateHz, _channelConfig, _audioFormat); 

				mAudioRecord = new android.media.AudioRecord(MediaRecorder.AudioSource.MIC,
						_sampleRateHz, _channelConfig, _audioFormat, 
						minBufferSize);
			}

			mAudioRecord.startRecording();
			// A trial read; its data is overwritten by the first read in run.
			int value = mAudioRecord.read(audioData, 0, framesize);
			Log.d(TAG, "start() value = " + value);
			if (value <= 0) {
				return false;
			}
			
			int isOk = mAudioRecord.getRecordingState();
			Log.d(TAG, "start() isOk = " + isOk);
			if (isOk != AudioRecord.RECORDSTATE_RECORDING) {
			    mAudioRecord.release();
			    mAudioRecord = null;
			    return false;
			}			

			bThread = true;
			new Thread(this).start();
 
		      return true;
		} catch (Exception e) {
			Log.d(TAG, "start() error");
		    return false;
		}
	}
	
	public void stopRecord(){
		if(mAudioRecord == null)
			return;
		
		// Clearing bThread stops the loop; taking the lock waits out a read in progress, and the
		// null recorder makes the loop exit at its next check.
		bThread = false;
		lock.lock();
		mAudioRecord.release();
		mAudioRecord = null;
		lock.unlock();
	}
	
	
	@Override
	public void run() {		
		while(bThread){
			
			try {
				Thread.sleep(20);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			lock.lock();
			if(mAudioRecord == null){
				lock.unlock();
				break;
			}
			
			int value = mAudioRecord.read(audioData, 0, framesize);
			// A short or failed read ends the thread.
			if (value != framesize) {
				bStart = false;
				lock.unlock();
				break;
			}
			lock.unlock();			
			
			// Each frame goes to the connection index given in the constructor with command code
			// 2308; a negative result disconnects that index and ends the thread.
			value = NetCore.NMTalkData(index, 2308, audioData, framesize);
			if (value < 0) {
				Log.d(TAG, "send talk cmd wrong");
				NetCore.NMDisConnect(index);
				bStart = false;
				break;
			}
		}	         	       	
	}
	
	public void setMicDb(int t){
		micDB = t;
	}
	
	public int getMicDb(){
		return micDB;
	}

	public void setIndex(int v){
		index = v;
	}
	
	public int getIndex(){
		return index;
	}
}
