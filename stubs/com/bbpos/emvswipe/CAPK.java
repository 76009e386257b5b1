/* Stand-in for the BBPOS EmvSwipe SDK's CAPK: a certificate authority public key held by the reader. */
package com.bbpos.emvswipe;

/**
 * Holds no key data in this stub, unlike the SDK's CAPK, which describes the key it stands for.
 */
public class CAPK {
}
