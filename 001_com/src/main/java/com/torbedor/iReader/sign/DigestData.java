package com.torbedor.iReader.sign;

/** The digest (excerpt) a share card is made from, as PluginRely.shareDigestCard takes it. */
public class DigestData {
}
