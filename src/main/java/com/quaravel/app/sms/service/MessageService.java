/*
 * Runs a started service that wakes every ten minutes, fetches a server message, and posts a new
 * notification for each non-empty result. Each onStartCommand call rebuilds the shared
 * notification, manager and pending intent, but only the first call creates the polling thread.
 * onDestroy clears that thread's running flag and interrupts its sleep. The inner thread reads
 * these service fields, and onStartCommand assigns them before it starts the thread.
 */
package com.quaravel.app.sms.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.quaravel.app.activity.AboutActivity;

public class MessageService extends Service {
	private messagethread messagethread=null;
	private Intent messageintent=null;
	private PendingIntent messagependingintent=null;
	/**
	 * Incremented after each notify, so each message gets its own ID starting at 1000 and does not
	 * replace earlier ones.
	 */
	private int messagenotificationid=1000;
	private Notification messagenotification=null;
    private NotificationManager messagenotificatiomanager=null;
	    
    @Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}
	/**
	 * Each start command builds a new notification; the first one starts the polling thread, which
	 * onDestroy stops.
	 */
	public int onStartCommand(Intent intent, int flags, int startid)
	{
		messagenotification=new Notification();
		messagenotification.icon=android.R.drawable.btn_star;
		messagenotification.tickerText="新消息";
		messagenotification.defaults=Notification.DEFAULT_SOUND;
		messagenotificatiomanager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		messageintent=new Intent(this,AboutActivity.class);
		messagependingintent=PendingIntent.getActivity(this, 0, messageintent, 0);
		if(messagethread==null)
		{
			messagethread=new messagethread();
			messagethread.isrunning=true;
			messagethread.start();
		}
		return super.onStartCommand(intent, flags, startid);
		
	}
	
	@Override
	public void onDestroy()
	{
		if(messagethread!=null)
		{
			messagethread.isrunning=false;
			messagethread.interrupt();
		}
		super.onDestroy();
	}
	
	public String getServerMessage()
	{
		//这里 测试数据
		return "yes!";
	}
	
	class messagethread extends Thread
	{
		public boolean isrunning=true;

		@Override
		public void run() {
			while(this.isrunning)
			{
				try
				{
					// 600000 ms is ten minutes between polls. An interrupt from onDestroy ends the
					// sleep early, and the loop then rechecks isrunning.
					Thread.sleep(600000);
					String servermessage=getServerMessage();
					if(servermessage!=null && !"".equals(servermessage))
					{
						messagenotification.setLatestEventInfo(MessageService.this, "新消息","奥巴马宣布,本拉 登兄弟挂了!"+servermessage, MessageService.this.messagependingintent);
						messagenotificatiomanager.notify(messagenotificationid++, messagenotification);
					}
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
