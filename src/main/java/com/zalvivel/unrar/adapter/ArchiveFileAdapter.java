/*
 * Feeds a list of checkable archive entries from an ArchiveContents, one row per entry, showing
 * the name, a checkbox and, for file entries only, a formatted size. Rows are inflated once and
 * reused through a holder stored as the view tag. On each bind the checkbox gets the row position
 * as its tag and the shared listener, so the listener can map a toggle back to getEntry. Each
 * checkbox starts checked when its entry's path matches one in the list given at construction,
 * which the adapter only reads.
 */
package com.zalvivel.unrar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalvivel.unrar.model.archive.ArchiveContents;
import com.zalvivel.unrar.model.archive.ArchiveEntry;
import com.zalvivel.unrar.model.archive.ArchiveFileEntry;
import com.zalvivel.unrar.util.FileSizeFormatter;

import java.util.List;

import solnenor.unzipfileextracter.R;

/**
 * Classe pour remplir la liste de checkbox de fichiers d'une Archive.
 */
public class ArchiveFileAdapter extends BaseAdapter {
    private Context context;
    private ArchiveContents contents;
    private CompoundButton.OnCheckedChangeListener checkListener;
    /**
     * Selected entries from the caller; they are matched by path, not by identity.
     */
    private List<ArchiveEntry> entries;

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    /**
     * @param context
     * @param contents : les fichier a afficher.
     * @param checkListener : le listner a ajouter a chaque checkbox.
     * @param selectedEntries : les fichier selectionnes par defaut.
     */
    public ArchiveFileAdapter(Context context, ArchiveContents contents,
	    CompoundButton.OnCheckedChangeListener checkListener,
	    List<ArchiveEntry> selectedEntries) {
	super();
	this.context = context;
	this.contents = contents;
	this.checkListener = checkListener;
	this.entries = selectedEntries;
    }

    @Override
    public int getCount() {
	return contents.getEntryCount();
    }

    public ArchiveEntry getEntry(int position) {
	return contents.getEntry(position);
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
	ArchiveItemHolder holder;
	ArchiveEntry entry = getEntry(position);
	// A view without a tag is treated like no view, so a fresh row is inflated rather than casting
	// a null holder.
	if ((view == null) || (view.getTag() == null)) {
	    LayoutInflater inflater = LayoutInflater.from(context);
	    view = inflater.inflate(R.layout.archive_file, null);
	    TextView textView = (TextView) view
		    .findViewById(R.id.textViewFileArchiveName);
	    CheckBox checkBox = (CheckBox) view
		    .findViewById(R.id.checkBoxArchiveFile);
	    TextView fileSize = (TextView) view
		    .findViewById(R.id.textViewFileArchiveSize);
	    holder = new ArchiveItemHolder();
	    holder.nameView = textView;
	    holder.sizeView = fileSize;
	    holder.checkBox = checkBox;
	    view.setTag(holder);
	} else {
	    holder = (ArchiveItemHolder) view.getTag();
	}
	holder.nameView.setText(entry.getName());
	// Tag and listener are set before setChecked, so if setChecked flips the state the listener
	// fires with this row's position, not the one a recycled view had before.
	holder.checkBox.setTag(Integer.valueOf(position));
	holder.checkBox.setOnCheckedChangeListener(checkListener);
	holder.checkBox.setChecked(isChecked(entry));
	// Only ArchiveFileEntry has a size; other entries hide the size view with INVISIBLE, which
	// keeps its space in the row layout.
	if (entry instanceof ArchiveFileEntry) {
	    holder.sizeView.setText(FileSizeFormatter.format(
		    ((ArchiveFileEntry) entry).getSize(), context));
	    holder.sizeView.setVisibility(View.VISIBLE);
	} else {
	    holder.sizeView.setVisibility(View.INVISIBLE);
	}
	return view;
    }

    /**
     * Verifie si l'entree fait partie des entries selectionnees par defaut.
     */
    private boolean isChecked(ArchiveEntry entry) {
	// Example: an entry with path "docs/a.txt" is checked if any selected entry has the same path
	// string; a null entry, a null path or an empty selection gives false.
	if ((entry != null) && (entry.getPath() != null)) {
	    for (ArchiveEntry e : entries) {
		if ((e != null) && (e.getPath() != null)
			&& entry.getPath().equals(e.getPath())) {
		    return true;
		}
	    }
	}
	return false;
    }

    public void setContents(ArchiveContents contents) {
	this.contents = contents;
    }

    /**
     * Each position gets a newly inflated row (null view) whose checkbox already carries the
     * listener, so setChecked reports to checkListener with that position whenever the state
     * actually changes.
     */
    public void selectAll(boolean check) {
	for (int i = 0; i < getCount(); i++) {
	    View itemView = this.getView(i, null, null);
	    CheckBox checkBox = (CheckBox) itemView
		    .findViewById(R.id.checkBoxArchiveFile);
	    checkBox.setChecked(check);
	}
    }

    class ArchiveItemHolder {
	public CheckBox checkBox;
	public TextView nameView;
	public TextView sizeView;

    }

}
