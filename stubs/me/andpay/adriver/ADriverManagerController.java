package me.andpay.adriver;

import java.io.File;
import java.util.Set;

import me.andpay.adriver.model.ADriverDeviceInfoResult;
import me.andpay.adriver.model.ADriverDeviceParams;
import me.andpay.adriver.model.ADriverICAppParam;
import me.andpay.adriver.model.ADriverICCardDataInfo;
import me.andpay.adriver.model.ADriverICPublicKey;
import me.andpay.adriver.model.ADriverKey;
import me.andpay.adriver.model.ADriverMacResult;
import me.andpay.adriver.model.ADriverOpenDivceResult;
import me.andpay.adriver.model.ADriverResult;
import me.andpay.adriver.model.ADriverSwipeRequest;

/**
 * Stand-in for the ADriver reader-driver interface (the methods the in-tree ITManagerController implements).
 */
public interface ADriverManagerController {
	void startUserOperate(ADriverSwipeRequest request, ADriverListener listener);

	ADriverResult loadKey(ADriverKey key);

	void stopUserOperate(ADriverListener listener);

	void txnICAuth(ADriverICCardDataInfo icCardDataInfo, String scriptData, ADriverListener listener);

	ADriverOpenDivceResult openDevice(String addressDevice);

	void closeDevice();

	boolean isConnect();

	ADriverDeviceInfoResult getDeviceInfo();

	ADriverResult loadIcPublicKey(Set<ADriverICPublicKey> publicKeys, String israndom);

	ADriverResult loadIcParam(Set<ADriverICAppParam> appParams, String israndom);

	ADriverResult setDeviceParams(ADriverDeviceParams params);

	void loadAppPackage(File file, String version, ADriverLoadPackageListener loadPackageListener);

	ADriverResult startRecord(String filePath);

	ADriverResult stopRecord();

	ADriverResult showLCD(String showId, String filePath);

	ADriverResult clearScreen();

	ADriverMacResult calculateMac(String wkIdx, String vector);
}
