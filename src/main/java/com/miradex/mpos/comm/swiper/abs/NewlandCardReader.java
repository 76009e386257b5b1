/*
 * Turns the reader's asynchronous open-card callback into a blocking wait: onEvent stores the
 * event and wakes the thread in startWait, which then reads the public event field.
 */
package com.miradex.mpos.comm.swiper.abs;

import android.os.Handler;

import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;

public class NewlandCardReader implements DeviceEventListener<OpenCardReaderEvent>{
	private final Object syncObj = new Object();
	/**
	 * Set under the lock, so an event that arrives before startWait does not block the waiter. It
	 * is never reset.
	 */
	private boolean isClosed = false;
	public OpenCardReaderEvent event;
	
	@Override
	public void onEvent(OpenCardReaderEvent event, Handler handler) {
		this.event=event;
		synchronized (syncObj) {
			isClosed = true;
			syncObj.notify();
		}
	}
	
	@Override
	public Handler getUIHandler() {
		return null;
	}
	
	public void startWait() throws InterruptedException {
		synchronized (syncObj) {
			if (!isClosed) {
				syncObj.wait();
			}
		}
	}
}
