/*
 * Shows a grid of images taken from ImageScanner's sorted list. A tap on an image opens
 * CustomThemePreviewActivity with that item's key as "custom_data_path". The scan runs through
 * TaskScheduler.run, and its result is added to the adapter's list on the UI thread. A loading
 * view covers the grid until that result arrives.
 */
package com.fentedex.flashlight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.callflash.ImageScanner;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.model.KeyedTime;
import com.fentedex.flashlight.view.VaultSquareGridLayout;
import com.fentedex.flashlight.view.ViewHolder;
import com.fentedex.flashlightfk.R;

import java.util.ArrayList;
import java.util.List;

public class CustomGalleryActivity extends BaseActivity {
    private GridView gridView;

    final class GalleryAdapter extends BaseAdapter {

        class ItemClickListener implements View.OnClickListener {
            ItemClickListener() {
            }

            @Override
            public void onClick(View view) {
                // The position comes from the tag that getView sets on every bind. The listener is
                // attached only once per recycled view, so it cannot capture a position of its
                // own.
                int pos = ((Integer) view.getTag()).intValue();
                KeyedTime item = (KeyedTime) getItem(pos);
                Intent customThemePreviewIntent = new Intent(CustomGalleryActivity.this, CustomThemePreviewActivity.class);
                customThemePreviewIntent.putExtra("custom_data_path", item.key);
                CustomGalleryActivity.this.startActivity(customThemePreviewIntent);
            }
        }

        private GalleryAdapter() {
        }

        public int getCount() {
            return galleryItems.size();
        }

        public Object getItem(int i) {
            return galleryItems.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(int pos, View view, ViewGroup viewGroup) {
            // A listener is attached only when a new row is inflated; recycled rows keep the
            // listener they already have.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.layout_custom_theme_item, null);
                ((VaultSquareGridLayout) ViewHolder.get(view, R.id.layout_item)).setOnClickListener(new ItemClickListener());
            }
            KeyedTime item = (KeyedTime) getItem(pos);
            // The key is loaded as the image source. A 10 percent thumbnail shows first, then
            // cross-fades to the full image.
            Glide.with(ApplicationEx.getInstance()).load(item.key).crossFade().thumbnail(0.1f).into((ImageView) ViewHolder.get(view, R.id.iv_show));
            ((VaultSquareGridLayout) ViewHolder.get(view, R.id.layout_item)).setTag(pos);
            return view;
        }
    }

    /**
     * The list starts empty and is filled only on the UI thread, in the scan callback, so the
     * adapter reads it from a single thread.
     */
    List<KeyedTime> galleryItems = new ArrayList<>();
    GalleryAdapter adapter;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_custom_gallery);
        getView(TextView.class, R.id.tv_title).setText(R.string.title_my_album);
        getView(R.id.layout_loading).setVisibility(View.VISIBLE);

        gridView = (GridView) findViewById(R.id.gv_catalog);
        adapter = new GalleryAdapter();
        gridView.setAdapter(adapter);

        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                final List<KeyedTime> list = ImageScanner.getInstance().getSortDataList();
                TaskScheduler.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Change notification runs only when the list has items. An empty scan
                        // leaves the grid empty, but the loading view is still hidden.
                        galleryItems.addAll(list);

                        if (galleryItems.size() != 0) {
                            adapter.notifyDataSetChanged();
                        }
                        getView(R.id.layout_loading).setVisibility(View.GONE);
                    }
                });
            }
        });
    }
}
