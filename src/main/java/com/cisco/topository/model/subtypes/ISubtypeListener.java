/*
 * Callback that SubtypeManager invokes whenever it replaces, reloads or extends its subtype list.
 */
package com.cisco.topository.model.subtypes;

public interface ISubtypeListener {
    public void subtypesChanged();
}
