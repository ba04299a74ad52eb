package com.ixlalor.android.server.context;

/** The system server's one registry, looked up statically by the hooks; the start hands it in. */
public final class OneplusContextStub {
    private static IOneplusContextStub sStub;

    private OneplusContextStub() {
    }

    /** Sets the registry that the system server created at boot. */
    public static void init(IOneplusContextStub stub) {
        sStub = stub;
    }

    /** The object registered under eType, or null when there is none or no registry yet. */
    public static Object queryInterface(IOneplusContextStub.EStubType eType) {
        return sStub == null ? null : sStub.queryInterface(eType);
    }
}
