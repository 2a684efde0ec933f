/*
 * Receives command responses for one camera connection from the SDK and turns them into Messages
 * on a Handler. Most responses are forwarded with their JSON or raw bytes as the message object.
 * One code carries a login result that updates status, one carries a named video file written to
 * external storage, and one carries an image decoded to a Bitmap. setStatus and setIndex post
 * message code 68, the same code the login response uses, so the handler reacts to both alike.
 */
package com.mimefen.smartdevices.things.utils.camera;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velraria.command.CameraRecordSdk;
import com.velraria.command.CommandCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public class CameraBean extends CommandCallback {
	
	public String Did;
	public String LoginPassword;//密码

	/**
	 * Starts at -1; set to the connect index by setStatus, or to the error or authLevel value from
	 * a code 68 response.
	 */
	private int status = -1;//init, -1
	/**
	 * Connection index returned by the SDK connect call; other classes pass it to each SDK
	 * request.
	 */
	private int index = -1;
	
	private Handler BeanHandler;
	private  String TAG = "CameraBean";


	public CameraBean() {
		// new Handler() binds to the Looper of the creating thread, so the bean must be built on a
		// thread that has one unless setHandler replaces the handler.
		BeanHandler = new Handler();
	}

	public CameraBean(String did, String password) {
		Did = did;
		LoginPassword = password;

		BeanHandler = new Handler();
	}

	/**
	 * The text of each code 65535 response is queued here before the same response is forwarded.
	 */
	public ConcurrentLinkedQueue<String> frames_head = new ConcurrentLinkedQueue<String>();

	public void clear() {
		// frame_video and audio are inherited from CommandCallback.
		frame_video.clear();
		audio.clear();
		frames_head.clear();
	}

	public void setHandler(Handler handler) {
		this.BeanHandler = handler;
	}

	public Handler getHandler() {
		return this.BeanHandler;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * 1. setIndex(-1) - disconnected the camerabean, the handler gets a status message
	 * 2. setIndex(>=0) - just set the index, no intrpretation
     */
	public void setIndex(int index) {
		Message message = new Message();
		// Only a negative index posts the code 68 message; a valid index is stored silently.
		if (index < 0) {
			message.what = 68;
			if(BeanHandler!=null){
				BeanHandler.sendMessage(message);
			}
		}
		this.index = index;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * set the status and send a status message to the handler
     */
	public void setStatus(int status) {

		Message message = new Message();
		message.what = 68;
		if(BeanHandler!=null){
			BeanHandler.sendMessage(message);
		}
		this.status = status;
	}



	@Override
	public void CmdResponse(int cmd, JSONObject obj, byte[] data) {
		try {
			Message message = new Message();
			message.what = cmd;
			switch (cmd) {
				case 68: {
					// Values are turned into strings and parsed, so a non-numeric value throws
					// NumberFormatException, caught below, and no message is sent. A check of 1
					// takes status from authLevel and requests a picture at quality 10; any other
					// check value leaves status unchanged.
					if (obj.has("error")) {
						status = Integer.valueOf("" + obj.get("error"));
					} else if (obj.has("check")) {
						if (Integer.valueOf("" + obj.get("check")) == 1) {
							status = Integer.valueOf("" + obj.get("authLevel"));
							CameraRecordSdk.setQuality(getIndex(), 10); // request the current camera picture
						}
					}

					BeanHandler.sendMessage(message);
					break;
				}
				case 2186: {
					// the first 14 bytes hold the file name, the rest is the video data
					byte[] nameBytes = new byte[14];
					// Example: a 1014-byte payload gives a 14-byte name and 1000 bytes of video
					// saved as name.mp4 in external storage; a payload shorter than 14 bytes makes
					// the array size negative, and the exception is caught by the outer handler.
					byte[] videoBytes = new byte[data.length - 14];
					System.arraycopy(data, 0, nameBytes, 0, 14);
					System.arraycopy(data, 14, videoBytes, 0, data.length - 14);
					String fileName = new String(nameBytes);
					File baseDir = Environment.getExternalStorageDirectory();
					File videoFile = new File(baseDir, fileName + ".mp4");
					// A name whose canonical path leaves the storage directory, such as one
					// containing "../", is logged and nothing is written.
					if (!videoFile.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator)) {
						Log.d(TAG, "invalid video file name: " + fileName);
						break;
					}
					FileOutputStream stream = new FileOutputStream(videoFile);
					try {
						stream.write(videoBytes);
					} catch (Exception e) {
						Log.d(TAG, " " + e.getMessage());
					} finally {
						stream.close();
					}
					break;
				}
				case 2244:
				case 2906:
				{
					// these responses are not forwarded
					break;
				}
				case 2434:
				{
					BeanHandler_sendRecMessage(message, data);
					break;
				}
				case 61440:
				{
					BeanHandler.sendMessage(message);
					break;
				}
				case 65535:
				{
					frames_head.add(new String(data));
					BeanHandler_sendMessage(message, obj, data);
					break;
				}

				default:
				{
						BeanHandler_sendMessage(message,obj,data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * JSON takes priority; otherwise the raw bytes as a String, or the literal text "null" when
	 * there is neither.
	 */
	private void BeanHandler_sendMessage(Message message,JSONObject obj,byte[] data) {
		if (obj != null)
		{
			message.obj = obj;
		} else {
			if(data != null)
			{
				message.obj = new String(data);
			}else{
				message.obj = "null";
			}
		}
		BeanHandler.sendMessage(message);	
	}

	private void BeanHandler_sendRecMessage(Message message, byte[] data) {
		// decodeByteArray returns null for bytes it cannot decode, and that null is sent as the
		// message object.
		message.obj = BitmapFactory.decodeByteArray(data, 0, data.length);
		BeanHandler.sendMessage(message);
	}
	
}
