// Stand-in for the UBiX (ubixnow) ad SDK public API (not served by a registry): the price facts of a request.
package com.ubixnow.core.bean;

public class UMNEcpmInfo {
}
