/*
 * Stand-in for com.mstar.android.tvapi.common.vo.TvOsType, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). Keeps what the services set and hands it back.
 */
package com.mstar.android.tvapi.common.vo;

public class TvOsType {
    public enum EnumInputSource {
        E_INPUT_SOURCE_VGA, E_INPUT_SOURCE_ATV, E_INPUT_SOURCE_YPBPR, E_INPUT_SOURCE_YPBPR2, E_INPUT_SOURCE_YPBPR3, E_INPUT_SOURCE_DVI, E_INPUT_SOURCE_DVI_MAX, E_INPUT_SOURCE_HDMI, E_INPUT_SOURCE_HDMI2, E_INPUT_SOURCE_HDMI3, E_INPUT_SOURCE_HDMI4, E_INPUT_SOURCE_HDMI_MAX, E_INPUT_SOURCE_DTV, E_INPUT_SOURCE_STORAGE, E_INPUT_SOURCE_NUM, E_INPUT_SOURCE_NONE
    }

    public enum EnumCountry {
        E_UK, E_US, E_CHINA, E_TAIWAN, E_BRAZIL
    }

    public enum EnumLanguage {
        E_CHINESE, E_ENGLISH
    }
}
