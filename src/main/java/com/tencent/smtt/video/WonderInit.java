/*
 * Detects the device CPU through a native library and turns the packed result into one of the
 * feature codes declared below. getCPUTypeWrapper loads the library on its first successful call
 * and asks nativeGetCPUType for a packed integer. It splits that integer into a family in the low
 * two bits and feature flags above them, then picks one code by checking the flags in a fixed
 * priority.
 */
package com.tencent.smtt.video;

import com.tencent.smtt.util.Logger;

public class WonderInit {

    private static final String TAG = "WonderInit.java";

    /**
     * Returns 0 when the library cannot load or the family is neither ARM nor x86, and -1 for x86
     * without the SSE3 flag. For example, a packed value of 17 gives family 17&3 = 1 (ARM) and
     * features 17>>2 = 4, so the neon branch returns 17.
     */
    public static int getCPUTypeWrapper(){
        int mCPUType = 0;
        
        // inited is set only after loadLibrary succeeds, so a failed load is tried again on the
        // next call and returns 0 each time.
        if(!WonderInit.inited) {
            try {
                System.loadLibrary("wonderplayer_init");
            } catch (UnsatisfiedLinkError e) {
                Logger.logException(TAG, e);
                return mCPUType;
            }
            
            WonderInit.inited = true;
        }
        
        int cputype = WonderInit.nativeGetCPUType();
        
        mCPUType = -1;
        // low two bits: cpu family, the remaining bits: cpu feature flags
        int cpufeature = cputype>>2;
        int cpufamily  = cputype&0x03;
        // The ARM flags are tested from 0x04 downwards, so a device reporting several flags gets
        // the highest one; when neither 0x04 nor 0x02 is set, the 0x01 bit decides between 33 and
        // 5.
        if(cpufamily == ANDROID_CPU_FAMILY_ARM) {
            Logger.log(TAG,"getCPUTypeWrapper type,cpu family is arm,value:"+cpufamily+",cpufeature value is:"+cpufeature);
            if (( cpufeature&0x04 ) != 0) {
                Logger.log(TAG,"getCPUTypeWrapper type,cpu feature is neon(vfpv3+v7+vfp_d32)");
                mCPUType = 17;
            } else if (( cpufeature&0x02 ) != 0) {
                Logger.log(TAG,"getCPUTypeWrapper type,cpu feature is vfpv3(vfpv2+v7)");
                mCPUType = 9;
            } else if (( cpufeature&0x01 ) == 0) {
                Logger.log(TAG,"getCPUTypeWrapper type,cpu feature is NOT v7(v4,v5 or v6)");
                mCPUType = 33;
            } else {
                Logger.log(TAG,"getCPUTypeWrapper type,cpu feature is v7");
                mCPUType = 5;
            }
        } else if (cpufamily == ANDROID_CPU_FAMILY_X86) {
            Logger.log(TAG,"getCPUTypeWrapper type,cpu family is x86,value:"+cpufamily+",cpufeature value is:"+cpufeature);
            // Without the 0x01 flag, mCPUType keeps the -1 set above.
            if(( cpufeature&0x01 ) != 0) {
                Logger.log(TAG,"getCPUTypeWrapper type,cpu feature is SSE3");
                mCPUType = 6;
            }
        } else {
            Logger.log(TAG,"getCPUTypeWrapper type,cpu family is not x86 or arm,may mips or another,value is:"+cpufamily);
            mCPUType = 0;
        }
        return mCPUType;
    }
    
    private static native int nativeGetCPUType();
    
    private static boolean inited = false;
    
    /* cpu families */
    public static final int ANDROID_CPU_FAMILY_UNKNOWN = 0;
    public static final int ANDROID_CPU_FAMILY_ARM     = 1;
    public static final int ANDROID_CPU_FAMILY_X86     = 2;
    public static final int ANDROID_CPU_FAMILY_PLACEHOLDER = 2;
    /* ARM-specific cpu features */
    public static final int ANDROID_CPU_ARM_FEATURE_ARMv6 = -2;
    public static final int ANDROID_CPU_ARM_FEATURE_ARMv7 = 5;
    public static final int ANDROID_CPU_ARM_FEATURE_VFPv3 = 9;
    public static final int ANDROID_CPU_ARM_FEATURE_NEON  = 17;
    
    public static final int ANDROID_CPU_X86_FEATURE_SSSE3  = 6;
    
    public static final int ANDROID_CPU_ARM_FEATURELDREX_STREX = 33;
    
    public static final int ANDROID_CPU_ARM_FEATURE_VFP_FP16 = 257;
    public static final int ANDROID_CPU_ARM_FEATURE_VFP_FMA = 513;
    public static final int ANDROID_CPU_ARM_FEATURE_NEON_FMA = 1025;
    public static final int ANDROID_CPU_ARM_FEATURE_IDIV_THUMB2 = 4097;
    public static final int ANDROID_CPU_ARM_FEATURE_IDIV_ARM = 2049;
    public static final int ANDROID_CPU_ARM_FEATURE_iWMMXt = 8193;
    public static final int ANDROID_CPU_ARM_FEATURE_NOT_ARMv7 = 33;
    public static final int ANDROID_CPU_ARM_FEATURE_VFP_D32 = 129;
    public static final int ANDROID_CPU_ARM_FEATURE_VFPv2 = 65;
    
    public static final int ANDROID_CPU_X86_FEATURE_POPCNT = 10;
    public static final int ANDROID_CPU_X86_FEATURE_MOVBE = 18;
}
