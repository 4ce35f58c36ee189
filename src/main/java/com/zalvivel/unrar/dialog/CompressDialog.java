/*
 * Collects zip settings from the user (archive name, compression level, optional password and
 * encryption type, optional split part size and count), turns them into a ZipJob with zip4j
 * ZipParameters, and starts a ZipTask with it. Before the dialog is shown, the caller must call
 * setSelectedItems, calculateTotalSize and setDestPath, because onCreate displays totalSize and
 * the compress button reads selectedItems and destPath. Two text watchers keep the part-count and
 * part-size fields in step: editing one recomputes the other from totalSize. The countUpdating and
 * sizeUpdating flags stop each programmatic write from echoing back. Pressing compress validates
 * the inputs, sets finished, dismisses the dialog and runs the task.
 */
package com.zalvivel.unrar.dialog;

import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.InternalZipConstants;
import net.lingala.zip4j.util.Zip4jConstants;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zalvivel.unrar.activity.BrowseSdcardActivity;
import com.zalvivel.unrar.model.ZipJob;
import com.zalvivel.unrar.model.files.FolderItem;
import com.zalvivel.unrar.model.files.ImportFileItem;
import com.zalvivel.unrar.model.files.ImportItem;
import com.zalvivel.unrar.util.ExtensionUtils;
import com.zalvivel.unrar.util.FileSizeFormatter;
import com.zalvivel.unrar.util.ThemeUtils;
import com.zalvivel.unrar.nativeinterface.ZipTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;

import solnenor.unzipfileextracter.R;

/**
 * Dialogue pour demander à l'utilisateur les parametres de la compression
 * 
 */
public class CompressDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Folder the archive is written to, passed unchanged into the ZipJob.
	 */
	private String destPath;
	private EditText archiveNameField;
	private Spinner compressionSpinner;
	private Spinner encryptionSpinner;
	private ToggleButton encryptToggle;
	private ToggleButton multipartToggle;
	private EditText passwordField;
	private EditText partSizeField;
	private EditText fileCountField;
	private List<ImportItem> selectedItems;
	private BrowseSdcardActivity activity;
	/**
	 * Becomes true only once a job has been handed to ZipTask, so a caller can tell a started
	 * compression from a cancel.
	 */
	private boolean finished = false;
	private boolean passwordEnabled = false;
	private boolean multipartEnabled = false;
	/**
	 * Raised while code writes the count field, so the size watcher skips recomputing the count
	 * from that write.
	 */
	boolean countUpdating=false;
	private boolean busy = false;
	/**
	 * Raised while code writes the size field, so the count watcher skips recomputing the size
	 * from that write.
	 */
	boolean sizeUpdating=false;
	/**
	 * Sum in bytes of the selected files and folder contents, added up by calculateTotalSize;
	 * every part-size check and the multipart toggle compare against it.
	 */
	private long totalSize;

	public CompressDialog(BrowseSdcardActivity activity) {
		super(activity);
		this.activity = activity;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		this.setContentView(R.layout.compress_zip);
		this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.mime_zip);
		this.setTitle(getContext().getString(R.string.newzip));
		Button but = (Button) findViewById(R.id.butCompress);
		but.setOnClickListener(this);
		but = (Button) findViewById(R.id.butAnnuleCompressDiag);
		but.setOnClickListener(this);
		archiveNameField = (EditText) findViewById(R.id.editTextArchiveNom);
		// Reads totalSize, so calculateTotalSize must already have run.
		updateTotalSizeLabel();

		passwordField = (EditText) findViewById(R.id.editTextPassword);
		fileCountField = (EditText) findViewById(R.id.editTextNbrFichier);
		partSizeField = (EditText) findViewById(R.id.editTextTailleFichier);
		// Order matters: the fields must be found before the watchers attach, and both spinners
		// must exist before setEncryptionEnabled and setMultipartEnabled touch them.
		attachWatchers();
		initCompressionSpinner();
		initEncryptionSpinner();
		initToggleButtons();
		// Both options start off, so their fields start disabled and validateInput ignores them.
		setEncryptionEnabled(false);
		setMultipartEnabled(false);
		refreshSettings();
	}

	private void refreshSettings() {
		ThemeUtils.apply(getContext());
		
	}

	/**
	 * Enables the password field and encryption spinner together and records the state that
	 * validateInput and createZipParams read.
	 */
	private void setEncryptionEnabled(boolean b) {
		passwordField.setEnabled(b);
		encryptionSpinner.setEnabled(b);
		passwordEnabled = b;

	}

	/**
	 * Same for the split fields; multipartEnabled decides whether the part values are validated
	 * and put into the job.
	 */
	private void setMultipartEnabled(boolean b) {
		fileCountField.setEnabled(b);
		partSizeField.setEnabled(b);
		multipartEnabled = b;
	}

	private void initToggleButtons() {
		encryptToggle = (ToggleButton) findViewById(R.id.toggleButtonEcrypt);
		encryptToggle.setOnCheckedChangeListener(this);

		multipartToggle = (ToggleButton) findViewById(R.id.toggleButtonMultipart);
		multipartToggle.setOnCheckedChangeListener(this);

	}

	private void initEncryptionSpinner() {
		encryptionSpinner = (Spinner) findViewById(R.id.spinnerTypeCrypt);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.ListEncyptionType,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.encryptionSpinner.setAdapter(adapter);
	}

	private void initCompressionSpinner() {
		compressionSpinner = (Spinner) findViewById(R.id.spinnerRapiditeCompress);

		ArrayAdapter<CharSequence> adapter;

		adapter = ArrayAdapter.createFromResource(getContext(), R.array.listeRaditeCompress, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.compressionSpinner.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.butCompress) {

			startCompression();
		} else if (v.getId() == R.id.butAnnuleCompressDiag) {
			CompressDialog.this.dismiss();
		}

	}

	private void attachWatchers() {
		TextWatcher countWatcher = new PartCountWatcher();
		TextWatcher sizeWatcher = new PartSizeWatcher();
		fileCountField.addTextChangedListener(countWatcher);

		partSizeField.addTextChangedListener(sizeWatcher);
	}

	class PartSizeWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// validatePartSize runs first on every edit, even while countUpdating is set, so its
			// toasts and corrections still apply; only the count recompute is skipped.
			if (validatePartSize() && !countUpdating) {
				sizeUpdating=true;
				updatePartCount();
				sizeUpdating=false;
				
			}
		}
	};

	class PartCountWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Mirrors the size watcher: the count is always validated, and the size is recomputed
			// only when this edit did not come from a size update.
			if (validatePartCount() && !sizeUpdating) {
				countUpdating=true;
				updatePartSize();
				countUpdating=false;
				
			}
		}
	};

	/**
	 * Derives the part count from the typed part size, parsed as an int; empty or non-numeric text
	 * throws and is ignored. Only a size strictly between MIN_SPLIT_LENGTH and totalSize changes
	 * the count; otherwise the field keeps its value.
	 */
	private void updatePartCount() {

		try {
			int partSize = Integer.valueOf(partSizeField.getText().toString());
			if (partSize < totalSize && partSize > InternalZipConstants.MIN_SPLIT_LENGTH) {
				// Rounded up, as a last part holds the rest. For example, 1,000,000 bytes with
				// 300,000-byte parts gives 3.33, so 4.
				double value = (double) totalSize / partSize;
				long nbrFiles = (long) Math.ceil(value);
				// Runs with sizeUpdating raised by the size watcher, so the count watcher fired by
				// this write validates the count but leaves the size alone.
				fileCountField.setText(String.valueOf(nbrFiles));
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Derives the part size from the count by integer division, rounded down: 1,000,000 bytes in 3
	 * parts gives 333,333. A count of zero would throw on the division and be ignored, though the
	 * count watcher rejects it first. A count of totalSize or more leaves the size unchanged.
	 */
	private void updatePartSize() {
		try {
			int fileCount = Integer.valueOf(fileCountField.getText().toString());
			if (fileCount < totalSize) {
				long partSize = totalSize / fileCount;
				partSizeField.setText(String.valueOf(partSize));
				// Checks the computed size against the minimum and the total, resetting the field
				// with a toast when it is out of range.
				validatePartSize();
			}
		} catch (Exception e) {

		}
	}

	private void updateTotalSizeLabel() {
		TextView totalSizeView = (TextView) findViewById(R.id.textViewTotalSize);
		totalSizeView.setText(FileSizeFormatter.format(totalSize, getContext()));

	}

	/**
	 * Adds to totalSize rather than resetting it, so each call adds the selection again. Files add
	 * their recorded size, folders the length of every file under them, and other item types add
	 * nothing. Needs setSelectedItems first.
	 */
	public void calculateTotalSize() {
		for (ImportItem item : selectedItems) {
			if (item instanceof ImportFileItem) {
				totalSize += ((ImportFileItem) item).getSize();
			} else if (item instanceof FolderItem) {
				File root = new File(item.getPath());
				totalSize += directorySize(root);
			}

		}
	}

	/**
	 * Returns 0 for a path that is not a directory; a folder whose listing gives null adds 0.
	 */
	private long directorySize(File root) {
		long size = 0;
		if (root.isDirectory()) {
			File[] files = root.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory()) {
						// Recurse
						size += directorySize(file);
					} else {
						size += file.length();
					}
				}
			}
		}
		return size;
	}

	/**
	 * True only for a whole number of at least 1; otherwise a toast says why and false is
	 * returned.
	 */
	private boolean validatePartCount() {
		boolean validCount = false;
		try {
			int partCount = Integer.valueOf(fileCountField.getText().toString());
			if (partCount > 0) {
				validCount = true;
			} else {
				Toast.makeText(getContext(), getContext().getString(R.string.partie_inf_1), 5).show();
			}
		} catch (Exception e) {
			Toast.makeText(getContext(), getContext().getString(R.string.nbr_partie_invalide), 5).show();
		}
		return validCount;
	}

	/**
	 * Accepts sizes from MIN_SPLIT_LENGTH up to and including totalSize. A smaller size is raised
	 * to the minimum; a larger one becomes totalSize with a count of 1. Both corrected cases still
	 * return false for the current edit. Text that is not a number only shows a toast.
	 */
	private boolean validatePartSize() {
		boolean validSize = false;
		try {
			long partSize = Long.valueOf(partSizeField.getText().toString());
			if (partSize < InternalZipConstants.MIN_SPLIT_LENGTH) {
				Toast.makeText(getContext(), getContext().getString(R.string.taille_part_trop_petite), 5).show();

				sizeUpdating=true;	
				partSizeField.setText(String.valueOf(InternalZipConstants.MIN_SPLIT_LENGTH));
				sizeUpdating=false;	
			} else if (partSize <= totalSize) {
				validSize = true;
			} else {
				Toast.makeText(getContext(), getContext().getString(R.string.taille_part_sup_fichier), 5).show();
				sizeUpdating=true;
				partSizeField.setText(String.valueOf(totalSize));
				sizeUpdating=false;
				
				countUpdating=true;
				fileCountField.setText(String.valueOf(1));
				countUpdating=false;
				
			}
		} catch (Exception e) {

			Toast.makeText(getContext(), getContext().getString(R.string.taille_partie_invalide), 5).show();
		}
		return validSize;
	}

	/**
	 * Checks in order and stops at the first failure with its own toast: a non-empty name, a
	 * non-empty password when encryption is on, then count and size when splitting is on. Name and
	 * password are checked only for emptiness.
	 */
	private boolean validateInput() {
		boolean validateData = false;
		if (archiveNameField.getText().toString().length() == 0) {
			Toast.makeText(getContext(), getContext().getString(R.string.nom_archive_vide), 5).show();
		} else {
			if (passwordEnabled && passwordField.getText().toString().length() == 0) {
				Toast.makeText(getContext(), getContext().getString(R.string.password_vide), 5).show();
			} else {
				if (multipartEnabled) {
					if (validatePartCount() && validatePartSize()) {
						validateData = true;
					}
				} else {
					validateData = true;
				}
			}
		}
		return validateData;

	}

	private void startCompression() {
		if (validateInput()) {
			ZipJob zipJob = new ZipJob();
			// Folders are expanded to their files first. An empty result (no items, or only
			// folders without files) shows a toast and keeps the dialog open.
			ArrayList<File> files = collectFiles();

			if (files != null && files.size() > 0) {
				zipJob.setFiles(files);
				zipJob.setArchiveName(getArchiveFileName());
				zipJob.setDestPath(this.destPath);
				if (multipartEnabled) {
					zipJob.setMultipart(multipartEnabled);
					// Read again from the field, which validateInput has just accepted.
					zipJob.setPartSize(Long.valueOf(partSizeField.getText().toString()));
				}
				ZipParameters params=createZipParams();
				// Entries are stored relative to this folder, so the deepest folder that holds
				// every selected file becomes the archive root.
				params.setDefaultFolderPath(commonParentPath(files));
				params.setIncludeRootFolder(false);
				zipJob.setZipParameters(params);
				// Set before dismiss, so isFinished already reads true when the dialog closes.
				finished = true;
				CompressDialog.this.dismiss();
				ZipTask task = new ZipTask(activity);
				task.execute(new ZipJob[] { zipJob });
			} else {
				Toast toast = Toast.makeText(getContext(), getContext().getString(R.string.invalid_compress_liste_file), 5);
				toast.show();
			}

		}
	}

	/**
	 * Level 0 from the spinner means storing without compression; any other level selects deflate
	 * at that level. With encryption on, the method comes from the encryption spinner, and AES
	 * also gets a key strength.
	 */
	private ZipParameters createZipParams() {
		ZipParameters params = new ZipParameters();

		int level = getCompressionLevel();

		if (level != 0) {
			
			// deflate
			params.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
			params.setCompressionLevel(level);

		} else {
			// store
			params.setCompressionMethod(Zip4jConstants.COMP_STORE);
		}

		if (passwordEnabled) {
			params.setEncryptFiles(true);

			params.setEncryptionMethod(getEncryptionMode());
			// AES
			if (getEncryptionMode() == Zip4jConstants.ENC_METHOD_AES) {
				params.setAesKeyStrength(getKeyStrength());
			}
			params.setPassword(passwordField.getText().toString());
		}
		return params;
	}

	/**
	 * Maps spinner positions to zip4j levels: 0 normal, 1 fastest, 2 fast, 3 maximum, 4 ultra, 5
	 * no compression (0). Any other position keeps the normal level.
	 */
	private int getCompressionLevel() {
		int level = Zip4jConstants.DEFLATE_LEVEL_NORMAL;
		switch (compressionSpinner.getSelectedItemPosition()) {
		case 0:
			level = Zip4jConstants.DEFLATE_LEVEL_NORMAL;
			break;
		case 1:
			level = Zip4jConstants.DEFLATE_LEVEL_FASTEST;
			break;
		case 2:
			level = Zip4jConstants.DEFLATE_LEVEL_FAST;
			break;
		case 3:
			level = Zip4jConstants.DEFLATE_LEVEL_MAXIMUM;
			break;
		case 4:
			level = Zip4jConstants.DEFLATE_LEVEL_ULTRA;
			break;
		case 5:
			level = 0;
			break;
		}

		return level;
	}

	/**
	 * Position 0 selects zip4j standard encryption; every other position selects AES.
	 */
	private int getEncryptionMode() {
		return encryptionSpinner.getSelectedItemPosition() == 0 ? Zip4jConstants.ENC_METHOD_STANDARD : Zip4jConstants.ENC_METHOD_AES;
	}

	/**
	 * Position 2 gives 256-bit AES; position 1 and any other position give 128-bit.
	 */
	private int getKeyStrength() {
		int strength = Zip4jConstants.AES_STRENGTH_128;
		switch (encryptionSpinner.getSelectedItemPosition()) {
		case 1:
			strength = Zip4jConstants.AES_STRENGTH_128;
			break;
		case 2:
			strength = Zip4jConstants.AES_STRENGTH_256;
			break;
		}

		return strength;
	}

	private String commonParentPath(ArrayList<File> files) {
		// Requires a non-empty list, which startCompression guarantees. The shallowest file's
		// parent is raised until it holds every file. For example, /a/b/x and /a/y gives /a, and
		// /a/b/x and /a/c/y gives /a.
		File parent = files.get(0);
		// Depth is measured by the number of '/' characters in the absolute path.
		int minDepth = countSlashes(parent.getAbsolutePath());
		for (File file : files) {
			int newDepth = countSlashes(file.getAbsolutePath());
			if (newDepth < minDepth) {
				minDepth = newDepth;
				parent = file;
			}
		}
		File root = parent.getParentFile();
		for (File file : files) {
			// The separator is appended so that /a/bc is not taken as lying inside /a/b; the climb
			// stops at a folder that has no parent.
			while (!file.getAbsolutePath().startsWith(root.getAbsolutePath() + File.separator) && root.getParentFile() != null) {
				root = root.getParentFile();
			}
		}
		return root.getAbsolutePath();
	}

	private int countSlashes(String input) {
		int count = 0;
		for (int i = 0; i < input.length(); i++) {
			if (input.charAt(i) == '/') {
				count++;
			}
		}
		return count;
	}

	/**
	 * Appends ".zip" unless the extension that ExtensionUtils finds in the typed name equals "zip"
	 * ignoring case; a name with an empty extension also gets ".zip".
	 */
	private String getArchiveFileName() {
		String userGivenName = archiveNameField.getText().toString();
		String extension = ExtensionUtils.getExtension(userGivenName);
		if (extension.length() == 0 || !extension.equalsIgnoreCase("zip")) {
			userGivenName += ".zip";
		}
		return userGivenName;
	}

	/**
	 * Each folder is replaced by every file in its whole tree (TrueFileFilter for both files and
	 * subfolders), so empty folders do not appear; plain files are added as they are.
	 */
	private ArrayList<File> collectFiles() {
		ArrayList<File> allFiles = new ArrayList<File>();
		for (ImportItem item : selectedItems) {
			File file = new File(item.getPath());
			if (file.isDirectory()) {
				allFiles.addAll(FileUtils.listFiles(file, TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE));
			} else {
				allFiles.add(file);
			}

		}
		return allFiles;
	}

	/**
	 * Must be set before calculateTotalSize and before compressing; the list reference itself is
	 * stored.
	 */
	public void setSelectedItems(List<ImportItem> selectedItems) {
		this.selectedItems = selectedItems;
	}

	public void setDestPath(String destPath) {
		this.destPath = destPath;
	}

	public boolean isFinished() {
		return finished;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		ThemeUtils.apply(getContext());
		if (button.getId() == R.id.toggleButtonEcrypt) {
			setEncryptionEnabled(isChecked);

		} else if (button.getId() == R.id.toggleButtonMultipart) {
			if(totalSize>InternalZipConstants.MIN_SPLIT_LENGTH){
			setMultipartEnabled(isChecked);
			countUpdating=true;
			// Setting the count to 1 fires the count watcher, which sets the part size to
			// totalSize / 1; countUpdating keeps the size watcher from recomputing the count from
			// that write.
			fileCountField.setText("1");
			countUpdating=false;
			
			}else{
				Toast.makeText(getContext(), "The size of a multi-part zip cannot be less than 65536 Bytes (65 kB).", 5).show();
			}
			
		}

	}
}
