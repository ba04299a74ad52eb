package com.samsung.android.friends.action;

/**
 * The action ids of the friends system service. Bits 0x10000 (system uid only), 0x20000 (privileged
 * packages) and 0x40000 (registered platform packages) say who may call an action; ids with
 * 0x200000 belong to the agent service and are relayed to it.
 */
public interface ActionBase {
    int ACTION_GET_VERSION = 0x120006;
    int ACTION_ADD_PLATFORM_PKG = 0x120007;
    int ACTION_GET_PLATFORM_PKGS = 0x120008;
    int ACTION_REMOVE_PLATFORM_PKG = 0x120009;
    int ACTION_SET_KEEP_CONNECTION = 0x12000A;
    int ACTION_MAKE_DIR = 0x12000B;
    int ACTION_COPY_PACKAGE_ASSETS = 0x12000C;
    int ACTION_DELETE_SUB_DIRS = 0x12000D;
    int ACTION_WRITE_STRING_TO_FILE = 0x12000E;
    int ACTION_READ_STRING_FROM_FILE = 0x12000F;
    int ACTION_ENCRYPT = 0x120010;
    int ACTION_DECRYPT = 0x120011;
    int ACTION_DELETE_FILES = 0x120013;
    int ACTION_DELIVER_SYS_EVENT = 0x110001;
    int ACTION_SCREEN_TURNED_OFF = 0x210001;
}
