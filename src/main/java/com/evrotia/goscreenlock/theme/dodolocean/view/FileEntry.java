/*
 * Wraps a File so that entries sort by file name alone, using String's case-sensitive ordering.
 */
package com.evrotia.goscreenlock.theme.dodolocean.view;

import java.io.File;

public final class FileEntry implements Comparable<FileEntry> {
    public FileEntry(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    private File file;

    @Override
    public int compareTo(FileEntry other) {
        // Reduces the name comparison to -1, 0 or 1, so two files with the same name in different
        // directories compare as equal.
        return file.getName().compareTo(other.file.getName()) > 0
                ? 1 : file.getName().compareTo(other.file.getName()) < 0
                ? -1 : 0;
    }
}
