/*
 * An undoable command: execute applies its effect and undo reverses it.
 */
package com.briberex.compass;

public interface Action
{
    void execute();

    void undo();
}
