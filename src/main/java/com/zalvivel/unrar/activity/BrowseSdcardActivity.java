/*
 * Drives the browser screen, where one ListView shows either a folder's items through
 * ImportFileAdapter or an archive's entries through ArchiveFileAdapter, and the archive field
 * tells which. Tapping a folder row opens it, and tapping a rar, zip or 7z row reads its entries
 * with ArchiveReader and swaps the button bars. Folder checkboxes feed selectedItems, which
 * CompressDialog takes, and archive checkboxes feed selectedEntries, which ExtractTask takes. Both
 * tasks call refresh when they end, which lists the current folder again.
 */
package com.zalvivel.unrar.activity;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvivel.unrar.adapter.ArchiveFileAdapter;
import com.zalvivel.unrar.adapter.ImportFileAdapter;
import com.zalvivel.unrar.dialog.CompressDialog;
import com.zalvivel.unrar.model.FileType;
import com.zalvivel.unrar.model.archive.ArchiveContents;
import com.zalvivel.unrar.model.archive.ArchiveEntry;
import com.zalvivel.unrar.model.files.FolderItem;
import com.zalvivel.unrar.model.files.ImportItem;
import com.zalvivel.unrar.nativeinterface.ArchiveReader;
import com.zalvivel.unrar.nativeinterface.ExtractTask;
import com.zalvivel.unrar.util.ExtensionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import solnenor.unzipfileextracter.R;

/**
 * Archive browser: lists a storage folder, whose checked items compress into a zip, and opens an
 * archive, whose checked entries extract beside it.
 */
public class BrowseSdcardActivity extends AppCompatActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Never cleared by openFolder, so items checked in one folder stay selected after moving to
	 * another, and all of them go to CompressDialog.
	 */
	private final List<ImportItem> selectedItems = new ArrayList<ImportItem>();
	/**
	 * Shared with ArchiveFileAdapter and cleared each time an archive opens, so a selection never
	 * carries over from one archive to the next.
	 */
	private final List<ArchiveEntry> selectedEntries = new ArrayList<ArchiveEntry>();
	private ListView listView;
	private TextView pathView;
	private FolderItem folder;
	private ImportFileAdapter fileAdapter;
	/**
	 * Passed to each new folder adapter, so the checkbox mode survives moving between folders.
	 */
	private boolean showCheckBoxes = false;
	/** The archive shown, or null while a folder is shown. */
	private File archive;
	/**
	 * Indexed by onCheckedChanged and by Select All; it still holds the last archive's entries
	 * after going back to a folder.
	 */
	private ArchiveContents contents;
	private ArchiveFileAdapter archiveAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browse_sdcard);
		pathView = (TextView) findViewById(R.id.textViewPath);
		listView = (ListView) findViewById(R.id.listViewFiles);
		listView.setOnItemClickListener(this);
		findViewById(R.id.buttonSelect).setOnClickListener(this);
		findViewById(R.id.buttonCompress).setOnClickListener(this);
		findViewById(R.id.buttonSelectAll).setOnClickListener(this);
		findViewById(R.id.buttonExtract).setOnClickListener(this);
		// External storage is also the top in onBackPressed, where back closes the screen.
		openFolder(Environment.getExternalStorageDirectory());
	}

	public void openFolder(File dir) {
		// Setting archive to null first puts onItemClick and onBackPressed into folder mode.
		archive = null;
		// A new FolderItem reads the directory from disk on its first getItems, so opening the
		// same path again also reloads it.
		folder = new FolderItem(dir);
		fileAdapter = new ImportFileAdapter(folder, this, selectedItems);
		fileAdapter.setShowCheckBoxes(showCheckBoxes);
		listView.setAdapter(fileAdapter);
		pathView.setText(dir.getPath());
		showControls(false);
	}

	/**
	 * Lists the current folder again as it is on disk.
	 */
	public void refresh() {
		openFolder(new File(folder.getPath()));
	}

	private void openArchive(File file) {
		try {
			// Reading fails for an unknown extension or unreadable data; the toast shows the
			// exception and the screen stays on the folder, because nothing below has run.
			contents = ArchiveReader.readContents(file);
		} catch (Exception e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
			return;
		}
		archive = file;
		selectedEntries.clear();
		archiveAdapter = new ArchiveFileAdapter(this, contents, this, selectedEntries);
		listView.setAdapter(archiveAdapter);
		pathView.setText(file.getPath());
		showControls(true);
	}

	private void showControls(boolean archiveShown) {
		findViewById(R.id.folderControls).setVisibility(archiveShown ? View.GONE : View.VISIBLE);
		findViewById(R.id.archiveControls).setVisibility(archiveShown ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In archive mode a row tap does nothing; only the entry checkboxes act.
		if (archive != null) {
			return;
		}
		// The position indexes the same list the adapter shows: subfolders first, then files.
		ImportItem item = folder.getItems().get(position);
		FileType type = ExtensionUtils.getFileType(item.getName());
		// Folders are tested first, so a folder named like an archive, such as x.zip, opens as a
		// folder.
		if (item instanceof FolderItem) {
			openFolder(new File(item.getPath()));
		} else if (type == FileType.rar || type == FileType.zip || type == FileType.sevenZip) {
			openArchive(new File(item.getPath()));
		}
	}

	/**
	 * The onClick of the folder rows' checkboxes, whose tag is their position: the item joins or
	 * leaves the selection, which is matched by path.
	 */
	public void onItemChecked(View view) {
		// Items are matched by path rather than by object, because each openFolder builds new
		// ImportItem objects for the same files; removing through the iterator also drops any
		// duplicates.
		ImportItem item = folder.getItems().get((Integer) view.getTag());
		for (Iterator<ImportItem> it = selectedItems.iterator(); it.hasNext();) {
			if (it.next().getPath().equals(item.getPath())) {
				it.remove();
			}
		}
		if (((CheckBox) view).isChecked()) {
			selectedItems.add(item);
		}
	}

	/**
	 * The archive rows' checkboxes, whose tag is their position.
	 */
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// The entry object comes from contents and ArchiveEntry has no equals, so remove finds it
		// by identity; removing first keeps at most one copy however often the box fires.
		ArchiveEntry entry = contents.getEntry((Integer) button.getTag());
		selectedEntries.remove(entry);
		if (isChecked) {
			selectedEntries.add(entry);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.buttonSelect:
			// Only the folder adapter is told; the flag is applied again to every later folder
			// adapter.
			showCheckBoxes = !showCheckBoxes;
			fileAdapter.setShowCheckBoxes(showCheckBoxes);
			fileAdapter.notifyDataSetChanged();
			break;
		case R.id.buttonCompress:
			CompressDialog dialog = new CompressDialog(this);
			dialog.setSelectedItems(selectedItems);
			dialog.setDestPath(folder.getPath());
			dialog.calculateTotalSize();
			dialog.show();
			break;
		case R.id.buttonSelectAll:
			// Selects all while fewer entries than the archive holds are checked, otherwise clears
			// all: with 3 entries and 2 checked it selects all, and with 3 checked it clears.
			archiveAdapter.selectAll(selectedEntries.size() < contents.getEntryCount());
			archiveAdapter.notifyDataSetChanged();
			break;
		case R.id.buttonExtract:
			// With an empty selection the task still reads the archive but writes nothing.
			new ExtractTask(this, archive).execute(selectedEntries.toArray(new ArchiveEntry[0]));
			break;
		}
	}

	/**
	 * Back leaves an archive for its folder, then goes up to the storage folder, where it closes
	 * the browser.
	 */
	@Override
	public void onBackPressed() {
		// Read before the branch; in archive mode this is still the folder that held the archive.
		File dir = new File(folder.getPath());
		if (archive != null) {
			refresh();
		} else if (dir.equals(Environment.getExternalStorageDirectory())) {
			// At the storage root, back finishes the activity.
			super.onBackPressed();
		} else {
			openFolder(dir.getParentFile());
		}
	}
}
