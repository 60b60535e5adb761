/*
 * Binds a list of drawable resource IDs and a parallel list of captions to list rows, each showing
 * one image loaded through Glide and its caption in an asset typeface. Counts and items come from
 * the ArrayAdapter base over the ID list, so the caption list must hold at least as many entries.
 * getView reuses row views through a holder stored in each view's tag.
 */
package com.jalmevan.animalonscreen.adpater;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalmevan.animalonscreen.R;

import java.util.List;

public class SubCatAdapter extends ArrayAdapter<Integer> {
    Typeface type;
    Context mContext;
    List<Integer> itemList;
    List<String> itemListName;
    private LayoutInflater li;

    /**
     * resourceId is handed only to the base class; getView inflates R.layout.list_item itself.
     */
    public SubCatAdapter(Context mContext, int resourceId, List<Integer> mlist, List<String> mlistName) {
        super(mContext, resourceId, mlist);
        this.mContext = mContext;
        this.itemList=mlist;
        this.itemListName=mlistName;
        this.li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public Integer getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        try {
            ViewHolder viewHolder;
            // The typeface is loaded from assets again on every row bind and stored in the shared
            // field.
            type = Typeface.createFromAsset(mContext.getAssets(), "impact.ttf");
            if (view == null) {
                // Rows are inflated without a parent, and the holder is stored as the tag so
                // recycled views skip the findViewById lookups.
                view = this.li.inflate(R.layout.list_item, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            Glide.with(mContext).load(itemList.get(position)).into(viewHolder.galleryimg);
            viewHolder.imgName.setTypeface(type);
            viewHolder.imgName.setText(itemListName.get(position));
            return view;
        } catch (Exception e) {
            e.toString();
            return null;
        }
    }

    private static class ViewHolder {
        public ImageView galleryimg;
        public TextView imgName;

        public ViewHolder(View view) {
            this.galleryimg = view.findViewById(R.id.imageView1);
            this.imgName = view.findViewById(R.id.txt_description);
        }
    }
}
