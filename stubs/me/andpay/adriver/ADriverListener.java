package me.andpay.adriver;

/**
 * Stand-in for the ADriver reader event listener (the events ITManagerController forwards).
 */
public interface ADriverListener {
	void onUserOperateError(String error);

	void onWaitingSwipe(String message);

	void onWaitInputPassword(String shortPan, String operationMode);

	void onICReading();
}
