/*
 * Shows one page of brush images in a grid inflated from a layout id given at creation. create
 * packs the layout id and page index as string arguments, and onCreate parses them back. The grid
 * and the adapter can appear in either order: show builds or refreshes the adapter and attaches it
 * if the grid exists, while onCreateView attaches a pending adapter once the grid is found. clear
 * detaches and drops the adapter, so the next show builds a new one.
 */
package com.seldalia.cloudbrush3;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class BrushPicResultFragment extends Fragment {
	
	private static final String tag = BrushPicResultFragment.class.getName();
	
	private static final String KEY_RES_ID = "BrushPicResultFragment.res_id";
	private static final String KEY_I = "BrushPicResultFragment.i";
	
	private int resId = 0;
	private int i = 0;
	private View view = null;
	private GridView gv = null;
	private GridImageAdapter adapter = null;

	public BrushPicResultFragment() {

	}

	public static BrushPicResultFragment create(int resId, int i) {
		BrushPicResultFragment bpf = new BrushPicResultFragment();

		Bundle bundle = new Bundle();
		// Stored as strings; onCreate reads them back with Integer.valueOf, so both sides must
		// keep this format.
		bundle.putString(KEY_RES_ID, String.valueOf(resId));
		bundle.putString(KEY_I, String.valueOf(i));

		bpf.setArguments(bundle);
		return bpf;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resId = Integer.valueOf(getArguments().getString(KEY_RES_ID)).intValue();
        i = Integer.valueOf(getArguments().getString(KEY_I)).intValue();

        Log.d(tag, "BrushPicResultFragment create" + i);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Log.d(tag, "BrushPicResultFragment createView" + i);
    	
    	// Inflated only once and reused on later calls, so the grid and its adapter survive view
    	// recreation.
    	if (view == null) {
    		view = inflater.inflate(resId, null);
    	}
    	
    	if (gv == null) {
   			gv = (GridView)view.findViewById(R.id.gridview);

   			Log.d(tag, gv == null ? "null" + i : "not null" + i);
    	}
    	
    	// Covers the case where show ran before the view existed.
    	if (gv != null && adapter != null && gv.getAdapter() != adapter)
    		gv.setAdapter(adapter);
    	
    	return view;
    }
	
	public void show(BrushInfo bi) {
	    if (adapter == null) {
			// Uses the application context so the adapter does not hold the activity; getActivity
			// requires the fragment to be attached.
			adapter = new GridImageAdapter(getActivity().getApplicationContext(), bi);
			if (gv != null)
				gv.setAdapter(adapter);
			else
				Log.d(tag, "null1 " + i);
	    } else {
	    	adapter.refresh(bi);
	    	adapter.notifyDataSetChanged();
	    }
	}
	
	public void clear() {
		if (gv != null)
			gv.setAdapter(null);
		adapter = null;
	}
}
