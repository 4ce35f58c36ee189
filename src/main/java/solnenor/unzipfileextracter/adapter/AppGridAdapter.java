/*
 * Feeds a grid from a list of AppItem, showing each app's name in an app_item row. The list is
 * kept by reference, not copied, so a change to it shows only after notifyDataSetChanged.
 */
package solnenor.unzipfileextracter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import solnenor.unzipfileextracter.R;
import solnenor.unzipfileextracter.model.AppItem;

/**
 * Promoted apps of the exit screen's grid; the grid's own click handler opens them.
 */
public class AppGridAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<AppItem> apps;

    public AppGridAdapter(Context context, ArrayList<AppItem> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an id follows the row's place rather than the app.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused and only its name is bound again.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.app_item, parent, false);
        }
        ((TextView) view.findViewById(R.id.txtAppName)).setText(apps.get(position).getName());
        return view;
    }
}
