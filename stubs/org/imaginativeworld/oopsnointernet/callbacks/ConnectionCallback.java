// Replacement for the Oops! No Internet library (not served by any registry here): only the members this app calls.
package org.imaginativeworld.oopsnointernet.callbacks;

public interface ConnectionCallback {
    void hasActiveConnection(boolean hasActiveConnection);
}
