package com.mimefen.smartdevices.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mimefen.smartdevices.wifi.WifiStateTask;

import java.util.Timer;
import java.util.TimerTask;

public class AudioManagerService extends Service {

	Timer timer;
	TimerTask task;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command cancels any earlier timer before creating a new one, so repeated
		// starts run only one task.
		if(this.timer !=null) this.timer.cancel();
		this.timer = new Timer();
		this.task = new WifiStateTask();
		// Runs immediately, then once every 60,000 ms.
		this.timer.scheduleAtFixedRate(task,0, 1000*60L);
		// 1 is START_STICKY, so the system recreates the service after it is killed.
		return 1;
    }

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onDestroy() {

		// The task is cancelled before the timer; cancelling the timer alone would also stop it,
		// since it is the only task.
		if(this.task !=null) this.task.cancel();
		if(this.timer !=null) this.timer.cancel();
		super.onDestroy();
	}

}
