package com.elvotro.cswiper4;

import android.content.Context;

import com.elvotro.android.ftf.PresentedCard;
import com.elvotro.protol.android.TransactionInfo;

/**
 * Stand-in for the Elvotro I21A audio-jack reader SDK's CSwiper: simulates the reader plugged in
 * the phone's audio jack. Settings (system properties): elvotro.ksn, the KSN of the plugged-in reader
 * (none set: no reader plugged in); elvotro.card / elvotro.entry, the card presented (see
 * PresentedCard). getKSN answers the KSN; statEmvSwiper waits for the card on the reader's own
 * thread and reports, in the reader's order, onWaitingForCardSwipe, then onCardSwipeDetected and
 * onDecodingStart for a swipe or EmvOperationWaitiing for a chip, and onDecodeCompleted with the
 * card's tracks in clear hex (track 2 packed to 48 digits, then track 3), its PAN, card sequence
 * number and IC data; a stripe it cannot decode gives onDecodeError(DECODE_SWIPE_FAIL) and the
 * reader waits on: the next card presented (the settings changed to one it can read) is read, until
 * stopCSwiper or the end of statEmvSwiper's timeout (seconds), which gives onTimeout.
 */
public class CSwiper {
	private static CSwiper instance;
	/** Transaction sequence counter of the reader's chip transactions. */
	private static int atc;
	Context context;
	CSwiperStateChangedListener listener;
	private volatile boolean stopped;

	/** One shared reader; each call binds the given context and listener to it. */
	public static synchronized CSwiper GetInstance(Context context, CSwiperStateChangedListener listener) {
		if (instance == null) {
			instance = new CSwiper();
		}
		instance.context = context;
		instance.listener = listener;
		return instance;
	}

	public void registerServiceReceiver() {
		stopped = false;
	}

	public void unregisterServiceReceiver() {
	}

	/** Ends a swipe in progress: the reader reports nothing more of it. */
	public void stopCSwiper() {
		stopped = true;
	}

	public void deleteCSwiper() {
		synchronized (CSwiper.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	private static String ksn() {
		String ksn = System.getProperty("elvotro.ksn");
		return ksn == null || ksn.isEmpty() ? null : ksn;
	}

	public String getKSN() {
		if (ksn() == null) {
			listener.onNoDeviceDetected();
		}
		return ksn();
	}

	/** amount: the amount in fen the chip signs (9F02). */
	public void statEmvSwiper(byte mode, byte[] flags, byte[] random, final String amount, byte[] extra, int timeout,
			TransactionInfo info) {
		final String ksn = ksn();
		if (ksn == null) {
			listener.onNoDeviceDetected();
			return;
		}
		stopped = false;
		final CSwiperStateChangedListener l = listener;
		final long deadline = System.currentTimeMillis() + timeout * 1000L;
		new Thread("CSwiper") {
			@Override
			public void run() {
				try {
					swipe(l, ksn, Long.parseLong(amount), deadline);
				} catch (Exception e) {
					if (!stopped) {
						l.onError(-1, String.valueOf(e.getMessage()));
					}
				}
			}
		}.start();
	}

	private void swipe(CSwiperStateChangedListener l, String ksn, long amount, long deadline) throws Exception {
		l.onWaitingForCardSwipe();
		PresentedCard card = PresentedCard.of("elvotro");
		if (stopped) {
			return;
		}
		if (card == null) {
			l.onTimeout();
			return;
		}
		while (PresentedCard.BAD_SWIPE.equals(card.entry)) {
			l.onCardSwipeDetected();
			l.onDecodingStart();
			l.onDecodeError(DecodeResult.DECODE_SWIPE_FAIL);
			card = next(deadline);
			if (card == null) {
				if (!stopped) {
					l.onTimeout();
				}
				return;
			}
		}
		String masked = card.cardno.substring(0, 6) + "******" + card.cardno.substring(card.cardno.length() - 4);
		if (PresentedCard.INSERT.equals(card.entry)) {
			l.EmvOperationWaitiing();
			if (!card.chip()) {
				l.onError(-2, "IC卡上电失败");
				return;
			}
			String tracks = PresentedCard.nibbles(card.track2(), 0);
			byte[] icc;
			synchronized (CSwiper.class) {
				icc = card.iccData(amount, ++atc);
			}
			if (!stopped) {
				l.onDecodeCompleted("", ksn, tracks, 0, card.track2().length(), 0, "", masked, card.cardno,
						card.expDate, "", "", 1, card.sequenceNo(), icc);
			}
			return;
		}
		l.onCardSwipeDetected();
		l.onDecodingStart();
		String tracks = PresentedCard.nibbles(card.track2(), 48) + PresentedCard.nibbles(card.track3(), 0);
		if (!stopped) {
			l.onDecodeCompleted("", ksn, tracks, 0, card.track2().length(), card.track3().length(), "", masked,
					card.cardno, card.expDate, "", "", 0, null, null);
		}
	}

	/** Waits for the next card presented that the reader can read; null when stopped or the wait ends. */
	private PresentedCard next(long deadline) throws InterruptedException {
		while (!stopped && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
			PresentedCard card = PresentedCard.of("elvotro");
			if (card != null && !PresentedCard.BAD_SWIPE.equals(card.entry)) {
				return card;
			}
		}
		return null;
	}
}
