package vpos.apipackage;

/**
 * Stand-in for the S100 terminal SDK's APDU_RESP: splits an Icc.Lib_IccCommand reply buffer laid
 * out as length (2 bytes, low byte first), data, SW1, SW2.
 */
public class APDU_RESP {
	public int LenOut;
	public byte[] DataOut;
	public byte SWA;
	public byte SWB;

	public APDU_RESP(byte[] rsp) {
		LenOut = (rsp[0] & 0xFF) | ((rsp[1] & 0xFF) << 8);
		DataOut = new byte[LenOut];
		System.arraycopy(rsp, 2, DataOut, 0, LenOut);
		SWA = rsp[2 + LenOut];
		SWB = rsp[3 + LenOut];
	}
}
