/*
 * A search-history panel that inflates a layout holding a vertical RecyclerView and a clear
 * button, then hands every history operation to one SimpleListHistoryAdapter. Adding, clearing,
 * the item click listener, the record limit and the record key are each passed straight to that
 * adapter. The adapter is created once in the constructor and exposed as a final public field.
 */
package com.dalvevel.cloudbrushcore.ui.search.SimpleListHistoryView;

import history.OnHistoryItemClickListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.dalvevel.cloudbrushcore.R;

import androidx.annotation.Nullable;

public class SimpleListHistoryView extends FrameLayout {
    public final SimpleListHistoryAdapter historyAdapter;

    public SimpleListHistoryView(Context context) {
        this(context, null);
    }

    public SimpleListHistoryView(Context context, @Nullable  AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false and added by the explicit addView below, so v is the
        // inflated root and its children are looked up from it.
        View v = inflater.inflate(R.layout._view_simple_list_history,this,false);

        addView(v);

        RecyclerView recyclerView = v.findViewById(R.id.rv_history);
        LinearLayoutManager lm = new LinearLayoutManager(context);
        lm.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(lm);

        // One adapter is created per view; all public methods below forward to it.
        historyAdapter = new SimpleListHistoryAdapter(context);
        recyclerView.setAdapter(historyAdapter);

        TextView clearHistory = v.findViewById(R.id.btn_clearHistory);
        clearHistory.setClickable(true);
        // The method reference fits OnClickListener because clearHistory takes the clicked View,
        // which it ignores.
        clearHistory.setOnClickListener(this::clearHistory);
    }

    /**
     * Text rejected by StringUtils.isEmpty is never recorded.
     */
    public void addHistory(String text)
    {
        if(StringUtils.isEmpty(text))
            return;

        historyAdapter.addRecord(text);
    }

    public final void clearHistory(View v)
    {
        historyAdapter.clearHistory();
    }

    public void setOnItemClickListener(OnHistoryItemClickListener l)
    {
        historyAdapter.setHistoryItemClickListener(l);
    }

    /**
     * The limit is only forwarded; how extra records are dropped is decided by the adapter.
     */
    public void setRecordCounts(int counts)
    {
        historyAdapter.setMaxRecords(counts);
    }

    public void setRecordKey(String key)
    {
        historyAdapter.setRecordKey(key);
    }
}
