package vpos.emvkernel;

/**
 * Stand-in for the S100 EMV kernel's application (AID) parameter record.
 */
public class EMV_APPLIST {
	public byte[] AppName, AID, TACDenial, TACOnline, TACDefault, AcquierId, dDOL, tDOL, Version, RiskManData;
	public byte AidLen, SelFlag, Priority, TargetPer, MaxTargetPer, FloorLimitCheck, RandTransSel, VelocityCheck,
			EC_bTermLimitCheck, CL_bStatusCheck, TermQuali_byte2;
	public long FloorLimit, Threshold, EC_TermLimit, CL_FloorLimit, CL_TransLimit, CL_CVMLimit;

	public EMV_APPLIST(byte[] AppName, byte[] AID, byte AidLen, byte SelFlag, byte Priority, byte TargetPer,
			byte MaxTargetPer, byte FloorLimitCheck, byte RandTransSel, byte VelocityCheck, long FloorLimit,
			long Threshold, byte[] TACDenial, byte[] TACOnline, byte[] TACDefault, byte[] AcquierId, byte[] dDOL,
			byte[] tDOL, byte[] Version, byte[] RiskManData, byte EC_bTermLimitCheck, long EC_TermLimit,
			byte CL_bStatusCheck, long CL_FloorLimit, long CL_TransLimit, long CL_CVMLimit, byte TermQuali_byte2) {
		this.AppName = AppName; this.AID = AID; this.AidLen = AidLen; this.SelFlag = SelFlag;
		this.Priority = Priority; this.TargetPer = TargetPer; this.MaxTargetPer = MaxTargetPer;
		this.FloorLimitCheck = FloorLimitCheck; this.RandTransSel = RandTransSel; this.VelocityCheck = VelocityCheck;
		this.FloorLimit = FloorLimit; this.Threshold = Threshold; this.TACDenial = TACDenial;
		this.TACOnline = TACOnline; this.TACDefault = TACDefault; this.AcquierId = AcquierId; this.dDOL = dDOL;
		this.tDOL = tDOL; this.Version = Version; this.RiskManData = RiskManData;
		this.EC_bTermLimitCheck = EC_bTermLimitCheck; this.EC_TermLimit = EC_TermLimit;
		this.CL_bStatusCheck = CL_bStatusCheck; this.CL_FloorLimit = CL_FloorLimit;
		this.CL_TransLimit = CL_TransLimit; this.CL_CVMLimit = CL_CVMLimit; this.TermQuali_byte2 = TermQuali_byte2;
	}
}
