/*
 * Polls the magnetic stripe reader and then IC slot 0 until one reports a card, and handles it. A
 * magnetic card is read into the track buffers shared in PayReadCardInfo and split into PAN and
 * expiry. An IC card is opened in its slot. Either path calls PayReadCardInfo.notifyCardRead and
 * then the matching callback. Polling resumes after each card and ends only when cardInfo.stopped
 * becomes true.
 */
package com.brivanor.api;

import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.util.Arrays;

import vpos.apipackage.Icc;
import vpos.apipackage.Mcr;

final class CardReadThread extends Thread {
    private PayReadCardInfo cardInfo;
    /**
     * Handed to Icc.Lib_IccOpen on every IC card and reused across cards.
     */
    private byte[] iccBuffer = new byte[40];
    private byte state = 0;
    /**
     * Set by the polling loop, 0 after a magnetic detect and 1 after an IC detect; it picks which
     * branch handles the card.
     */
    private int cardType;

    private CardReadThread(PayReadCardInfo readcardinfo) {
        this.cardInfo = readcardinfo;
    }

    // 供 PayReadCardInfo 创建线程使用
    CardReadThread(PayReadCardInfo readcardinfo, byte marker) {
        this(readcardinfo);
    }

    @Override
    public final void run() {
        Log.e("MSR_Thread[ run ]", "run() begin");
        // Holds this thread's monitor for the whole run. Stopping depends only on
        // cardInfo.stopped, which is checked before each poll and again after a card is detected.
        synchronized (this) {
            while (!this.cardInfo.stopped) {
                while (true) {
                    if (this.cardInfo.stopped) {
                        return;
                    }
                    // The stripe is checked first, so if both readers report 0 in the same pass
                    // the card is handled as magnetic.
                    this.cardInfo.emvResult = Mcr.Lib_McrCheck();
                    if (this.cardInfo.emvResult == 0) {
                        cardType = 0;
                        break;
                    }
                    this.cardInfo.emvResult = Icc.Lib_IccCheck((byte) 0);
                    if (this.cardInfo.emvResult == 0) {
                        cardType = 1;
                        break;
                    }
                    // Neither reader reported a card, so wait 500 ms before polling again.
                    try {
                        Thread.sleep(500);
                        Log.d("MSR_Thread[ run ]", "Lib_McrCheck...");
                    } catch (InterruptedException interruptedexception) {

                    }
                }
                // A stop request made while a card was being detected drops that card unhandled.
                if (this.cardInfo.stopped) {
                    return;
                }
                if (cardType == 0) {
                    // Zeroing the buffers keeps bytes from a longer earlier swipe from surviving
                    // into this read's trimmed strings.
                    Arrays.fill(this.cardInfo.track1, (byte) 0);
                    Arrays.fill(this.cardInfo.track2, (byte) 0);
                    Arrays.fill(this.cardInfo.track3, (byte) 0);
                    this.cardInfo.emvResult = Mcr.Lib_McrRead((byte) 0, (byte) 0, this.cardInfo.track1, this.cardInfo.track2, this.cardInfo.track3);
                    Log.e(this.cardInfo.TAG, "Lib_McrRead ret = " + this.cardInfo.emvResult);
                    // A result of zero or less reports -10004 and returns to polling without the
                    // 500 ms pause.
                    if (this.cardInfo.emvResult <= 0) {
                        this.cardInfo.callback.onError("-10004");
                        continue;
                    }
                    Message message = new Message();
                    Log.d("", "ret = " + this.cardInfo.emvResult);
                    // A result above 7 cannot be a mask of three track bits, so a message goes
                    // into slot 0 and polling resumes without any callback.
                    if (this.cardInfo.emvResult > 7) {
                        this.cardInfo.mcrTrack[0] = "Lib_MsrRead check data error";
                        continue;
                    }
                    // Each set bit marks a track that was read; for example 6 (binary 110) fills
                    // mcrTrack[1] and mcrTrack[2]. Slots whose bit is clear keep their earlier
                    // value.
                    if ((this.cardInfo.emvResult & 0x1) == 1) {
                        this.cardInfo.mcrTrack[0] = new String(this.cardInfo.track1).trim();
                    }
                    if ((this.cardInfo.emvResult & 0x2) == 2) {
                        this.cardInfo.mcrTrack[1] = new String(this.cardInfo.track2).trim();
                    }
                    if ((this.cardInfo.emvResult & 0x4) == 4) {
                        this.cardInfo.mcrTrack[2] = new String(this.cardInfo.track3).trim();
                    }
                    if (this.cardInfo.mcrTrack[1] == null || this.cardInfo.mcrTrack[1].equals("")) {
                        this.cardInfo.callback.onError("-10001");
                        continue;
                    }
                    // Takes the fifth character after '=', the first one past the four-character
                    // expiry. For "…=2512201…" it is "2", which reports -10003. Track 2 with no
                    // '=' or fewer than five characters after it throws and ends the thread.
                    String s = this.cardInfo.mcrTrack[1].split("=")[1].substring(4, 5);
                    if (s.equals("6") || s.equals("2")) {
                        this.cardInfo.callback.onError("-10003");
                        continue;
                    }
                    // PAN is the text before '='. The expiry is the four characters after it. Both
                    // are stored before notifyCardRead runs.
                    this.cardInfo.mcrPan = this.cardInfo.mcrTrack[1].split("=")[0];
                    this.cardInfo.mcrExpDate = this.cardInfo.mcrTrack[1].split("=")[1].substring(0, 4);
                    PayReadCardInfo.notifyCardRead(cardInfo,true);

                    // Only "0" counts as success; any other string goes to onError unchanged.
                    String ret = this.cardInfo.callback.onMcrCardComplete();
                    if (!ret.equals("0")) {
                        this.cardInfo.callback.onError(ret);
                    }
                } else {
                    // On failure, slot 0 is closed and polling resumes without the pause.
                    this.cardInfo.emvResult = Icc.Lib_IccOpen((byte) 0, (byte) 1, this.iccBuffer);
                    if (this.cardInfo.emvResult != 0) {
                        Log.e(this.cardInfo.TAG, "Lib_IccOpen failed!");
                        Icc.Lib_IccClose((byte) 0);
                        continue;
                    }
                    Message m = new Message();
                    m.what = PayReadCardInfo.IC;
                    PayReadCardInfo.notifyCardRead(cardInfo,true);
                    this.cardInfo.callback.onIcCardComplete();
                }

                // After each handled card, pause 500 ms before the outer loop polls again.
                SystemClock.sleep(500L);
            }
        }
    }
}
