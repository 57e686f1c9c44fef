/*
 * Shows WebViewHistory entries in a RecyclerView as two-line rows, with a shortened URL over a
 * formatted time, and opens the full URL through a VIEW intent on tap. The list passed in is kept,
 * not copied, so addHistory appends to that same list, refreshes the rows and writes the whole
 * list out through HistoryStorage.
 */
package de.my.mybrowser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    private List<WebViewHistory> historyList;
    private Context context;

    public HistoryAdapter(Context context, List<WebViewHistory> historyList) {
        this.context = context;
        this.historyList = historyList;
    }

    @NonNull
    @Override
    public HistoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryAdapter.ViewHolder holder, int position) {
        WebViewHistory historyItem = historyList.get(position);

        // Begrenze die URL auf 30 Zeichen
        String url = historyItem.getUrl();
        // Only URLs over 30 characters are cut: a 42-character URL shows its first 30 characters
        // plus "...", 33 in all, while the click still uses the full URL.
        if (url.length() > 30) {
            url = url.substring(0, 30) + "...";
        }

        holder.urlTextView.setText(url);

        // Format timestamp
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
        // DateFormat.format takes the millisecond long as a Number and renders it as
        // day.month.year with a 24-hour time.
        holder.timestampTextView.setText(sdf.format(historyItem.getTimestamp()));

        holder.itemView.setOnClickListener(v -> {
            // Open the URL via a VIEW intent
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(historyItem.getUrl()));
            // No target class is set, so the system picks whichever handler accepts the URI.
            holder.itemView.getContext().startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView urlTextView;
        public TextView timestampTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            urlTextView = itemView.findViewById(android.R.id.text1);
            timestampTextView = itemView.findViewById(android.R.id.text2);
        }
    }

    public void addHistory(WebViewHistory history) {
        historyList.add(history);
        notifyDataSetChanged();  // Update the view
        // The saved list replaces whatever the storage key held before.
        HistoryStorage.saveHistory(context, historyList); // Save the updated list
    }

}
