package me.andpay.adriver.model;

/**
 * Stand-in for the ADriver model type ADriverDeviceParams (no members are used).
 */
public class ADriverDeviceParams {
}
