/*
 * Shows one list row per ContactDetail with its contact text and its count; getView reuses
 * recycled rows by keeping their two TextViews in a ViewHolder stored as the row's tag.
 */
package bailey.contactsoptimizer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ContactsAdapter extends BaseAdapter {

	private ArrayList<ContactDetail>	contactDetails;
	private Context						context;

	/**
	 * The caller's list is kept itself rather than copied, so getCount and getView read its
	 * current contents.
	 */
	public ContactsAdapter(ArrayList<ContactDetail> contactDetails,
			Context context) {
		this.contactDetails = contactDetails;
		this.context = context;
	}

	@Override
	public int getCount() {
		return contactDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return contactDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id only names the same entry while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// This holder is filled only for a newly inflated row; a recycled row swaps in the one
		// saved in its tag, so findViewById runs once per row view.
		ViewHolder viewHolder = new ViewHolder();
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.contacts_layout, null);
			setView(view, viewHolder);
			view.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) view.getTag();

		setData(position, viewHolder);

		return view;
	}

	private void setView(View view, ViewHolder viewHolder) {
		viewHolder.txt_person_contact = (TextView) view
				.findViewById(R.id.txt_person_contact);
		viewHolder.txt_duplicate_count = (TextView) view
				.findViewById(R.id.txt_duplicate_count);
	}

	private void setData(int position, ViewHolder viewHolder) {
		viewHolder.txt_person_contact.setText(contactDetails.get(position)
				.getContact());
		viewHolder.txt_duplicate_count.setText(String
				.valueOf(contactDetails.get(position).getContactCount()));
	}

	private class ViewHolder {
		public TextView	txt_person_contact, txt_duplicate_count;
	}

}
