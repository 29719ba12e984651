package com.wellebex.filegmu.fileselect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.filegmu.JSAPI.LightJSAPI;
import com.wellebex.gmubase.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 应用内文件选择页（Android 10 及以下 file.chooseFile 使用）
 * 浏览外部存储，点击文件夹进入，点击文件后以 {@link LightJSAPI#RESULT_SELECT_FILE} 返回，extra "filePath" 为文件绝对路径
 */
public class FileSelectorActivity extends Activity {

    private File mRootDir;
    private File mCurrentDir;
    private final List<File> mEntries = new ArrayList<>();
    private boolean mHasParentRow = false;

    private TextView mPathView;
    private TextView mEmptyView;
    private FileAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hlfg_file_selector);
        mPathView = (TextView) findViewById(R.id.hlfg_selector_path);
        mEmptyView = (TextView) findViewById(R.id.hlfg_selector_empty);
        findViewById(R.id.hlfg_selector_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.hlfg_selector_list);
        mAdapter = new FileAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = mAdapter.getItem(position);
                if (file.isDirectory()) {
                    showDirectory(file);
                } else {
                    Intent data = new Intent();
                    data.putExtra("filePath", file.getAbsolutePath());
                    setResult(LightJSAPI.RESULT_SELECT_FILE, data);
                    finish();
                }
            }
        });

        mRootDir = Environment.getExternalStorageDirectory();
        showDirectory(mRootDir);
    }

    @Override
    public void onBackPressed() {
        if (mHasParentRow) {
            showDirectory(mCurrentDir.getParentFile());
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    /**
     * 列出目录内容：文件夹在前，按名称排序；非根目录时第一行为上一级
     */
    private void showDirectory(File dir) {
        mCurrentDir = dir;
        mEntries.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            mEntries.addAll(Arrays.asList(files));
            Collections.sort(mEntries, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    if (o1.isDirectory() != o2.isDirectory()) {
                        return o1.isDirectory() ? -1 : 1;
                    }
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });
        }
        mEmptyView.setVisibility(mEntries.isEmpty() ? View.VISIBLE : View.GONE);
        mHasParentRow = !dir.equals(mRootDir) && dir.getParentFile() != null;
        if (mHasParentRow) {
            mEntries.add(0, dir.getParentFile());
        }
        mPathView.setText(dir.getAbsolutePath());
        mAdapter.notifyDataSetChanged();
    }

    private class FileAdapter extends BaseAdapter {

        private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        @Override
        public int getCount() {
            return mEntries.size();
        }

        @Override
        public File getItem(int position) {
            return mEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.hlfg_file_selector_item, parent, false);
            TextView nameView = (TextView) view.findViewById(R.id.hlfg_selector_item_name);
            TextView infoView = (TextView) view.findViewById(R.id.hlfg_selector_item_info);
            File file = getItem(position);
            if (mHasParentRow && position == 0) {
                nameView.setText("..");
                infoView.setText(R.string.hlfg_selector_parent);
            } else if (file.isDirectory()) {
                nameView.setText(file.getName() + "/");
                infoView.setText(R.string.hlfg_selector_folder);
            } else {
                nameView.setText(file.getName());
                infoView.setText(Formatter.formatFileSize(parent.getContext(), file.length())
                        + "  " + mDateFormat.format(new Date(file.lastModified())));
            }
            return view;
        }
    }
}
