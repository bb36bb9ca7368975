/*
 * Adapts a list of Model entries to a RecyclerView, inflating item_more_app for each cell and
 * putting the entry's name in its appname TextView. Taps on cells are not handled here.
 */
package resto.reelec.tricity.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import resto.reelec.tricity.Model.Model;
import resto.reelec.tricity.R;

/**
 * One cell per app of the more-apps grid, showing the app's name.
 */
public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.Holder>
{
    private final Context context;
    /**
     * The list reference passed in is stored as given, so later changes to that list appear after
     * the adapter is notified.
     */
    private final ArrayList<Model> apps;

    public MoreAppsAdapter(Context context, ArrayList<Model> apps)
    {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because the RecyclerView adds the cell itself; the parent is
        // passed only so the layout params are read correctly.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_more_app, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position)
    {
        // Only the name is bound; a null name shows an empty cell.
        holder.name.setText(apps.get(position).getName());
    }

    @Override
    public int getItemCount()
    {
        return apps.size();
    }

    /**
     * Finds the name view once per cell so that rebinding during scrolling skips findViewById.
     */
    static class Holder extends RecyclerView.ViewHolder
    {
        final TextView name;

        Holder(View itemView)
        {
            super(itemView);
            name = itemView.findViewById(R.id.appname);
        }
    }
}
