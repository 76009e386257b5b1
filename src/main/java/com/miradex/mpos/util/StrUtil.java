/*
 * Provides string helpers: a blank check that also treats the text "null" as empty, and a
 * formatter that turns a fractional fee rate and optional cap into display text.
 */
package com.miradex.mpos.util;

import java.math.BigDecimal;

public class StrUtil {
	
	public static boolean isEmpty(Object object)
	{
		if (object == null) 
			return true;
		
		// Trimming first means "   " and " null " both count as empty, as does any object whose
		// toString gives them.
		String value = object.toString().trim();
		if (value.equals("") || value.equalsIgnoreCase("null"))
			return true;
		
		return false;
	}
	
	/**
     * 返回费率及封顶金额的文字说明
     * 例如：0.60%,1封顶
     */
	public static String getRateDesc(String rate, String fix){

		String rateDesc = "";
		if(rate==null){
			return "";
		}
		StringBuffer sbFee = new StringBuffer();
		BigDecimal rateVal = new BigDecimal(rate);
		BigDecimal hundred = BigDecimal.valueOf(100);

		// The rate is a fraction: "0.006" × 100 = 0.600, rounded to two places gives "0.60%". A
		// non-numeric rate throws NumberFormatException.
		rateVal = rateVal.multiply(hundred).setScale(2, BigDecimal.ROUND_HALF_UP);

		sbFee.append(rateVal.toString()+"%");

		if (!isEmpty(fix)) {
			// The cap is rounded to a whole number and shown only if above zero: "1.4" gives
			// ",1封顶", while "0.3" rounds to 0 and is left off.
			BigDecimal fixVal = new BigDecimal(fix).setScale(0,BigDecimal.ROUND_HALF_UP);
			if (fixVal.compareTo(BigDecimal.ZERO) == 1) {
				sbFee.append(",").append(fixVal.toString()).append("封顶");
			}
		}
		rateDesc = sbFee.toString();

		return rateDesc;
	}
	
}
