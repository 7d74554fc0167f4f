/*
 * Keeps recent search strings in memory, newest first, and mirrors them as a JSON array in the
 * private "_preferences" store under recordKey. After each change (adding, clearing or removing a
 * record) the list is redrawn with notifyDataSetChanged and saved. Each row shows the text and a
 * delete button; tapping a row hands its string to the click listener.
 */
package com.dalvevel.cloudbrushcore.ui.search.SimpleListHistoryView;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import history.OnHistoryItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.dalvevel.cloudbrushcore.R;

import java.util.ArrayList;

public class SimpleListHistoryAdapter extends RecyclerView.Adapter<SimpleListHistoryAdapter.ItemViewHolder> {

    /**
     * Used until setRecordKey is called; the constructor already loads any history stored under
     * it.
     */
    private String recordKey = "DEFAULT_HISTORY_RECORD_KEY";
    private final Context context;
    private final LayoutInflater inflater;
    private final SharedPreferences preferences;
    /**
     * A new limit takes effect on the next addRecord; lowering it does not trim the current list
     * until then.
     */
    private int maxRecords = 20;
    private ArrayList<String> history = new ArrayList<>();
    private OnHistoryItemClickListener historyItemClickListener;

    public SimpleListHistoryAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.preferences = context.getSharedPreferences("_preferences", Context.MODE_PRIVATE);
        loadHistory();
    }

    public void setMaxRecords(int recordCounts) {
        maxRecords = recordCounts;
    }

    public void setRecordKey(String recordKey) {
        this.recordKey = recordKey;
        // Resetting first means a key with nothing stored yields an empty list instead of keeping
        // the previous key's records.
        this.history = new ArrayList<>();
        loadHistory();
        notifyDataSetChanged();
    }

    private void loadHistory() {
        String historyJson = preferences.getString(recordKey, null);
        // A missing or empty stored string leaves the current list as it is.
        if (historyJson != null && !historyJson.equals("")) {
            this.history = new Gson()
                    .fromJson(historyJson, new TypeToken<ArrayList<String>>() {
                    }.getType());
        }
    }

    private void onItemClick(int position, View v) {
        if (historyItemClickListener != null) {
            // Guards against a stale bound position that no longer exists in the list.
            if (position + 1 > history.size()) return;
            historyItemClickListener.onItemClick(history.get(position));
        }
    }

    private void onDeleteClick(int position, View v) {
        removeRecord(position);
    }

    private void saveHistory() {
        // An empty list removes the key instead of storing "[]".
        if (history.size() > 0) {
            String historyJson = new Gson().toJson(history);
            preferences.edit()
                    .putString(recordKey, historyJson)
                    .apply();
        } else {
            preferences.edit().remove(recordKey).apply();
        }
    }

    public void addRecord(String record) {
        // Duplicates move to the front: [a, b, c] plus "b" becomes [b, a, c], and with maxRecords
        // 2 it is trimmed from the end to [b, a].
        history.remove(record);
        history.add(0, record);
        while (history.size() > maxRecords) {
            history.remove(history.size() - 1);
        }
        notifyDataSetChanged();
        saveHistory();
    }

    public void clearHistory() {
        history.clear();
        notifyDataSetChanged();
        saveHistory();
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getItemCount() {
        return history.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {

        if (position != history.size()) {
            holder.setTitle(history.get(position));
        }

        holder.itemView.setClickable(true);

        // The click listeners capture the position at bind time; every change calls
        // notifyDataSetChanged, which rebinds so that the positions stay current.
        holder.itemView.setOnClickListener(v -> onItemClick(position, v));
        holder.deleteButton.setOnClickListener(v -> onDeleteClick(position, v));
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(inflater.inflate(R.layout._item_simple_list_history, parent, false));
    }

    public void removeRecord(int position) {
        try {
            // An invalid position is caught and printed; the list stays unchanged but is still
            // redrawn and saved.
            history.remove(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
        saveHistory();
    }

    public void setHistoryItemClickListener(OnHistoryItemClickListener eventListener) {
        this.historyItemClickListener = eventListener;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public View deleteButton;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            deleteButton = itemView.findViewById(R.id.btn_delete);
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }


    }
}
