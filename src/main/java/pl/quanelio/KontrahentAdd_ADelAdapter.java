package pl.quanelio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.List;

/**
 * The contractor's addresses on tab 4 of KontrahentAdd: one group per address (its name, street,
 * house number and town) with one child holding the whole address.
 */
public class KontrahentAdd_ADelAdapter extends BaseExpandableListAdapter {

	private final LayoutInflater inflater;
	private final List<KontrahentAdd_ADelGroupEntity> mGroupCollection;

	// KontrahentAdd hands in the application context; rows are inflated with the list's own
	// (the activity's) context so that they take the screen's theme.
	public KontrahentAdd_ADelAdapter(Context context, ExpandableListView list, List<KontrahentAdd_ADelGroupEntity> groupCollection) {
		inflater = LayoutInflater.from(list.getContext());
		mGroupCollection = groupCollection;
	}

	// Joins the parts that are not empty; the address columns may be NULL.
	private static String join(String sep, String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String p : parts) {
			if (p == null || p.trim().length() == 0) continue;
			if (sb.length() > 0) sb.append(sep);
			sb.append(p.trim());
		}
		return sb.toString();
	}

	@Override
	public int getGroupCount() {
		return mGroupCollection.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mGroupCollection.get(groupPosition).GroupItemCollection.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupCollection.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mGroupCollection.get(groupPosition).GroupItemCollection.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.activity_kontrahent_add_adresy_groupitem, parent, false);
		KontrahentAdd_ADelGroupEntity ge = mGroupCollection.get(groupPosition);
		((TextView) convertView.findViewById(R.id.adel_nazwa)).setText(ge.Name);
		((TextView) convertView.findViewById(R.id.adel_adres)).setText(join(", ", join(" ", ge.khadd_ulica, ge.khadd_nrdomu), ge.khadd_miasto));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.activity_kontrahent_add_adresy_childitem, parent, false);
		KontrahentAdd_ADelGroupEntity.GroupItemEntity gi = mGroupCollection.get(groupPosition).GroupItemCollection.get(childPosition);
		((TextView) convertView.findViewById(R.id.adel_szczegoly)).setText(join("\n",
				join("/", join(" ", gi.khadd_ulica, gi.khadd_nrdomu), gi.khadd_nrlokalu),
				join(" ", gi.khadd_kodpocz, gi.khadd_miasto),
				join(", ", gi.khadd_rejon, gi.khadd_kraj)));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
