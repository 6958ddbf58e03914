/*
 * Shows backup file names as list rows, each with a share icon that sends the file through the
 * system chooser. It reads the ArrayList owned by RestoreActivity directly, so removals made there
 * appear after notifyDataSetChanged. Each name is resolved against the parent directory passed in.
 */
package bailey.contactsoptimizer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class RestoreAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> contactBackupFiles=new ArrayList<String>();
	/**
	 * Directory the file names are relative to; it is joined to a name with "/".
	 */
	private String parent;
	
	public RestoreAdapter(ArrayList<String> contactBackupFiles
			,Context context,String parent) {
		this.contactBackupFiles = contactBackupFiles;
		this.context = context;
		this.parent = parent;
	}
	
	@Override
	public int getCount() {
		return contactBackupFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return contactBackupFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_restore_layout, null);
			setView(convertView, viewHolder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		setData(position, viewHolder);
		return convertView;
	}

	
	private void setView(View convertView, ViewHolder viewHolder) {
		viewHolder.txt_filename = (TextView) convertView.findViewById(R.id.txt_filename);
		// The font is loaded from assets once per inflated row and kept when the row is recycled.
		Typeface textTypeFace = Typeface.createFromAsset(context.getAssets(),
				"LATO-REG.TTF");
		viewHolder.txt_filename.setTypeface(textTypeFace);
		viewHolder.img_share = (ImageView) convertView.findViewById(R.id.img_share);
	}

	private void setData(final int position,ViewHolder viewHolder) {
		viewHolder.txt_filename.setText(contactBackupFiles.get(position));
		// Re-attached on each bind so the listener shares the file at the current position.
		viewHolder.img_share.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	File f = new File(parent +"/"+contactBackupFiles.get(position));
	        	Uri uri = Uri.parse("file://"+ f.getAbsolutePath());
	        	Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.setType("*/*");
                context.startActivity(Intent.createChooser(share, "Share Backup File"));
	        }
	    });
	}

	private class ViewHolder{
		public TextView txt_filename;
		public ImageView img_share;
	}

}
