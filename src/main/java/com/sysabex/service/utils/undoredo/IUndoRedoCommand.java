package com.sysabex.service.utils.undoredo;

/**
 * Reverses a change with undo and applies it again with redo.
 */
public interface IUndoRedoCommand {

    void undo();
    void redo();

}
