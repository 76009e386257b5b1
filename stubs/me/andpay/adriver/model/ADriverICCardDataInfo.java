package me.andpay.adriver.model;

/**
 * Stand-in for the ADriver model type ADriverICCardDataInfo (no members are used).
 */
public class ADriverICCardDataInfo {
}
