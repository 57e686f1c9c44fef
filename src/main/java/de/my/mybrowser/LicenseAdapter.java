/*
 * Binds License entries to two-line rows, with the library name over the license name, and opens a
 * row's license URL with a VIEW intent when it is tapped. The context given to the constructor is
 * used both to inflate rows and to start that intent.
 */
package de.my.mybrowser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class LicenseAdapter extends RecyclerView.Adapter<LicenseAdapter.LicenseViewHolder> {

    private final List<License> licenses;
    private final Context context;

    public LicenseAdapter(Context context, List<License> licenses) {
        this.context = context;
        this.licenses = licenses;
    }

    @Override
    public LicenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the RecyclerView's layout
        // parameters without adding it to the parent here.
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new LicenseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LicenseViewHolder holder, int position) {
        // Each bind replaces the click listener, so a recycled row opens the license of its
        // current position.
        final License license = licenses.get(position);
        holder.title.setText(license.getLibraryName());
        holder.subtitle.setText(license.getLicenseName());

        holder.itemView.setOnClickListener(v -> {
            // Öffne die Lizenzseite im Browser
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(license.getLicenseUrl()));
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return licenses.size();
    }

    static class LicenseViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subtitle;

        LicenseViewHolder(View view) {
            super(view);
            title = view.findViewById(android.R.id.text1);
            subtitle = view.findViewById(android.R.id.text2);
        }
    }
}
