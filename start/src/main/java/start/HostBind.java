package start;

/**
 * The host activity manager's bind of a service that the program declares (its manifest): as Android does, it
 * makes the service once, hands the connection the binder of its onBind for the intent, and posts
 * onServiceConnected to the main thread. The host (Robolectric) does so once its property
 * robolectric.bindRealServices is set; else it hands every connection a null binder.
 */
final class HostBind {
    private HostBind() {
    }

    static void install() {
        System.setProperty("robolectric.bindRealServices", "true");
    }
}
