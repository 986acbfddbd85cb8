/*
 * Declares the two callbacks an implementer receives: a response string and a selected action.
 */
package com.melnofen.bbl.activity;

public interface Communicator {
    public void respond(String data);
    public void actionSelected(String dataModel);
}
