package com.valtarex.protocols.aidp;

/**
 * This class defines all the possible model type values.
 */
public class AidpModelType
{
    /** Defines code for the CPS 810 */
    public static final int VALTAREX_CPS810 = 1;

    /** Defines a code for the CPS 1610 */
    public static final int VALTAREX_CPS1610 = 2;

    /** Defines a code for the DS 1800 */
    public static final int VALTAREX_DS1800 = 3;

    /** Defines a code for the DSR 1161 */
    public static final int VALTAREX_DSR1161 = 4;

    /** Defines a code for the DSR 2161 */
    public static final int VALTAREX_DSR2161 = 5;

    /** Defines a code for the DSR 4160 */
    public static final int VALTAREX_DSR4160 = 6;

    /** Defines a code for the 1x1x16 */
    public static final int HP_1x1x16 = 7;

    /** Defines a code for the 3x1x16 */
    public static final int HP_3x1x16 = 8;

    /** Defines a code for the A1000R */
    public static final int VALTAREX_A1000R = 9;

    /** Defines a code for the A2000R */
    public static final int VALTAREX_A2000R = 10;

    /** Defines a code for the A4000R */
    public static final int VALTAREX_A4000R = 11;

    /** Defines a code for the 2161DS */
    public static final int DELL_2161DS = 12;

    /** Defines a code for the RCM2161 */
    public static final int IBM_RCM2161 = 13;

    /** Defines a code for the KV120A-E */
    public static final int BLACK_BOX_KV120A_E = 14;

    /** Defines a code for the KV121A-E */
    public static final int BLACK_BOX_KV121A_E = 15;

    /** Defines a code for the KVM s21611 */
    public static final int FSC_KVM_s21611 = 16;

    /** Defines a code for the KVM s22611 */
    public static final int FSC_KVM_s22611 = 17;

    /** Defines a code for the DSR800 (DSR single port) */
    public static final int VALTAREX_DSR800 = 18;

    /** Defines a code for the DSR1010 (master module) */
    public static final int VALTAREX_DSR1010 = 19;

    /** Defines a code for the DSR2010 (master module) */
    public static final int VALTAREX_DSR2010 = 20;

    /** Defines a code for the DSR4010 (master module) */
    public static final int VALTAREX_DSR4010 = 21;

    /** Defines a code for the SCPS 8 */
    public static final int BLACK_BOX_SCPS_8 = 22;

    /** Defines a code for the SCPS 16 */
    public static final int BLACK_BOX_SCPS_16 = 23;

    /** Defines a code for the CCM 48 */
    public static final int IBM_CCM_48 = 24;

    /** Defines a code for the branch KVM */
    public static final int VALTAREX_BRANCH_KVM = 25;

    /** Defines a code for the DSR1020 (master module) */
    public static final int VALTAREX_DSR1020 = 26;

    /** Defines a code for the DSR2020 (master module) */
    public static final int VALTAREX_DSR2020 = 27;

    /** Defines a code for the DSR4020 (master module) */
    public static final int VALTAREX_DSR4020 = 28;

    /** Defines a code for the DSR8020 (master module) */
    public static final int VALTAREX_DSR8020 = 29;

    /** Defines a code for the DSR1022 (master module) */
    public static final int VALTAREX_DSR1022 = 30;

    /** Defines a code for the DSR1024 (master module) */
    public static final int VALTAREX_DSR1024 = 31;

    /** Defines a code for the EVR1500 */
    public static final int VALTAREX_EVR1500 = 32;

    /** Defines a code for the DSR8010 */
    public static final int VALTAREX_DSR8010 = 33;

    /** Defines a code for a CCM840 */
    public static final int EQUINOX_CCM840 = 34;

    /** Defines a code for a CCM1640 */
    public static final int EQUINOX_CCM1640 = 35;

    /** Defines a code for a CCM4850 */
    public static final int EQUINOX_CCM4850 = 36;

    /** Defines a code for a CCM850 */
    public static final int EQUINOX_CCM850 = 37;

    /** Defines a code for a CCM1650 */
    public static final int EQUINOX_CCM1650 = 38;

    /** Defines a code for the CPS820 */
    public static final int VALTAREX_CPS820 = 39;

    /** Defines a code for the CPS 1620 */
    public static final int VALTAREX_CPS1620 = 40;

    /** Defines a code for the CPS 4820 */
    public static final int VALTAREX_CPS4820 = 41;

    /** Defines a code for a DVC Reference Appliance */
    public static final int VALTAREX_DVCREF = 42;

    /** Defines a code for an IP-F */
    public static final int NEC_IPF = 43;

    /** Defines a code for IPMI Appliances */
    public static final int IPMI_APPLIANCE = 44;

    /** Defines a code for an ASM */
    public static final int IBM_ASM = 45;

    /** Defines code for DRAC4 */
    public static final int VALTAREX_DRAC4 = 46;

    /** Defines a code for iLO */
    public static final int COMPAQ_ILO = 47;

    /** Defines a code for DSR 1030 */
    public static final int VALTAREX_DSR1030 = 48;

    /** Defines a code for DSR 2030 */
    public static final int VALTAREX_DSR2030 = 49;

    /** Defines a code for DSR 4030 */
    public static final int VALTAREX_DSR4030 = 50;

    /** Defines a code for DSR 8030 */
    public static final int VALTAREX_DSR8030 = 51;

    /** Defines a code for 1600 */
    public static final int HP_1600 = 52;

    /** Defines a code for 4800 */
    public static final int HP_4800 = 53;

    /** Defines a code for CCM850 */
    public static final int VALTAREX_CCM850 = 54;

    /** Defines a code for the CCM1650 */
    public static final int VALTAREX_CCM1650 = 55;

    /** Defines a code for the CCM4850 */
    public static final int VALTAREX_CCM4850 = 56;

    /** Defines a code for a 2 Port Nautilus appliance */
    public static final int DELL_NAUTILUS_2 = 57;

    /** Defines a code for a 4 Port Nautilus appliance */
    public static final int DELL_NAUTILUS_4 = 58;

    /** Defines a code for the 2 Port RCM Nautilus appliance */
    public static final int IBM_RCM_NAUTILUS_2 = 59;

    /** Defines a code for the 4 Port RCM Nautilus appliance */
    public static final int IBM_RCM_NAUTILUS_4 = 60;

    /** Defines a code for the DSR1031 (farm module) */
    public static final int VALTAREX_DSR1031 = 61;

    /** Defines a code for the DSR1032 (farm module) */
    public static final int VALTAREX_DSR1032 = 62;

    /** Defines a code for the DSR1034 (farm module) */
    public static final int VALTAREX_DSR1034 = 63;

    /** Defines a code for the DSR2035 (farm module) */
    public static final int VALTAREX_DSR2035 = 64;

    /** Defines a code for the DSR8035 (farm module) */
    public static final int VALTAREX_DSR8035 = 65;

    /** Defines a code for the 2 Port 1x1x16 Nautilus */
    public static final int HP_2x1x16_NAUTILUS = 66;

    /** Defines a code for the 4 Port 1x1x16 Nautilus */
    public static final int HP_4x1x16_NAUTILUS = 67;

    /** Defines a code for the ESP Products */
    public static final int EQUINOX_ESP_products = 68;

    /** Defines a code for the SVIP 1020 */
    public static final int VALTAREX_SVIP_1020 = 69;

    /** Defines a code for the CCM4852 */
    public static final int VALTAREX_CCM4852 = 70;

    /** Defines a code for RCA4 Plus */
    public static final int FSC_RCA4Plus = 71;

    /** Defines a code for KVM s20411 Nautilus */
    public static final int FSC_KVM_s20411_NAUTILUS = 72;

    /** Defines a code for KVM s31621 Nautilus */
    public static final int FSC_KVM_s31621_NAUTILUS = 73;

    /** Defines a code for KVM s31641 Nautilus */
    public static final int FSC_KVM_s31641_NAUTILUS = 74;

    /** Defines a code for a 2 Port Nautilus */
    public static final int BLACK_BOX_NAUTILUS_2 = 75;
    
    /** Defines a code for a 4 Port Nautilus */
    public static final int BLACK_BOX_NAUTILUS_4 = 76;
    
    /** Defines a code for a 2 Port Nautilus */
    public static final int VALTAREX_NAUTILUS_2 = 77;
    
    /** Defines a code for a 4 Port Nautilus */
    public static final int VALTAREX_NAUTILUS_4 = 78;
    
    /** Defines a code for a CCM4852 */
    public static final int EQUINOX_CCM4852 = 79;

    /** Defines a code for a 2 aggregator */
    public static final int DELL_AGGREGATOR_2 = 0x8801;

    /** Defines a code for an 8 aggregator */
    public static final int DELL_AGGREGATOR_8 = 0x8802;
}
