package me.andpay.adriver;

/**
 * Stand-in for the ADriver ADriverSetCommonListener type (no methods are called on it).
 */
public interface ADriverSetCommonListener {
}
