package com.evvolin.ssp.open;

/**
 * What the host lets the SDK read about the device. A host subclasses it to allow something; the
 * SDK reads nothing it is not allowed.
 */
public class UBiXAdPrivacyManager {
}
