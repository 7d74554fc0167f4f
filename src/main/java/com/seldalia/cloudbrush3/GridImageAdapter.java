/*
 * Backs a grid with the items of a BrushInfo. It inflates one of two layouts by item type, with
 * type 1 getting the SVG layout, and loads missing bitmaps with LoadImageAsyncTask on the shared
 * thread pool. A tap opens a full-screen activity for the item. ivs maps each ImageView to the
 * position it last displayed, so onClick can find the tapped item.
 */
package com.seldalia.cloudbrush3;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class GridImageAdapter extends BaseAdapter implements View.OnClickListener{
	private static final String tag = GridImageAdapter.class.getName();
	private BrushInfo bi = null;
	private Context ctx = null;
	private LayoutInflater inflater = null;
	
	/**
	 * Recycled ImageViews overwrite their own entry, so each view maps to the position of its
	 * latest bind.
	 */
	private Map<ImageView, Integer> ivs = new HashMap<ImageView, Integer>();
	
	public GridImageAdapter(Context ctx, BrushInfo bi){
		this.ctx = ctx;
		this.bi = bi;
		this.inflater = LayoutInflater.from(ctx);
	}
	
	@Override
	public int getCount() {
		return this.bi.getSize();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		ViewHolder holder = null;
		Log.d(tag, "GridView get view at " + position);
        SingleBrushInfo sbi = this.bi.get(position);
        
        // A recycled view whose holder type differs from this item's type is dropped, so the
        // layout always matches the item type.
        if(convertView != null){
            holder = (ViewHolder)convertView.getTag();
            if(holder.type != sbi.getType() ){
                convertView = null;
            }
        }
        
		if(convertView == null){
		    if(sbi.getType() == 1){
		        convertView = this.inflater.inflate(R.layout.single_svg_pic_view, null);
		    }else{
		        convertView = this.inflater.inflate(R.layout.single_pic_view, null);
		    }
            holder = new ViewHolder();
            holder.author = (TextView) convertView.findViewById(R.id.authorTextView11);
            holder.pic = (ImageView) convertView.findViewById(R.id.singlePicImageView);
            
            holder.type = sbi.getType();
            convertView.setTag(holder);
		}else{
		    holder = (ViewHolder)convertView.getTag();
		}
		
		// cancel(false) does not interrupt a load that is already running, but AsyncTask then
		// skips onPostExecute, so the old image is not delivered to this reused ImageView.
		if(holder.task != null){
			holder.task.cancel(false);
			holder.task = null;
		}
		if(sbi.getBm() == null){
			LoadImageAsyncTask task = new LoadImageAsyncTask(sbi, holder.pic);
			holder.task = task;
			// The thread pool executor lets several thumbnails load in parallel instead of on
			// AsyncTask's serial default.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			holder.pic.setImageBitmap(sbi.getBm());
		}
		holder.pic.setOnClickListener(this);
		holder.author.setText(sbi.getAuthor());
		this.ivs.remove(holder.pic);
		this.ivs.put(holder.pic, position);
		return convertView;
	}
	

	class ViewHolder {
		TextView author;
	    ImageView pic;
	    int type;
	    LoadImageAsyncTask task;
	}
	
	/**
	 * Only swaps the data source; the caller has to tell the grid to redraw.
	 */
	public void refresh(BrushInfo bi){
		this.bi = bi;
	}

	@Override
	public void onClick(View v) {
	    // v is the tapped ImageView, and its position from ivs selects the item whose URL and
	    // author are passed on, with the font type name taken from bi's code through
	    // FontType.getName.
	    SingleBrushInfo sbi = bi.get(ivs.get(v));
        Intent intent = null;
	    if(sbi.getType() == 1){
	        intent = new Intent(this.ctx, FullShowSvgActivity.class);
	        intent.putExtra(FullShowSvgActivity.KEY_URL, this.bi.get(ivs.get(v)).getUrl());
            intent.putExtra(FullShowSvgActivity.KEY_AUTHOR, this.bi.get(ivs.get(v)).getAuthor());
            intent.putExtra(FullShowSvgActivity.KEY_FONT_TYPE, FontType.getName(this.bi.getFontType()));
	    }else{
	        intent = new Intent(this.ctx, FullShowPicActivity.class);
	        intent.putExtra(FullShowPicActivity.KEY_URL, this.bi.get(ivs.get(v)).getUrl());
	        intent.putExtra(FullShowPicActivity.KEY_AUTHOR, this.bi.get(ivs.get(v)).getAuthor());
	        intent.putExtra(FullShowPicActivity.KEY_FONT_TYPE, FontType.getName(this.bi.getFontType()));
	    }
        // FLAG_ACTIVITY_NEW_TASK is required when ctx is not an Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.ctx.startActivity(intent);
	}
}
