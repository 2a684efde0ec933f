/*
 * Handles command replies and media data. The four-argument-free callBack parses the content as
 * text and passes most commands to the abstract CmdResponse. Audio commands skip CmdResponse and
 * go into the audio queue, noise-reduced if noiseCreate() has run. The timestamped callBack puts
 * video frames into frame_video and feeds some frames to recordConfigration. noiseDestroy()
 * releases the filter that noiseCreate() made.
 */
package com.velraria.command;

import com.Engine.nsEngine.WebRtcNS;
import com.media.RecordConfig;
import com.media.VideoFrame;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public abstract class CommandCallback {
	private WebRtcNS webRtcNS;
	String TAG = "CmdCallBack";

	public ConcurrentLinkedQueue<VideoFrame> frame_video = new ConcurrentLinkedQueue<VideoFrame>();
	public ConcurrentLinkedQueue<byte[]> audio = new ConcurrentLinkedQueue<byte[]>();

	public RecordConfig recordConfigration = new RecordConfig();

	public void noiseCreate() {
		webRtcNS = WebRtcNS.getInstance();

		webRtcNS.NoiseReductionCreate(8000);
	}

	public void noiseDestroy() {
		if (webRtcNS != null) {
			webRtcNS.NoiseReductionDestroy();
		}
	}

	public void callBack(int command, byte[] content) throws Exception {
		JSONObject json = new JSONObject();
		// When content is null, json stays an empty object, and the JSON-only commands below still
		// receive it.
		if (content != null) {
			String s = new String(content);
			json = CameraRecordSdk.parseResponse(content);
		}
		switch (command) {
		// These commands get only the parsed JSON; the raw bytes are passed as null.
		case 68:
		case 130:
		case 134:
		case 136:
		case 200:
		case 202:
		case 514:
		case 516:
		case 518:
		case 520:
		case 578:
		case 580:
		case 582:
		case 646:
		case 648:
		case 706:
		case 712:
		case 718:
		case 720:
		case 722:
		case 724:
		case 728:
		case 730:
		case 732:
		case 748:
		case 772:
		case 774:
		case 776:
		case 834:
		case 836:
		case 840:
		case 842:
		case 846:
		case 848:
		case 850:
		case 854:
		case 856:
		case 860:
		case 862:
		case 878:
		case 880:
		case 882:
		case 884:
		case 906:
		case 61440:
			CmdResponse(command, json, null);
			break;
		// These commands get only the raw bytes; json is passed as null.
		case 650:
		case 2434:
			CmdResponse(command, null, content);
			break;
		case 750:
		case 752:
		case 754:
		case 756:
		case 758:
			CmdResponse(command, json, null);
			break;
		case 2180:
		case 2186:
		case 2892:
			CmdResponse(command, null, content);
			break;
		case 2244:
		case 2906:
			// audio data, noise-reduced when the filter was created
			if (webRtcNS != null) {
				// The samples are processed into a buffer of the same size. If processing throws,
				// the stack trace is printed and that chunk is not queued.
				try {
					byte[] out = new byte[content.length];
					webRtcNS.NoiseReductionProcess(content, content.length,
							out);
					audio.add(out);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				audio.add(content);
			}
			break;
		case 65535:
			CmdResponse(command, null, content);
			break;
		// Commands not listed above get both the parsed JSON and the raw bytes.
		default:
			CmdResponse(command, json, content);
			break;
		}
	}

	public void callBack(int command, byte[] content, int length,
			long timestamp) {
		// Only commands 2892 and 2180 carry frames: 2892 is queued as type 1 and 2180 as type 0.
		if (command != 2892 && command != 2180) {
			return;
		}
		int videoType = command == 2892 ? 1 : 0;
		frame_video.add(new VideoFrame(videoType, content, content.length,
				timestamp, length));
		// type 129 frames are queued three times in total
		if (length == 129) {
			for (int i = 0; i < 2; i++) {
				frame_video.add(new VideoFrame(videoType,
						content, content.length, timestamp, length));
			}
			// Frames whose length is 129 or 1 also update the record configuration from their
			// bytes.
			recordConfigration.update(content);
		} else if (length == 1) {
			recordConfigration.update(content);
		}

	}

	public abstract void CmdResponse(int command, JSONObject json, byte[] content);
}
