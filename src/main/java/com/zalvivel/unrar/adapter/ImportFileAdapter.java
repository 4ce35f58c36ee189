/*
 * Renders the items of a FolderItem as rows in three layouts: subfolders with a file count,
 * archive files (rar, zip or sevenZip per ExtensionUtils) with a size, and any other file with a
 * type icon and a size. Each layout keeps its views in a holder subclass whose kind field tells
 * getView whether a recycled view fits the item at hand. A row's checkbox is ticked when the
 * item's path matches one in the list given at construction, and the position is stored as the
 * checkbox tag. setShowCheckBoxes sets checkbox visibility for folder and other-file rows.
 */
package com.zalvivel.unrar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvivel.unrar.model.files.FolderItem;
import com.zalvivel.unrar.model.files.ImportFileItem;
import com.zalvivel.unrar.model.files.ImportItem;
import com.zalvivel.unrar.model.FileType;
import com.zalvivel.unrar.util.ExtensionUtils;
import com.zalvivel.unrar.util.FileSizeFormatter;

import java.util.List;

import solnenor.unzipfileextracter.R;

public class ImportFileAdapter extends ItemListAdapter {

	private View headerView = null;
	private View footerView = null;
	private View emptyView = null;
	private boolean showCheckBoxes = false;
	/**
	 * Selected items, compared by path; only isChecked reads them.
	 */
	private List<ImportItem> items;

	public ImportFileAdapter(FolderItem folder, Context context,
			List<ImportItem> items) {
		super(folder, context);
		this.items = items;
	}

	@Override
	public int getCount() {
		// The count comes from the inherited folder, so it matches getItem and getView, which
		// index the same list.
		return super.getCount();
	}

	@Override
	public Object getItem(int position) {
		return folder.getItems().get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImportItem item = folder.getItems().get(position);
		// Type checks run in order: a FolderItem wins, then an archive extension, and everything
		// else falls through to the icon layout.
		if (item instanceof FolderItem) {
			FolderItemHolder holder;
			// A recycled view is reused only when its holder kind matches, since otherwise the
			// cast to FolderItemHolder would fail. Example: a view last used for a Mime row,
			// passed in for a folder position, is discarded and a folder row is inflated.
			if (convertView == null
					|| ((ItemHolder) convertView.getTag()).kind != ItemKind.Dossier) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.sous_dossier_item,
						null);
				holder = new FolderItemHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.textViewNomSousDossier);
				holder.countView = (TextView) convertView
						.findViewById(R.id.textViewNbrFichierItem);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBoxSousDossierItem);
				convertView.setTag(holder);
				// kind is set on the holder object already stored as the tag, so later getView
				// calls see it.
				holder.kind = ItemKind.Dossier;
			} else {
				holder = (FolderItemHolder) convertView.getTag();
			}

			holder.nameView.setText(item.getName());
			holder.countView
					.setText(String.valueOf(((FolderItem) item).getFileCount()));
			holder.checkBox.setTag(Integer.valueOf(position));
			if (isChecked((ImportItem) this.getItem(position)))
				holder.checkBox.setChecked(true);
			else
				holder.checkBox.setChecked(false);
			if (showCheckBoxes)
				holder.checkBox.setVisibility(View.VISIBLE);
			else
				holder.checkBox.setVisibility(View.GONE);
		} else if ((ExtensionUtils.getFileType(item.getName()) == FileType.rar)
				|| (ExtensionUtils.getFileType(item.getName()) == FileType.zip)
				|| (ExtensionUtils.getFileType(item.getName()) == FileType.sevenZip)) {
			RarItemHolder holder;
			if ((convertView != null)
					&& (((ItemHolder) convertView.getTag()).kind == ItemKind.Rar)) {
				holder = (RarItemHolder) convertView.getTag();
			} else {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater
						.inflate(R.layout.fichier_import_item, null);
				holder = new RarItemHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.textViewNomFichierImport);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBoxImportFichier);
				holder.sizeView = (TextView) convertView
						.findViewById(R.id.textViewFileSize);

				convertView.setTag(holder);
				holder.kind = ItemKind.Rar;
			}

			// Every non-folder item is cast to ImportFileItem to read its size.
			holder.sizeView.setText(FileSizeFormatter.format(
					((ImportFileItem) item).getSize(), context));
			holder.checkBox.setTag(Integer.valueOf(position));
			if (isChecked((ImportItem) this.getItem(position)))
				holder.checkBox.setChecked(true);
			else
				holder.checkBox.setChecked(false);
			holder.nameView.setText(item.getName());
		} else {
			MimeItemHolder holder;
			if ((convertView != null)
					&& (((ItemHolder) convertView.getTag()).kind == ItemKind.Mime)) {
				holder = (MimeItemHolder) convertView.getTag();
			} else {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(
						R.layout.fichier_import_item_mime, null);
				holder = new MimeItemHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.textViewNomFichierImportMime);
				holder.sizeView = (TextView) convertView
						.findViewById(R.id.textViewFileSizeMime);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.imageViewMime);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBoxMimeItem);

				convertView.setTag(holder);
				holder.kind = ItemKind.Mime;
			}
			// The icon is set on every bind because a reused Mime row may have shown a file of
			// another type.
			setMimeIcon(holder.iconView, item.getName());

			holder.sizeView.setText(FileSizeFormatter.format(
					((ImportFileItem) item).getSize(), context));
			holder.nameView.setText(item.getName());
			holder.checkBox.setTag(Integer.valueOf(position));
			if (isChecked((ImportItem) this.getItem(position)))
				holder.checkBox.setChecked(true);
			else
				holder.checkBox.setChecked(false);
			if (showCheckBoxes)
				holder.checkBox.setVisibility(View.VISIBLE);
			else
				holder.checkBox.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Same path-equality rule as in the archive adapter: a null item, a null path or no match in
	 * items yields false.
	 */
	private boolean isChecked(ImportItem importItem) {
		if ((importItem != null) && (importItem.getPath() != null)) {
			for (ImportItem e : items) {
				if ((e != null) && (e.getPath() != null)
						&& importItem.getPath().equals(e.getPath())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Maps the FileType from ExtensionUtils to a drawable; any type without a case, such as rar or
	 * sevenZip, gets mime_misc.
	 */
	private void setMimeIcon(ImageView image, String path) {
		switch (ExtensionUtils.getFileType(path)) {
		case pdf:
			image.setImageResource(R.drawable.mime_pdf);
			break;
		case image:
			image.setImageResource(R.drawable.mime_png);
			break;
		case video:
			image.setImageResource(R.drawable.mime_avi);
			break;
		case doc:
			image.setImageResource(R.drawable.mime_doc);
			break;
		case excel:
			image.setImageResource(R.drawable.mime_xls);
			break;
		case ppt:
			image.setImageResource(R.drawable.mime_ppt);
			break;
		case zip:
			image.setImageResource(R.drawable.mime_zip);
			break;
		case music:
			image.setImageResource(R.drawable.mime_mp3);
			break;
		case html:
			image.setImageResource(R.drawable.mime_html);
			break;
		case txt:
			image.setImageResource(R.drawable.mime_txt);
			break;
		case apk:
			image.setImageResource(R.drawable.mime_apk);
			break;
		default:
			image.setImageResource(R.drawable.mime_misc);
			break;
		}
	}

	/**
	 * Takes effect for rows bound afterwards; the adapter does not refresh the list by itself.
	 */
	public void setShowCheckBoxes(boolean b) {
		showCheckBoxes = b;
	}

	static class FolderItemHolder extends ItemHolder {
		CheckBox checkBox;
		TextView countView;
		TextView nameView;
	}

	static class MimeItemHolder extends ItemHolder {
		CheckBox checkBox;
		ImageView iconView;
		TextView nameView;
		TextView sizeView;
	}

	static class RarItemHolder extends ItemHolder {
		CheckBox checkBox;
		TextView nameView;
		TextView sizeView;
	}

	/**
	 * Common base so getView can read kind from any row's tag before casting to the specific
	 * holder.
	 */
	static class ItemHolder {
		ItemKind kind;
	}

	enum ItemKind {
		Rar, Mime, Dossier
	}
}
