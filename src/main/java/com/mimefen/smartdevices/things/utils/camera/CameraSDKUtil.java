/*
 * Shared entry point to the camera SDK for a single camera. Building the instance initialises the
 * native network layer and one CameraBean that receives all responses. getCameraConnectIndex
 * connects and stores the returned index on that bean, and the other methods pass that index to
 * the SDK. netcoreDeInit shuts the layer down and drops the instance, so the next getmInstance
 * initialises again.
 */
package com.mimefen.smartdevices.things.utils.camera;

import com.velraria.command.CameraRecordSdk;
import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.utils.AppLogger;
import com.ndk.api.NetCore;

public class CameraSDKUtil {

	private static CameraSDKUtil mInstance;
	private CameraBean cameraBean;
	private TalkMic talk_mic;
	private  String TAG = "CameraSDKUtil";

	public CameraSDKUtil() {

		try {
			NetCore.NMInit();
			AppLogger.getInstance(App.getInstance()).logTagged(TAG, "NetCore.NMInit() success!!");
		}catch(Exception e){
			AppLogger.getInstance(App.getInstance()).logTagged(TAG, "NetCore.NMInit() error!!");
		}
		cameraBean = new CameraBean();
	}


	public static CameraSDKUtil getmInstance() {
		if (mInstance == null) {
			mInstance = new CameraSDKUtil();
		}
		return mInstance;
	}

	public int getCameraConnectIndex(String did, String pass) {
		int index = -1;
		// Nothing is attempted unless the SDK accepts both the device id and the password;
		// otherwise -1 is returned.
		if (CameraRecordSdk.isValidDeviceId(did) && CameraRecordSdk.isValidName(pass)) {
			index = CameraRecordSdk.connect(did, pass, cameraBean);
			// Both setters post a code 68 message; a negative index makes setIndex post a second
			// one.
			cameraBean.setStatus(index);
			cameraBean.setIndex(index);
			AppLogger.getInstance(App.getInstance()).logTagged(TAG, "OnClick index: " + index +" "+cameraBean.getIndex());

		}
		return index;
	}

	public CameraBean getCb(){
		return cameraBean;
	}

	public boolean liveVideoTalkOpen() {
		// A new TalkMic replaces any earlier one without stopping it; speech is enabled only if
		// the microphone actually started.
		talk_mic = new TalkMic(cameraBean.getIndex());

		if (talk_mic.startRecord()) {
			return CameraRecordSdk.enableSpeech(cameraBean.getIndex());
		}

		return false;
	}

	public void liveVideoTalkClose() {
		if (talk_mic != null) {
			talk_mic.stopRecord();
		}
		CameraRecordSdk.disableSpeech(cameraBean.getIndex());
	}

	public void getCurrentCameraPicture(){
		CameraRecordSdk.setQuality(cameraBean.getIndex(), 10);
	}

	public void getRecordedVideoInMonth(int year, int Month, int Day) {
		// Month is sent one higher than given, so 0 becomes "1", matching a zero-based month.
		CameraRecordSdk.requestReplayList(cameraBean.getIndex(), Integer.toString(year), Integer.toString(Month + 1), Integer.toString(Day), null);
	}

	public void stopRecordedVideo() {
		CameraRecordSdk.stopReplay(cameraBean.getIndex());
	}

	public void netcoreDeInit() {
		NetCore.NMDeInit();
		mInstance = null;
		AppLogger.getInstance(App.getInstance()).logTagged(TAG, "NetCore.NMDeInit success!!");
	}

}
