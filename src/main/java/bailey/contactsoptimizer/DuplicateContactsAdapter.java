/*
 * Backs a list of ContactDetail rows, each showing a name, a number and a check or uncheck icon.
 * The first time a row is inflated, the entries at odd positions are marked as selected. After
 * that, clicking a row flips that contact's selected flag and redraws the list. Callers read the
 * resulting flags back through getContactDetails.
 */
package bailey.contactsoptimizer;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class DuplicateContactsAdapter extends BaseAdapter {



    /**
     * Stored as the tag of each inflated row, so a recycled row gets its child views back without
     * repeating the findViewById lookups.
     */
    private class ViewHolder{

        public TextView txt_contact_name,txt_contact_number;
        public ImageView img_select_contact;
        /**
         * The whole row, used as the click target that toggles selection.
         */
        public View container;

    }

    private ArrayList<ContactDetail> contactDetails=new ArrayList<ContactDetail>();
    private Context context;
    /**
     * False until the first row is inflated, then set true and never cleared, not even by
     * setContactDetails; so a list supplied later is not preselected.
     */
    private boolean preselected;

    /**
     * Only the references are copied into the adapter's own list, so the ContactDetail objects are
     * shared with the caller, and selection changes made here show up in the caller's objects too.
     */
    public DuplicateContactsAdapter(ArrayList<ContactDetail> contactDetails, Context context) {
        this.contactDetails.addAll(contactDetails);
        this.context = context;
    }


    /**
     * Returns the adapter's own list, not a copy, so it reflects preselection and clicks;
     * preselection exists only once a row has been inflated.
     */
    public ArrayList<ContactDetail> getContactDetails() {
        return contactDetails;
    }

    /**
     * Clears before copying, so passing the list returned by getContactDetails empties it and
     * leaves nothing to add back.
     */
    public void setContactDetails(ArrayList<ContactDetail> contactDetails) {
        this.contactDetails.clear();
        this.contactDetails.addAll(contactDetails);
        this.notifyDataSetChanged();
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
        // The id is just the position, so it does not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated and wired up only when nothing is recycled; otherwise the holder
        // comes from the tag, and setData then rebinds it either way.
        ViewHolder viewHolder=new ViewHolder();
        if(convertView==null)
        {
            LayoutInflater layoutInflater=LayoutInflater.from(context);
            convertView=layoutInflater.inflate(R.layout.list_duplicate_layout,null);
            setView(convertView,viewHolder);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder=(ViewHolder)convertView.getTag();
        }
        setData(position,viewHolder);
        return convertView;
    }

    private void setView(View convertView,ViewHolder viewHolder)
    {

        // The font is loaded from assets on every row inflation.
        Typeface TextTypeFace= Typeface.createFromAsset(context.getAssets(),"LATO-REG.TTF");


        viewHolder.txt_contact_name=(TextView)convertView.findViewById(R.id.txt_contact_name);
        viewHolder.txt_contact_name.setTypeface(TextTypeFace);

        viewHolder.txt_contact_number=(TextView)convertView.findViewById(R.id.txt_contact_number);
        viewHolder.txt_contact_number.setTypeface(TextTypeFace);

        viewHolder.img_select_contact=(ImageView)convertView.findViewById(R.id.img_select_contact);

        viewHolder.container=convertView;

        // mark every entry at an odd position as selected
        // Done once per adapter, so rows inflated later keep the user's choice.
        for(int i=0;!preselected&&i<contactDetails.size();i++)
        {
            if(i%2!=0)
            {
                ContactDetail contactDetail=contactDetails.get(i);
                contactDetail.setSelected(true);
                contactDetails.set(i,contactDetail);
            }
        }
        preselected=true;
    }

    private void setData(final int position, final ViewHolder viewHolder)
    {
        final ContactDetail contactDetail=contactDetails.get(position);

        viewHolder.txt_contact_name.setText(contactDetail.getContactName());
        viewHolder.txt_contact_number.setText(contactDetail.getContact());

        // The state is captured at bind time and a click stores its opposite; notifyDataSetChanged
        // rebinds the row, so the next listener captures the new value. Example: an unchecked row
        // is clicked, its flag becomes true, the redraw shows the check icon, and the new listener
        // holds true.
        final boolean selected=contactDetail.isSelected();
        viewHolder.img_select_contact.setImageResource(selected? R.drawable.check:R.drawable.uncheck);

        // A new listener replaces the old one on every bind, so a recycled row always acts on the
        // contact it currently shows.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contactDetail.setSelected(!selected);
                contactDetails.set(position, contactDetail);
                notifyDataSetChanged();
            }
        });
    }
}
