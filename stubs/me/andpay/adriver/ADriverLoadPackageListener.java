package me.andpay.adriver;

/**
 * Stand-in for the ADriver ADriverLoadPackageListener type (no methods are called on it).
 */
public interface ADriverLoadPackageListener {
}
