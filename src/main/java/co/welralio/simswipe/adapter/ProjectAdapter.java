/*
 * Lists projects and narrows them by a title search. m_all holds every project and m_shown those
 * whose lower-cased title contains the current search text; the list reads only m_shown. add keeps
 * both lists in step using the last published search. The Filter rebuilds the matches from a
 * snapshot of m_all in performFiltering, then publishResults swaps them in, records the search and
 * refreshes the list.
 */
package co.welralio.simswipe.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import co.welralio.simswipe.R;
import co.welralio.simswipe.activity.main.fragment.HomeFragment;
import co.welralio.simswipe.model.ProjectInfo;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of the project list; its filter keeps the projects whose title holds the search text
 */
public class ProjectAdapter extends BaseAdapter implements Filterable {

    private HomeFragment m_fragment;
    /**
     * The same list object the caller passed in, so clear and add also change the caller's list.
     */
    private ArrayList<ProjectInfo> m_all;   // every project
    private ArrayList<ProjectInfo> m_shown; // the projects that match the search text
    private String m_search = "";

    public ProjectAdapter(HomeFragment fragment, ArrayList<ProjectInfo> list) {
        m_fragment = fragment;
        m_all = list;
        // A copy, and unfiltered at first, because the empty search matches every title.
        m_shown = new ArrayList<>(list);
    }

    public void clear() {
        m_all.clear();
        m_shown.clear();
    }

    public void add(ProjectInfo info) {
        m_all.add(info);
        // A project added while a search is active appears only if it matches that search.
        if (matches(info, m_search)) {
            m_shown.add(info);
        }
    }

    private static boolean matches(ProjectInfo info, String search) {
        // search must already be trimmed and lower-cased by searchOf; for title "Clean Water" and
        // search "water", "clean water" contains it and the project is kept. A null title throws.
        return info.title.toLowerCase(Locale.ROOT).contains(search);
    }

    @Override
    public int getCount() {
        return m_shown.size();
    }

    @Override
    public ProjectInfo getItem(int position) {
        return m_shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the filtered list, so it changes whenever the filter does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(m_fragment.getActivity()).inflate(R.layout.item_project, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_project)).setText(getItem(position).title);
        return convertView;
    }

    private static String searchOf(CharSequence constraint) {
        // A null constraint becomes "", which matches every project; "  Water " becomes "water".
        return constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String search = searchOf(constraint);
                ArrayList<ProjectInfo> shown = new ArrayList<>();
                // Loops over a copy, so the main thread's add or clear does not change the list
                // while this loop walks it.
                for (ProjectInfo info : new ArrayList<>(m_all)) {
                    if (matches(info, search)) {
                        shown.add(info);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = shown;
                results.count = shown.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // m_search changes only here, together with m_shown, so later calls to add test
                // against the search that produced the shown rows.
                m_search = searchOf(constraint);
                m_shown = (ArrayList<ProjectInfo>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
