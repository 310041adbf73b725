// Stand-in for the Honor push SDK (not served by a registry): a data message.
package com.hihonor.push.sdk;

public class HonorPushDataMsg {
}
