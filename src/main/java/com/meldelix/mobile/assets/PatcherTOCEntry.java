package com.meldelix.mobile.assets;

/**
 * One line of a patcher table of contents: md5 TAB filename TAB size.
 */
public class PatcherTOCEntry {
    public String _md5;
    public String _filename;
    public int _size;

    public PatcherTOCEntry(String md5, String filename, int size) {
        _md5 = md5;
        _filename = filename;
        _size = size;
    }

    /** Same size and same md5 (case ignored). */
    public boolean checksumMatches(PatcherTOCEntry other) {
        return other != null && _md5 != null && _size == other._size && _md5.equalsIgnoreCase(other._md5);
    }

    /**
     * Name of the file on the asset server: the base name with "_<md5>" before its extension,
     * e.g. "gfx/ui/ui.png" with md5 abc... gives "ui_abc....png".
     */
    public String getHashedFilename() {
        String name = _filename.substring(_filename.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String md5 = _md5 == null ? "" : _md5.toLowerCase();
        if (dot <= 0) {
            return name + "_" + md5;
        }
        return name.substring(0, dot) + "_" + md5 + name.substring(dot);
    }

    @Override
    public String toString() {
        return _md5 + "\t" + _filename + "\t" + _size;
    }
}
