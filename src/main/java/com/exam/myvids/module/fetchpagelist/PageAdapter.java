/*
 * Binds page entries to list rows: it loads each thumbnail with Picasso and sets the name and
 * category, and it reports a tapped row by its position. The activity writes pages and listener
 * straight into the package-private fields and calls notifyDataSetChanged itself.
 */
package com.exam.myvids.module.fetchpagelist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.exam.myvids.R;
import com.exam.myvids.rest.object.RESTPageInfoRes;

import java.util.ArrayList;

/**
 * 顯示 fetch page list view 的 items
 */
public final class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * May be null before the first load; getItemCount then reports zero rows.
     */
    ArrayList<RESTPageInfoRes> pages;

    OnPageClickListener listener;

    public PageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_page_item, parent, false);

        return new PageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PageViewHolder viewHolder = (PageViewHolder) holder;
        RESTPageInfoRes page = pages.get(position);
        // A null entry leaves the row's views untouched, so a recycled row keeps the previous
        // page's picture and text.
        if (page != null) {
            Picasso.with(context)
                    .load(page.getPicture().getData().getUrl())
                    .into(viewHolder.thumbnail, null);

            viewHolder.titleView.setText(page.getName());
            viewHolder.categoryView.setText(page.getCategory());
        }
    }

    @Override
    public int getItemCount() {
        return pages != null ? pages.size() : 0;
    }

    /**
     * 使用者選取項目後，透過 OnPageClickListener 回傳相關訊息給 FetchPageListActivity
     */
    public interface OnPageClickListener {
        void onPageClick(int position);
    }

    /**
     * 設定 RecyclerView 相關物件
     */
    final class PageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView thumbnail;
        TextView titleView;
        TextView categoryView;

        public PageViewHolder(View itemView) {
            super(itemView);
            // The whole row is clickable, not only the thumbnail or text.
            itemView.setOnClickListener(this);

            thumbnail = itemView.findViewById(R.id.image_view_thumbnail);
            titleView = itemView.findViewById(R.id.text_view_title);
            categoryView = itemView.findViewById(R.id.text_view_cate);
        }

        @Override
        public void onClick(View view) {
            // With no listener set, taps are ignored; every view id falls to default and reports
            // the holder's adapter position.
            if (listener != null) {
                switch (view.getId()) {
                    default:
                        listener.onPageClick(getAdapterPosition());
                        break;
                }
            }
        }
    }
}
