package bailey.contactsoptimizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Walks the device's folders in a dialog. In folder mode OK hands the shown folder to the
 * listener; otherwise the files whose names end with fileEnding are listed too, and a tap on one
 * hands its path.
 */
public class DirectoryChooserDialog {

	public interface ChosenDirectoryListener {
		public void onChosenDir(String chosenDir);
	}

	private static final String PARENT = "..";

	private Context context;
	private boolean folderMode;
	private String fileEnding;
	private ChosenDirectoryListener chosenDirectoryListener;
	private boolean newFolderEnabled = true;

	public DirectoryChooserDialog(Context context, boolean folderMode,
			String fileEnding, ChosenDirectoryListener chosenDirectoryListener) {
		this.context = context;
		this.folderMode = folderMode;
		this.fileEnding = fileEnding;
		this.chosenDirectoryListener = chosenDirectoryListener;
	}

	public void setNewFolderEnabled(boolean newFolderEnabled) {
		this.newFolderEnabled = newFolderEnabled;
	}

	/**
	 * Shows the dialog at dir, or at external storage when dir is empty or no folder. Each tap on
	 * a folder or on the parent entry opens a new dialog there.
	 */
	public void chooseDirectory(String dir) {
		final File shown = dir.isEmpty() || !new File(dir).isDirectory() ? Environment
				.getExternalStorageDirectory() : new File(dir);
		final ArrayList<String> entries = new ArrayList<String>();
		if (shown.getParentFile() != null)
			entries.add(PARENT);
		File[] files = shown.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.isDirectory() || (!folderMode && file.getName().endsWith(fileEnding)))
					entries.add(file.getName());
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(shown.getAbsolutePath());
		builder.setAdapter(new FileAdapter(entries, context), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				File chosen = PARENT.equals(entries.get(which)) ? shown.getParentFile()
						: new File(shown, entries.get(which));
				if (chosen.isDirectory())
					chooseDirectory(chosen.getAbsolutePath());
				else
					chosenDirectoryListener.onChosenDir(chosen.getAbsolutePath());
			}
		});
		if (folderMode) {
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					chosenDirectoryListener.onChosenDir(shown.getAbsolutePath());
				}
			});
		}
		if (newFolderEnabled) {
			builder.setNeutralButton("New folder", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final EditText edt_folder_name = new EditText(context);
					new AlertDialog.Builder(context).setTitle("New folder name")
							.setView(edt_folder_name)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									File folder = new File(shown, edt_folder_name.getText().toString());
									folder.mkdir();
									chooseDirectory(folder.getAbsolutePath());
								}
							}).setNegativeButton("Cancel", null).show();
				}
			});
		}
		builder.setNegativeButton("Cancel", null);
		builder.show();
	}
}
