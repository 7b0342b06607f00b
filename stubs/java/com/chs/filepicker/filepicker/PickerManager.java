// Stand-in for the chs file-picker library (not served by any registry): only the members this app calls.
package com.chs.filepicker.filepicker;

import com.chs.filepicker.filepicker.model.FileEntity;

import java.util.ArrayList;

/** Holds the files chosen in the last FilePickerActivity that returned RESULT_OK. */
public class PickerManager {
    private static final PickerManager instance = new PickerManager();
    public ArrayList<FileEntity> files = new ArrayList<>();

    public static PickerManager getInstance() {
        return instance;
    }
}
