/*
 * Shows the user's supported projects by title, each row with an unlink icon whose click passes
 * that project's two ids to the owning HomeFragment's unLink.
 */
package co.welralio.simswipe.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.welralio.simswipe.R;
import co.welralio.simswipe.activity.main.fragment.HomeFragment;
import co.welralio.simswipe.model.ProjectInfo;

import java.util.ArrayList;

/**
 * Rows of the projects that the user supports, each with its unlink control
 */
public class SupportAdapter extends ArrayAdapter<ProjectInfo> {

    private HomeFragment m_fragment;

    public SupportAdapter(HomeFragment fragment, ArrayList<ProjectInfo> list) {
        // Resource id 0 is unused because getView inflates item_support itself.
        super(fragment.getActivity(), 0, list);
        m_fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_support, parent, false);
        }
        final ProjectInfo info = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_project)).setText(info.title);
        // A new listener is set on every bind, so a recycled row unlinks the project it now shows,
        // not the one it first showed.
        convertView.findViewById(R.id.iv_unlink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_fragment.unLink(info.user_org_custom_type_item_id, info.custom_type_item_id);
            }
        });
        return convertView;
    }
}
