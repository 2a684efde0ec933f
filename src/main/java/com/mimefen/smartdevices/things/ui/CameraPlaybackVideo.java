/*
 * Plays back a camera's recorded video for one hour, chosen by intent extras, and draws a seek bar
 * whose background marks which time segments hold recordings. onCreate attaches the VideoPlayer to
 * the TextureView, asks CameraRecordSdk for the hour's replay list and draws an all-empty bar. The
 * SDK then reports back through messageHandler, which cameraBean receives in onResume. A
 * replay-list message redraws the bar from its status string, and frame messages drain
 * cameraBean's header queue to update the time label and thumb. Releasing the seek bar over a
 * recorded segment requests replay from that second, and leaving the activity stops the replay off
 * the UI thread.
 */
package com.mimefen.smartdevices.things.ui;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velraria.command.CameraRecordSdk;
import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.utils.camera.CameraBean;
import com.mimefen.smartdevices.things.utils.camera.CameraSDKUtil;
import com.mimefen.smartdevices.things.utils.camera.VideoPlayer;
import com.mimefen.smartdevices.utils.AppLogger;

import org.json.JSONObject;

public class CameraPlaybackVideo extends AppCompatActivity {

    /**
     * Timestamp string of the last frame header taken off cameraBean.frames_head; it is shown only
     * once a different one arrives.
     */
    String currentFrame;
    /**
     * One char per seek-bar segment: '1' and '2' mark segments with recordings, and any other char
     * marks an empty one.
     */
    char[] recordStatus;
    public CameraBean cameraBean;
    int hour;
    int minute;
    int second;
    private int year, month, date = 1;
    private String logTag = CameraPlaybackVideo.class.getSimpleName();
    /**
     * touching blocks frame-driven thumb moves while the user drags and for a short time after a
     * release. exiting tells onDestroy that onBackPressed already issued the stop calls.
     */
    private boolean playing = false, exiting = false, touching = false;
    VideoPlayer videoPlayer;
    TextureView textureView;
    ImageView backButton;
    TextView recordTimeView;
    ImageView playButton;

    /**
     * Holds color resource ids, not color values, one per segment; buildSeekBarBackground resolves
     * them with getColor.
     */
    private int[] segmentColors;
    private float barWidth;
    private float segmentWidth;
    private DisplayMetrics displayMetrics;
    private int screenWidth;
    private SeekBar seekBar;
    /**
     * Replaced in onCreate by the length of the status string, which is 20 for the initial all-'0'
     * string.
     */
    int segmentCount = 180;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_playback_video);
        seekBar = findViewById(R.id.play_record_seek);
        textureView = findViewById(R.id.playerView);
        backButton = findViewById(R.id.ivBack);
        recordTimeView = findViewById(R.id.tvRecordTime);
        playButton = findViewById(R.id.ivPlay);
        cameraBean = CameraSDKUtil.getmInstance().getCb();
        Resources res = App.getAppContext().getResources();
        year = getIntent().getIntExtra(res.getString(R.string.intentTextYear), 0);
        month = getIntent().getIntExtra(res.getString(R.string.intentTextMonth), 0);
        date = getIntent().getIntExtra(res.getString(R.string.intentTextDate), 0);
        hour = getIntent().getIntExtra(res.getString(R.string.intentTextHour), 0);
        // The texture may not exist yet at this point, so the player is also registered as the
        // surface listener to be told when the surface becomes available.
        SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
        videoPlayer = new VideoPlayer(surfaceTexture, cameraBean);
        textureView.setSurfaceTextureListener(videoPlayer);
        videoPlayer.startPlay(1);
        // The month extra is sent as month + 1 here and again in playReplay, so it is handled as
        // zero-based; this call takes every value as a string.
        CameraRecordSdk.requestReplayList(cameraBean.getIndex(), Integer.toString(year), Integer.toString(month + 1), Integer.toString(date), Integer.toString(hour));
        boolean volume = CameraRecordSdk.setVolume(cameraBean.getIndex(), 30);

        AppLogger.getInstance(App.getAppContext()).logTagged(logTag, "setVolume " + volume);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        segmentColors = new int[180];
        // Draws an all-gray 20-segment bar until the replay-list message supplies the real status.
        setRecordStatus("00000000000000000000");
        setupListeners();

    }

    private void setupListeners() {

        backButton.setOnClickListener(this::onBackClicked);
        playButton.setOnClickListener(this::togglePlay);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress counts seconds into the hour, so progress 754 gives minute 12 and
                // second 34.
                minute = progress / 60;
                second = progress % 60;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        seekBar.setOnTouchListener(seekTouchListener);

    }

    private void onBackClicked(View view) {
        //release resources
        onBackPressed();
    }

    private void togglePlay(View view) {
        // The flag flips first, so the first tap sets it true, which stops the player, pauses the
        // replay and shows the pause icon; the next tap restarts the player and resumes the
        // replay.
        playing = !playing;
        if (playing) {
            videoPlayer.stop();
            CameraRecordSdk.pauseReplay(cameraBean.getIndex());
        } else {
            videoPlayer.startPlay(1);
            CameraRecordSdk.resumeReplay(cameraBean.getIndex());
        }
        playButton.setImageDrawable(playing ? App.getAppContext().getResources().getDrawable(R.drawable.ic_pause_video, null) :
                App.getAppContext().getResources().getDrawable(R.drawable.ic_play_video, null));
    }


    View.OnTouchListener seekTouchListener = new View.OnTouchListener() {


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false below leaves the SeekBar's own touch handling in place, so the thumb
            // still moves; this listener only adds the seek request on release.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                AppLogger.getInstance(App.getAppContext()).logTagged(logTag, "ACTION_DOWN");
                touching = true;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                AppLogger.getInstance(App.getAppContext()).logTagged(logTag, "ACTION_UP");
                // Maps progress to a status segment: with a max of 3600 and 20 segments, each
                // segment spans 180, so progress 1000 falls in segment 5 and sits 100 into it. The
                // index is then clamped to the array bounds.
                int segmentIndex = (seekBar.getProgress() / (seekBar.getMax() / segmentCount));
                int inSegmentProgress = (seekBar.getProgress() % (seekBar.getMax() / segmentCount));
                if (segmentIndex >= segmentCount)
                    segmentIndex = segmentCount - 1;
                if (segmentIndex < 0)
                    segmentIndex = 0;
                // Only segments marked '1' or '2' trigger a seek; cameraBean's queued state is
                // cleared before the SDK is asked to play from the released minute and second.
                if (recordStatus[segmentIndex] == '1' || recordStatus[segmentIndex] == '2') {
                    cameraBean.clear();
                    int progress = seekBar.getProgress();
                    minute = (int) progress / 60;
                    second = progress % 60;
                    CameraRecordSdk.playReplay(cameraBean.getIndex(),
                            year, month + 1, date, hour, minute, second);
                    // touching stays true for 3 seconds after a seek and for 1 second after a
                    // miss, so frame timestamps do not pull the thumb back before the new position
                    // plays.
                    new Handler().postDelayed(() -> resetTouching(), 3000);

                } else {
                    Toast.makeText(CameraPlaybackVideo.this, "No Video", Toast.LENGTH_LONG).show();
                    new Handler().postDelayed(() -> resetTouchingAfterMiss(), 1000);
                }

            }
            return false;
        }

        private void resetTouchingAfterMiss() {
            touching = false;
        }

        private void resetTouching() {
            touching = false;
        }
    };


    /**
     * Receives SDK events by message code once onResume hands it to cameraBean; any exception,
     * including a JSON parse error, is logged and the message is dropped.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override

        public void handleMessage(Message m) {

            try {
                String fame_time;
                switch (m.what) {
                    case 3: {
                        AppLogger.getInstance(App.getAppContext()).logTagged(logTag, "NET_DISCONNECT");
                        finish();
                        break;
                    }

                    // The payload is a JSON object whose hour field holds the per-segment status
                    // string that redraws the bar.
                    case 856:
                        String resp = m.obj.toString();
                        AppLogger.getInstance(App.getAppContext()).logTagged(logTag, "resp" + resp);
                        String data = m.obj.toString();
                        JSONObject object = new JSONObject(data);
                        char hour[] = ("" + object.get("hour")).toCharArray();
                        AppLogger.getInstance(App.getAppContext()).logTagged(logTag, "hour" + object.get("hour") + "hour length " + hour.length);
                        if (object.has("hour")) {
                            String record = "" + object.get("hour");
                            setRecordStatus(record);
                        }


                        break;
                    case 61440:
                        AppLogger.getInstance(App.getAppContext()).logTagged(logTag, "DISCONNECT_CMD");
                        finish();
                        break;
                    case 65535:
                        // Frame headers and video frames queue separately in cameraBean. When
                        // headers run more than one ahead of video frames, two are taken to catch
                        // up; otherwise one is taken if headers are at least level.
                        if (cameraBean.frames_head.size() <= 0)
                            return;
                        if (cameraBean.frames_head.size() > cameraBean.frame_video.size() + 1) {
                            fame_time = cameraBean.frames_head.poll();
                            // The previously held timestamp is displayed when a new one arrives,
                            // so the label trails the newest header by one.
                            if (!fame_time.equals(currentFrame)) {
                                showTime(currentFrame);
                                currentFrame = fame_time;
                            }
                            cameraBean.frames_head.poll();
                        } else {
                            if (cameraBean.frames_head.size() >= cameraBean.frame_video.size()) {
                                fame_time = cameraBean.frames_head.poll();
                                if (!fame_time.equals(currentFrame)) {
                                    showTime(currentFrame);
                                    currentFrame = fame_time;
                                }
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                AppLogger.getInstance(App.getAppContext()).logTagged(logTag, " " + e.getMessage());
                e.printStackTrace();
            }

        }
    };

    /**
     * Rebuilds segment count, colors and bar background from a status string, one segment per
     * char; for example, "0110" gives four segments colored gray, green, green, gray. Errors while
     * drawing are only logged.
     */
    private void setRecordStatus(String record) {
        recordStatus = record.toCharArray();
        segmentCount = recordStatus.length;
        segmentColors = new int[segmentCount];

        try {
            for (int i = 0; i < record.length() && record.length() == segmentCount; i++) {
                if ('1' == recordStatus[i]) {
                    segmentColors[i] = R.color.play_green;
                } else if ('2' == recordStatus[i]) {
                    segmentColors[i] = R.color.play_red;
                } else {
                    segmentColors[i] = R.color.play_gay;
                }
            }

            buildSeekBarBackground();

        } catch (Exception e) {
            AppLogger.getInstance(App.getAppContext()).logTagged(logTag, "updateSeekBarColor() error");
        }
    }

    private void buildSeekBarBackground() {
        // Leaves a 20dp margin: at density 2 on a 1080-pixel screen the bar is 1080 - 40.5 =
        // 1039.5 pixels wide, and 20 segments are about 51.98 pixels each.
        float marginLength = 20.0f * displayMetrics.density + 0.5f;
        barWidth = screenWidth - (marginLength);
        segmentWidth = barWidth / segmentCount;
        // The 90.5 height is truncated to 90 for the bitmap, while the rectangles are drawn to
        // 90.5.
        Bitmap bitmap = Bitmap.createBitmap((int) barWidth, (int) 90.5f, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < segmentCount; i++) {
            paint.setColor(this.getResources().getColor(segmentColors[i]));
            canvas.drawRect(i * segmentWidth, 0.0f, (i + 1) * segmentWidth, 90.5f, paint);
        }
        int sliceWidth = 1;
        paint.setColor(Color.BLACK);
        // Draws 60 evenly spaced ticks regardless of segment count; each is 1 pixel wide and ends
        // at i * scale, so tick 0 lies just left of the bitmap.
        float scale = barWidth / (60);
        for (int i = 0; i < 60; ++i) {
            // every tenth tick is drawn longer
            if (i % 10 == 0) {
                // Long ticks reach 27.15 pixels in from the top and bottom, three tenths of the
                // height, and short ones reach 9.05, one tenth.
                canvas.drawRect(i * scale - sliceWidth, 0.0f, i * scale, 27.15f, paint);
                canvas.drawRect(i * scale - sliceWidth, 63.35f, i * scale, 90.5f, paint);
            } else {
                canvas.drawRect(i * scale - sliceWidth, 0.0f, i * scale, 9.05f, paint);
                canvas.drawRect(i * scale - sliceWidth, 81.45f, i * scale, 90.5f, paint);
            }
        }

        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
        seekBar.setProgressDrawable(bitmapDrawable);

        Bitmap bitmapThumb = BitmapFactory.decodeResource(getResources(), R.drawable.seekbar_thumb);
        // The int cast applies to density before the multiply, so density 2.75 gives a
        // 10-pixel-wide thumb; the height is fixed at 270 pixels.
        bitmapThumb = Bitmap.createScaledBitmap(bitmapThumb, (int) displayMetrics.density * 5, (90 * 3), true);

        BitmapDrawable fieldDrawable = new BitmapDrawable(getResources(), bitmapThumb);
        seekBar.setThumb(fieldDrawable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Handing the handler to cameraBean here routes SDK messages to this activity each time it
        // resumes.
        cameraBean.setHandler(messageHandler);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppLogger.getInstance(App.getAppContext()).logTagged("CheckForWindowFocus", "Has Focus : " + hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    private void showTime(String data) {
        if (data != null) {
            data = data.replace("\"", "");
            recordTimeView.setText(data);
            if (!touching) {
                // Takes the second and third colon-separated fields as minute and second, so
                // "10:05:30" sets progress 330; a value with fewer fields throws, and the message
                // handler catches it.
                int min = Integer.parseInt(data.split(":")[1]);
                int sec = Integer.parseInt(data.split(":")[2]);
                seekBar.setProgress(min * 60 + sec);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The stop calls run on a worker thread while the real back action waits 2 seconds;
        // exiting keeps onDestroy from repeating the stop.
        exiting = true;
        new Thread(this::releasePlayer).start();
        new Handler().postDelayed(this::exitActivity, 2000);

    }

    private void releasePlayer() {
        CameraRecordSdk.stopReplay(this.cameraBean.getIndex());
        if (this.videoPlayer != null)
            this.videoPlayer.stop();
    }

    private void exitActivity() {
        // Calls the superclass back handling directly, since this class's override would start the
        // release again.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers destruction that did not go through onBackPressed, such as finish() from a
        // disconnect message.
        if (!exiting) {
            CameraRecordSdk.stopReplay(this.cameraBean.getIndex());
            if (this.videoPlayer != null)
                this.videoPlayer.stop();
        }
    }


}
