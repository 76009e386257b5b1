package com.elvotro.protol.android;

/**
 * Stand-in for the Elvotro I21B SDK's reader event interface (the methods the app implements).
 */
public interface CommunicationListener {
	void onTimeout();

	void onError(int code, String msg);

	void onWaitingcard();

	void onWaitingPin();

	void onWaitingOper();

	void onShowMessage(String msg);

	void onICWaitingOper();
}
