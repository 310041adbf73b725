// Stand-in for the AnyThink (TopOn) mediation SDK (not served by a registry): an ad object handed to the mediation.
package com.anythink.core.api;

public abstract class BaseAd {
}
