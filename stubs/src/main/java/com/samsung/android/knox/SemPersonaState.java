/* Stand-in for the knox SDK's states of a knox container (persona), as observers are told of them. */
package com.samsung.android.knox;

public enum SemPersonaState {
    INVALID, CREATING, ACTIVE, LOCKED, DELETING
}
