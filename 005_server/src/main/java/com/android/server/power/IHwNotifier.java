/*
 * Package-private contract of two callbacks, each taking one boolean interactivity flag.
 */
package com.android.server.power;

interface IHwNotifier {
    void onInteraciveChange(boolean isInteractive);

    void sendNoInteractiveIntent(boolean isInteractive);
}
