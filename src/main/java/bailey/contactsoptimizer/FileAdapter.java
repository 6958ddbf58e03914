/*
 * Shows a list of strings, one per row, in a single text view set in the regular Lato font; rows
 * are recycled through a tag-held holder, and setContactDetails swaps the whole list and redraws.
 */
package bailey.contactsoptimizer;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class FileAdapter extends BaseAdapter {



    private class ViewHolder{

        public TextView txt_file_name;

    }

    /**
     * Holds the strings shown in the rows; the constructor and setContactDetails copy into it
     * rather than keeping the caller's list.
     */
    private ArrayList<String> contactDetails=new ArrayList<String>();
    private Context context;

    public FileAdapter(ArrayList<String> contactDetails, Context context) {
        this.contactDetails.addAll(contactDetails);
        this.context = context;
    }


    /**
     * Returns the internal list itself, so changes made through it show only after the adapter is
     * notified.
     */
    public ArrayList<String> getContactDetails() {
        return contactDetails;
    }

    /**
     * Clears before copying, so passing the list from getContactDetails leaves the adapter empty.
     */
    public void setContactDetails(ArrayList<String> contactDetails) {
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
        // The position serves as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh holder is filled only for a newly inflated row; a recycled row's holder is read
        // from its tag before the text is rebound.
        ViewHolder viewHolder=new ViewHolder();
        if(convertView==null){
            LayoutInflater layoutInflater=LayoutInflater.from(context);
            convertView=layoutInflater.inflate(R.layout.file_chooser_name,null);
            setView(convertView,viewHolder);
            convertView.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder)convertView.getTag();
        }

        setData(position,viewHolder);

        return convertView;
    }

    private void setView(View convertView, ViewHolder viewHolder) {

        Typeface TextTypeFace= Typeface.createFromAsset(context.getAssets(),"LATO-REG.TTF");

        viewHolder.txt_file_name=(TextView)convertView.findViewById(R.id.txt_file_name);
        viewHolder.txt_file_name.setTypeface(TextTypeFace);
    }

    private void setData(final int position, ViewHolder viewHolder) {
        // The row's text is the string at this position, unchanged.
        viewHolder.txt_file_name.setText(contactDetails.get(position));
    }
}
