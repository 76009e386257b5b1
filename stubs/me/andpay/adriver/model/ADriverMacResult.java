package me.andpay.adriver.model;

/**
 * Stand-in for the ADriver model type ADriverMacResult (no members are used).
 */
public class ADriverMacResult {
}
