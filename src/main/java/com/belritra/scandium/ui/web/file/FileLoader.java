package com.belritra.scandium.ui.web.file;

/**
 * Loads a file of the running task, given by its path relative to the task's root.
 */
public interface FileLoader {

    /**
     * The callback may run on another thread than the caller's.
     */
    void load(String uri, FileCallback callback);
}
