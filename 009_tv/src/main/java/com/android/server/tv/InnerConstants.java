/*
 * Holds int and short constants for the tv server package. These are a few surface and PIP command
 * codes, and a run of short indices named T_..._IDX that take each value from 0 to 50 exactly
 * once, with T_MAX_IDX set to 51. There are no methods, so classes either implement the interface
 * or refer to the constants by name.
 */
package com.android.server.tv;

public interface InnerConstants {
     /**
      * Command codes 1, 2, 4, 5 and 6; no constant here takes 3.
      */
     public static final int PIP_CREATE = 1;
     public static final int PIP_DESTROY = 2;
     public static final int SHOW_SURFACE = 4;
     public static final int CLOSE_SURFACE = 5;
     public static final int SET_SURFACE = 6;
     /**
      * The index constants are declared out of numeric order (19 to 32 come before 11 to 18 and 4
      * to 10), so check the values, not their position, when looking for a free one.
      */
     public static final short T_3DInfo_IDX =                         0;
     public static final short T_3DSetting_IDX =                      1;
     public static final short T_BlockSysSetting_IDX =                2;
     public static final short T_CECSetting_IDX =                     3;
     public static final short T_CISettineUpInfo_IDX =                19;
     public static final short T_PicMode_Setting_IDX =                20;
     public static final short T_PipSetting_IDX =                     21;
     public static final short T_SoundMode_Setting_IDX =              22;
     public static final short T_SoundSetting_IDX =                   23;
     public static final short T_SubtitleSetting_IDX =                24;
     public static final short T_SystemSetting_IDX =                  25;
     public static final short T_ThreeDVideoMode_IDX =                26;
     public static final short T_TimeSetting_IDX =                    27;
     public static final short T_USER_COLORTEMP_IDX =                 28;
     public static final short T_USER_COLORTEMP_EX_IDX =              29;
     public static final short T_UserLocationSetting_IDX =            30;
     public static final short T_UserMMSetting_IDX =                  31;
     public static final short T_UserOverScanMode_IDX =               32;
     /**
      * 11 through 18 continue the run of indices.
      */
     public static final short T_IsdbUserSetting_IDX     =    11;
     public static final short T_MediumSetting_IDX       =    12;
     public static final short T_MfcMode_IDX             =    13;
     public static final short T_NRMode_IDX              =    14;
     public static final short T_NitInfo_IDX             =    15;
     public static final short T_Nit_TSInfo_IDX          =    16;
     public static final short T_OADInfo_IDX             =    17;
     public static final short T_OADInfo_UntDescriptor_IDX  =  18;
     /**
      * 4 through 10 fill the gap between T_CECSetting_IDX (3) and T_IsdbUserSetting_IDX (11).
      */
     public static final short T_CISetting_IDX           =    4;
     public static final short T_DB_VERSION_IDX          =    5;
     public static final short T_DvbtPresetting_IDX      =    6;
     public static final short T_EpgTimer_IDX            =    7;
     public static final short T_FavTypeName_IDX         =    8;
     public static final short T_InputSource_Type_IDX    =    9;
     public static final short T_IsdbSysSetting_IDX      =    10;
     /**
      * 33 onward continue from T_UserOverScanMode_IDX (32) with no gaps.
      */
     public static final short T_UserPCModeSetting_IDX =   33;
     public static final short T_VideoSetting_IDX      =   34;
     public static final short T_ThreeDVideoRouterSetting_IDX = 35;
     public static final short T_ADCAdjust_IDX               = 36;
     public static final short T_FacrotyColorTemp_IDX =        37;
     public static final short T_FacrotyColorTempEx_IDX =      38;
     public static final short T_FactoryExtern_IDX =           39;
     public static final short T_NonStarndardAdjust_IDX =      40;
     public static final short T_SSCAdjust_IDX =               41;
     public static final short T_NonLinearAdjust_IDX =         42;
     public static final short T_OverscanAdjust_IDX =          43;
     public static final short T_PEQAdjust_IDX =               44;
     public static final short T_Factory_DB_VERSION_IDX = 45;
     public static final short T_HDMIOverscanSetting_IDX = 46;
     public static final short T_YPbPrOverscanSetting_IDX = 47;
     public static final short T_DTVOverscanSetting_IDX = 48;
     public static final short T_ATVDefaultPrograms_IDX = 49;
     public static final short T_DTVDefaultPrograms_IDX = 50;
     /**
      * One past the largest index, 50, so it equals the number of indices; keeping that relation
      * means a new index takes 51 and this moves to 52.
      */
     public static final short T_MAX_IDX =             51; 
}
