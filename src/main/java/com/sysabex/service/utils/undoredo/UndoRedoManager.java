package com.sysabex.service.utils.undoredo;

import com.sysabex.service.utils.ICommand;
import com.sysabex.service.utils.paint.CropCommand;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps two undo/redo stack pairs: the tool stacks are used while painting mode is on, and the
 * main stacks otherwise. After each change, listeners get the current canUndo and canRedo.
 */
public class UndoRedoManager {

    private static UndoRedoManager _instance;
    /**
     * This is a static field, so the mode belongs to the class rather than to the instance.
     */
    private static boolean isPaintingModeOn;

    private ArrayList<OnUndoRedoListener> _listeners = new ArrayList<OnUndoRedoListener>();

    private LinkedList<ICommand> _undoCollection = new LinkedList<ICommand>();
    private LinkedList<ICommand> _redoCollection = new LinkedList<ICommand>();

    private LinkedList<ICommand> _toolUndoCollection = new LinkedList<ICommand>();
    private LinkedList<ICommand> _toolRedoCollection = new LinkedList<ICommand>();

    private UndoRedoManager() {}

    public void addListener(OnUndoRedoListener listener) {
        _listeners.add(listener);
    }

    public void removeListener(OnUndoRedoListener listener) {
        _listeners.remove(listener);
    }

    public void pushCommand(ICommand command) {
        // New commands go only to the tool undo stack. They reach the main undo stack through
        // doneToolPainting.
        _toolUndoCollection.add(command);
        raiseOnStateChanged();
    }

    public List<ICommand> getUndoCommands() {
        synchronized (_undoCollection) {
            return _undoCollection;
        }
    }

    public LinkedList<ICommand> getToolUndoCommands() {
        synchronized (_toolUndoCollection) {
            return _toolUndoCollection;
        }
    }

    /***
     * Works both with undo and redo painting collections
     */
    public void undo() {
        ICommand cmd;
        // The mode picks the stack pair. An empty stack makes this a no-op, but listeners are
        // still notified.
        if (isPaintingModeOn && !_toolUndoCollection.isEmpty()) {
            cmd = _toolUndoCollection.removeLast();
            _toolRedoCollection.add(cmd);
        } else if (!isPaintingModeOn && !_undoCollection.isEmpty()) {
            cmd = _undoCollection.removeLast();
            // Only crop commands are reverted here; all other commands just move between the
            // stacks.
            if (cmd instanceof CropCommand) {((CropCommand)cmd).undoCrop();}
            _redoCollection.add(cmd);
        }
        raiseOnStateChanged();
    }

    /***
     * Works both with undo and redo painting collections
     */
    public void redo() {
        ICommand cmd;
        // The & operator evaluates both operands, but neither has side effects, so the result is
        // the same as with &&.
        if (!_toolRedoCollection.isEmpty() & isPaintingModeOn) {
            cmd = _toolRedoCollection.removeLast();
            _toolUndoCollection.add(cmd);
        } else if (!_redoCollection.isEmpty() & !isPaintingModeOn) {
            cmd = _redoCollection.removeLast();
            if (cmd instanceof CropCommand) {((CropCommand)cmd).redoCrop();}
            _undoCollection.add(cmd);
        }
        raiseOnStateChanged();
    }

    /**
     * Replaces the contents, not the list, so a reference returned by getUndoCommands stays
     * current.
     */
    public void setUndoCommands(LinkedList<ICommand> commands) {
        _undoCollection.clear();
        _undoCollection.addAll(commands);
    }

    public void setRedoCommands(LinkedList<ICommand> commands) {
        _redoCollection.clear();
        _redoCollection.addAll(commands);
    }

    /**
     * Returns a copy and then empties the stack. Together with setUndoCommands this lets a caller
     * stash the history and put it back later.
     */
    public LinkedList<ICommand> removeUndoCommands() {
        LinkedList<ICommand> commands = new LinkedList<ICommand>(_undoCollection);
        _undoCollection.clear();
        return commands;
    }

    public LinkedList<ICommand> removeRedoCommands() {
        LinkedList<ICommand> commands = new LinkedList<ICommand>(_redoCollection);
        _redoCollection.clear();
        return commands;
    }

    public boolean canUndo() {
        boolean result = true;
        if (isPaintingModeOn) {
            if (_toolUndoCollection.isEmpty()) {result = false;}
        } else {
            if (_undoCollection.isEmpty()) {result = false;}
        }
        return result;
    }

    public boolean canRedo() {
        boolean result = true;
        if (isPaintingModeOn) {
            if (_toolRedoCollection.isEmpty()) {result = false;}
        } else {
            if (_redoCollection.isEmpty()) {result = false;}
        }
        return result;
    }

    /**
     * Appends the tool undo history to the main undo stack, keeping its order, and drops the tool
     * redo history. Listeners are notified only when something moved.
     */
    public void doneToolPainting() {
        if (!_toolUndoCollection.isEmpty()) {
            _undoCollection.addAll(_toolUndoCollection);
            _toolUndoCollection.clear();
            _toolRedoCollection.clear();
            raiseOnStateChanged();
        }
    }

    /**
     * Unlike clear, this does not notify listeners.
     */
    public void clearToolPainting() {
        _toolUndoCollection.clear();
        _toolRedoCollection.clear();
    }

    public void clear() {
        clearToolPainting();
        _undoCollection.clear();
        _redoCollection.clear();
        raiseOnStateChanged();
    }

    public boolean hasHistory() {
        // Redo stacks are not counted as history.
        boolean hasHistory = false | !_undoCollection.isEmpty();
        hasHistory |= !_toolUndoCollection.isEmpty();
        return hasHistory;
    }

    public void setIsPaintingModeOn(boolean isModeOn) {
        isPaintingModeOn = isModeOn;
        // Listeners are notified because canUndo and canRedo depend on the mode.
        raiseOnStateChanged();
    }

    public boolean isPaintingModeOn() {
        return isPaintingModeOn;
    }

    //-------------------------------------------------------------------------
    //SERVICE METHODS
    //-------------------------------------------------------------------------

    private void raiseOnStateChanged() {
        if (_listeners != null) {
            for(int i = 0; i < _listeners.size(); i++) {
                _listeners.get(i).onStateChanged(canUndo(), canRedo());
            }
        }
    }

    //-------------------------------------------------------------------------
    //INSTANCE
    //-------------------------------------------------------------------------

    public static UndoRedoManager instance() {
        // Created lazily on the first call.
        if (_instance == null) {
            _instance = new UndoRedoManager();
        }
        return _instance;
    }

    //-------------------------------------------------------------------------
    //LISTENER INTERFACE
    //-------------------------------------------------------------------------

    public interface OnUndoRedoListener {
        public void onStateChanged(boolean canUndo, boolean canRedo);
    }

}
