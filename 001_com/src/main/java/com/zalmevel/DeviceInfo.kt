/*
 * Caches device facts in Int fields where -1 means not yet computed. Each getter fills its field
 * on the first call and reuses the value afterwards, without synchronization.
 */
package com.zalmevel

import android.os.Build
import device.RomUtils

object DeviceInfo {

    private var isHuawei = -1

    private var isCpu32 = -1

    @JvmStatic
    fun getCPUBit(): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val cpuAbis = Build.SUPPORTED_ABIS
            // Returns on the first ABI that contains "arm", e.g. a list starting with arm64-v8a
            // gives 64; "arm64" is tested first because it also contains "arm", and a list of only
            // x86 entries falls through to 0.
            for (cpuAbi in cpuAbis) {
                if (cpuAbi.contains("arm64")) {
                    return 64
                } else if (cpuAbi.contains("arm")) {
                    return 32
                }
            }
        } else {
            val cpuAbi = Build.CPU_ABI
            if (cpuAbi.contains("arm64")) {
                return 64
            } else if (cpuAbi.contains("arm")) {
                return 32
            }
        }

        return 0
    }

    @JvmStatic
    fun is32Cpu(): Boolean {

        if (isCpu32 == -1) {
            // This field stores the bit count (64, 32 or 0), not 1 or 0, so it is compared with
            // 32.
            isCpu32 = getCPUBit()
        }

        return isCpu32 == 32

    }

    private var belowAndroid8 = -1

    @JvmStatic
    fun isBelowAndroid8(): Boolean {

        if (belowAndroid8 == -1) {
            // The cutoff is VERSION_CODES.P, so API 27 and below count as true.
            belowAndroid8 = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) 1 else 0
        }

        return belowAndroid8 == 1
    }

    @JvmStatic
    fun isHuaweiDevice(): Boolean {

        if (isHuawei == -1) {
            isHuawei = if (RomUtils.isHuawei() || RomUtils.isHonor()) 1 else 0
        }

        return isHuawei == 1
    }

    private var isXiaomi = -1

    @JvmStatic
    fun isXiaomi(): Boolean {

        if (isXiaomi == -1) {
            isXiaomi = if (RomUtils.isXiaomi()) 1 else 0
        }

        return isXiaomi == 1
    }

}
