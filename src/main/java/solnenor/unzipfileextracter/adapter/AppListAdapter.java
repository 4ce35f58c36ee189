/*
 * Binds the promoted-app list to a RecyclerView. Each row shows the app's name, and a click sends
 * an ACTION_VIEW intent for the app's link. The holder caches the name view so that binding skips
 * the lookup.
 */
package solnenor.unzipfileextracter.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import solnenor.unzipfileextracter.R;
import solnenor.unzipfileextracter.model.AppItem;

/**
 * Promoted apps of the start screen; a tap opens the app's link.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppHolder> {
    private final Context context;
    private final ArrayList<AppItem> apps;

    public AppListAdapter(Context context, ArrayList<AppItem> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, because RecyclerView attaches rows
        // itself.
        return new AppHolder(LayoutInflater.from(context).inflate(R.layout.app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        final AppItem app = apps.get(position);
        holder.nameView.setText(app.getName());
        // A listener is set on every bind, replacing the one from the row's earlier position, so a
        // recycled row opens its current app.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // When no installed activity handles the link, startActivity throws
                    // ActivityNotFoundException and a long toast is shown instead of a crash.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getLink())));
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Holds the name view found once per row, so onBindViewHolder only sets text.
     */
    static class AppHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        AppHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.txtAppName);
        }
    }
}
