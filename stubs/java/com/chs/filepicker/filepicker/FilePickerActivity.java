// Stand-in for the chs file-picker library (not served by any registry): only what this app uses.
// Lists the folders and files of external storage; a tap on a folder opens it, a tap on a file
// puts it in PickerManager.files and returns RESULT_OK; back goes up a folder, then cancels.
package com.chs.filepicker.filepicker;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chs.filepicker.filepicker.model.FileEntity;
import com.chs.filepicker.filepicker.util.FileUtils;

import hk.ec.sz.netinfo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FilePickerActivity extends Activity {
    private final File root = Environment.getExternalStorageDirectory();
    private File folder = root;
    private final List<File> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView tvPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stub_file_picker);
        tvPath = findViewById(R.id.filePath);
        ListView listView = findViewById(R.id.fileList);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            File file = files.get(position);
            if (file.isDirectory()) {
                show(file);
                return;
            }
            PickerManager.getInstance().files.clear();
            PickerManager.getInstance().files.add(new FileEntity(file));
            setResult(RESULT_OK);
            finish();
        });
        show(root);
    }

    /** Folders first, then files, each by name. */
    private void show(File dir) {
        folder = dir;
        tvPath.setText(dir.getAbsolutePath());
        File[] list = dir.listFiles();
        files.clear();
        if (list != null) files.addAll(Arrays.asList(list));
        Collections.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
        adapter.clear();
        for (File f : files) {
            adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName() + "  (" + FileUtils.getReadableFileSize(f.length()) + ")");
        }
    }

    @Override
    public void onBackPressed() {
        if (folder.equals(root)) {
            super.onBackPressed();
        } else {
            show(folder.getParentFile());
        }
    }
}
