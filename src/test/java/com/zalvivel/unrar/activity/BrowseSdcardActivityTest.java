/*
 * Drives BrowseSdcardActivity under Robolectric against its external storage folder. Each test
 * writes files or copies the sample archives there, starts the activity and acts through its
 * views. It then checks the rows, the zips written, the extracted files and the toasts. setUp runs
 * task work inline as soon as a task executes, and idle() delivers the main-thread callbacks;
 * stopTask switches to a queueing executor so Stop can be pressed first. Rows are built on demand
 * from the adapter.
 */
package com.zalvivel.unrar.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvivel.unrar.dialog.CompressDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.apache.commons.io.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import solnenor.unzipfileextracter.R;

@RunWith(RobolectricTestRunner.class)
public class BrowseSdcardActivityTest {
    /**
     * The three samples hold the same entries in zip, rar and 7z form, so one set of expectations
     * covers each reader.
     */
    private static final String[] ARCHIVES = {"sample.zip", "sample.rar", "sample.7z"};
    private File root;
    private BrowseSdcardActivity browser;
    private ListView list;

    @Before
    public void setUp() {
        // Each AsyncTask's background work runs on the calling thread when it is executed, and its
        // main-thread callbacks wait for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        root = Environment.getExternalStorageDirectory();
    }

    private static File write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] random(int size) {
        byte[] data = new byte[size];
        // Seeding with the size makes the data the same on every run, and random bytes barely
        // compress, so the part and stop tests get real sizes.
        new Random(size).nextBytes(data);
        return data;
    }

    private void copyArchive(String name) throws IOException {
        // Samples are test resources under /archives; if one is missing, in is null and the read
        // fails.
        try (InputStream in = getClass().getResourceAsStream("/archives/" + name)) {
            write(new File(root, name), in.readAllBytes());
        }
    }

    private void startBrowser() {
        // setup runs the activity through onCreate, so it lists whatever was written to root
        // before this call; tests start it again to see new files.
        browser = Robolectric.buildActivity(BrowseSdcardActivity.class).setup().get();
        list = browser.findViewById(R.id.listViewFiles);
    }

    private View row(int position) {
        // Each call builds a new row with no recycled view, so its state comes from the adapter's
        // data, not from a view clicked earlier.
        return list.getAdapter().getView(position, null, list);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int position(String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(rowName(i))) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private String rowName(int position) {
        View row = row(position);
        // Folder, archive, other-file and archive-entry rows each use their own name view; the
        // first one present gives the name.
        for (int id : new int[]{R.id.textViewNomSousDossier, R.id.textViewNomFichierImport,
                R.id.textViewNomFichierImportMime, R.id.textViewFileArchiveName}) {
            if (row.findViewById(id) != null) {
                return text(row, id);
            }
        }
        return null;
    }

    private void tap(String name) {
        int position = position(name);
        // onItemClick reads only the position, so a null view is enough.
        list.performItemClick(null, position, position);
    }

    private void check(String... names) {
        for (String name : names) {
            int position = position(name);
            // Each checkbox carries its row position as its tag, which the activity's handlers
            // read back.
            View box = row(position).findViewWithTag(position);
            box.performClick();
        }
    }

    private void click(int id) {
        browser.findViewById(id).performClick();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void select(String... names) {
        // buttonSelect toggles, so a second select() in the same browser hides the boxes again.
        click(R.id.buttonSelect);
        check(names);
    }

    private CompressDialog compressDialog(String name) {
        click(R.id.buttonCompress);
        // Names are typed without .zip, and the tests then read name.zip.
        CompressDialog dialog = (CompressDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextArchiveNom)).setText(name);
        return dialog;
    }

    private void compress(CompressDialog dialog) {
        dialog.findViewById(R.id.butCompress).performClick();
        idle();
    }

    /** Starts a task with a click, presses Stop before its work runs, then lets it run. */
    private void stopTask(View start) {
        List<Runnable> queued = new ArrayList<>();
        // Work is queued instead of run, so doInBackground starts only after Stop has set
        // cancelled.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        start.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        progress.findViewById(R.id.butStopOk).performClick();
        // Stop changes the dialog title at once, before any work runs.
        assertEquals("Stopping…", shadowOf(progress).getTitle().toString());
        queued.forEach(Runnable::run);
        idle();
        // The button reading Back shows that the task's end has reached the dialog.
        assertEquals("Back", ((Button) progress.findViewById(R.id.butStopOk)).getText().toString());
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Each entry as "name method content", sorted. */
    private List<String> zipEntries(String zip) throws IOException {
        List<String> entries = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(new File(root, zip))) {
            for (ZipEntry entry : Collections.list(zipFile.entries())) {
                // getMethod gives 0 for stored and 8 for deflated; sorting makes the list
                // independent of the order inside the zip.
                entries.add(entry.getName() + " " + entry.getMethod() + " "
                        + new String(zipFile.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        Collections.sort(entries);
        return entries;
    }

    @Test
    public void listsFolderRowsAndBrowsesSubfolders() throws Exception {
        write(new File(root, "docs/a.txt"), text("a"));
        write(new File(root, "docs/b.pdf"), text("b"));
        copyArchive("sample.zip");
        write(new File(root, "notes.txt"), text("hello"));
        startBrowser();

        assertEquals(root.getPath(), ((TextView) browser.findViewById(R.id.textViewPath)).getText().toString());
        // Three rows, docs, notes.txt and sample.zip, with the subfolder first as FolderItem lists
        // folders before files.
        assertEquals(3, list.getAdapter().getCount());
        View folder = row(0);
        assertEquals("docs", text(folder, R.id.textViewNomSousDossier));
        // The count is of the two files inside docs.
        assertEquals("2", text(folder, R.id.textViewNbrFichierItem));
        assertEquals(View.GONE, folder.findViewById(R.id.checkBoxSousDossierItem).getVisibility());
        View other = row(1);
        assertEquals("notes.txt", text(other, R.id.textViewNomFichierImportMime));
        // 5 B is the length of "hello", formatted by the platform.
        assertEquals("5 B", text(other, R.id.textViewFileSizeMime));
        ImageView icon = other.findViewById(R.id.imageViewMime);
        assertEquals(R.drawable.mime_txt, shadowOf(icon.getDrawable()).getCreatedFromResId());
        View archive = row(2);
        assertEquals("sample.zip", text(archive, R.id.textViewNomFichierImport));
        assertEquals("416 B", text(archive, R.id.textViewFileSize));

        tap("docs");
        assertEquals(new File(root, "docs").getPath(), ((TextView) browser.findViewById(R.id.textViewPath)).getText().toString());
        assertEquals(R.drawable.mime_pdf, shadowOf(((ImageView) row(1).findViewById(R.id.imageViewMime)).getDrawable()).getCreatedFromResId());
        // The first back returns from docs to root, and the second, at root, finishes the
        // activity.
        browser.onBackPressed();
        assertEquals(3, list.getAdapter().getCount());
        assertFalse(browser.isFinishing());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void checkedRowsJoinAndLeaveSelection() throws Exception {
        write(new File(root, "notes.txt"), text("hello"));
        startBrowser();
        click(R.id.buttonSelect);
        // With no folders, row 0 is notes.txt, an other-file row whose checkbox is
        // checkBoxMimeItem.
        CheckBox box = row(0).findViewById(R.id.checkBoxMimeItem);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        // The check is read from a newly built row, so it must have been kept outside the clicked
        // view.
        assertTrue(((CheckBox) row(0).findViewById(R.id.checkBoxMimeItem)).isChecked());
        row(0).findViewById(R.id.checkBoxMimeItem).performClick();
        assertFalse(((CheckBox) row(0).findViewById(R.id.checkBoxMimeItem)).isChecked());
    }

    @Test
    public void compressesSelectionRelativeToCommonParent() throws Exception {
        write(new File(root, "a.txt"), text("alpha"));
        write(new File(root, "b.txt"), text("bravo"));
        write(new File(root, "dir/c.txt"), text("charlie"));
        startBrowser();
        // All three are selected at root, and entries are named relative to root, so the file in
        // dir becomes dir/c.txt.
        select("dir", "a.txt", "b.txt");
        compress(compressDialog("out"));

        assertEquals(Arrays.asList("a.txt 8 alpha", "b.txt 8 bravo", "dir/c.txt 8 charlie"), zipEntries("out.zip"));
        assertEquals("Back", ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.butStopOk)).getText().toString());
        // position throws if out.zip is not listed, which checks that the task's end refreshed the
        // folder.
        position("out.zip");

        write(new File(root, "x/p.txt"), text("papa"));
        write(new File(root, "y/q.txt"), text("quebec"));
        // A new activity is started so that x and y are listed; its selection starts empty.
        startBrowser();
        select("x", "y");
        // Two sibling folders with no loose files still keep their folder names in the entries.
        compress(compressDialog("siblings"));
        assertEquals(Arrays.asList("x/p.txt 8 papa", "y/q.txt 8 quebec"), zipEntries("siblings.zip"));
    }

    @Test
    public void storeLevelStoresAndOthersDeflate() throws Exception {
        write(new File(root, "a.txt"), text("alpha"));
        startBrowser();
        select("a.txt");
        CompressDialog dialog = compressDialog("stored");
        ((Spinner) dialog.findViewById(R.id.spinnerRapiditeCompress)).setSelection(5);
        compress(dialog);
        dialog = compressDialog("best");
        ((Spinner) dialog.findViewById(R.id.spinnerRapiditeCompress)).setSelection(4);
        compress(dialog);

        assertEquals(Arrays.asList("a.txt 0 alpha"), zipEntries("stored.zip"));
        assertEquals(Arrays.asList("a.txt 8 alpha"), zipEntries("best.zip"));
    }

    @Test
    public void passwordWithAes256OpensOnlyWithIt() throws Exception {
        write(new File(root, "a.txt"), text("alpha"));
        startBrowser();
        select("a.txt");
        CompressDialog dialog = compressDialog("secret");
        dialog.findViewById(R.id.toggleButtonEcrypt).performClick();
        ((Spinner) dialog.findViewById(R.id.spinnerTypeCrypt)).setSelection(2);
        ((EditText) dialog.findViewById(R.id.editTextPassword)).setText("pass");
        compress(dialog);

        net.lingala.zip4j.core.ZipFile zip = new net.lingala.zip4j.core.ZipFile(new File(root, "secret.zip"));
        FileHeader header = (FileHeader) zip.getFileHeaders().get(0);
        // In zip4j's AES record, strength 3 means 256-bit.
        assertEquals(3, header.getAesExtraDataRecord().getAesStrength());
        File out = new File(root, "out");
        // Extracting without the password must throw ZipException.
        try {
            zip.extractFile(header, out.getPath());
            fail("extracted without the password");
        } catch (ZipException expected) {
        }
        zip.setPassword("pass");
        zip.extractFile(header, out.getPath());
        assertEquals("alpha", read(new File(out, "a.txt")));
    }

    @Test
    public void multipartSplitsByPartSize() throws Exception {
        write(new File(root, "big.bin"), random(200000));
        startBrowser();
        select("big.bin");
        CompressDialog dialog = compressDialog("parts");
        dialog.findViewById(R.id.toggleButtonMultipart).performClick();
        ((EditText) dialog.findViewById(R.id.editTextTailleFichier)).setText("70000");
        // 200000 bytes in parts of 70000 need 3 parts, since 200000 / 70000 rounds up to 3.
        assertEquals("3", ((EditText) dialog.findViewById(R.id.editTextNbrFichier)).getText().toString());
        compress(dialog);

        // The first two parts are exactly the part size, and the rest goes into parts.zip.
        assertEquals(70000, new File(root, "parts.z01").length());
        assertEquals(70000, new File(root, "parts.z02").length());
        assertTrue(new net.lingala.zip4j.core.ZipFile(new File(root, "parts.zip")).isSplitArchive());
    }

    @Test
    public void invalidInputShowsToasts() throws Exception {
        // Written before the start, so big.bin is listed but nothing is selected for the first
        // dialog.
        write(new File(root, "big.bin"), random(100000));
        startBrowser();
        CompressDialog dialog = compressDialog("nothing");
        dialog.findViewById(R.id.butCompress).performClick();
        assertEquals("No files to compress", ShadowToast.getTextOfLatestToast());

        select("big.bin");
        dialog = compressDialog("");
        dialog.findViewById(R.id.butCompress).performClick();
        assertEquals("Enter a name for the archive", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.editTextArchiveNom)).setText("x");
        dialog.findViewById(R.id.toggleButtonEcrypt).performClick();
        dialog.findViewById(R.id.butCompress).performClick();
        assertEquals("Enter a password", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.toggleButtonEcrypt).performClick();
        dialog.findViewById(R.id.toggleButtonMultipart).performClick();
        EditText partSize = dialog.findViewById(R.id.editTextTailleFichier);
        partSize.setText("1000");
        // A part size under 65536 is refused as soon as it is typed and replaced by 65536.
        assertEquals("A part must be at least 65536 bytes", ShadowToast.getTextOfLatestToast());
        assertEquals("65536", partSize.getText().toString());
        // Nothing was written, and the dialog stayed open through every refusal.
        assertFalse(new File(root, "x.zip").exists());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void stopCancelsRunningCompression() throws Exception {
        // 4000000 random bytes keep the monitor busy when the loop first sees cancelled.
        write(new File(root, "big.bin"), random(4000000));
        startBrowser();
        select("big.bin");
        CompressDialog dialog = compressDialog("stopped");
        stopTask(dialog.findViewById(R.id.butCompress));
        // The cancelled zip is left on disk but is not a valid zip file.
        assertFalse(new net.lingala.zip4j.core.ZipFile(new File(root, "stopped.zip")).isValidZipFile());
    }

    @Test
    public void opensZipRarAnd7zWithTheirEntries() throws Exception {
        for (String name : ARCHIVES) {
            copyArchive(name);
        }
        startBrowser();
        for (String name : ARCHIVES) {
            // Each archive opens from the root list, and back returns to root for the next one.
            tap(name);
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                TextView size = row(i).findViewById(R.id.textViewFileArchiveSize);
                rows.add(text(row(i), R.id.textViewFileArchiveName)
                        + (size.getVisibility() == View.VISIBLE ? " " + size.getText() : ""));
            }
            Collections.sort(rows);
            // Entry rows show names without paths: a.txt is docs/a.txt in each sample.
            assertEquals(name, Arrays.asList("a.txt 6 B", "b.txt 12 B", "docs"), rows);
            browser.onBackPressed();
        }
    }

    @Test
    public void extractsCheckedEntriesBesideTheArchive() throws Exception {
        for (String name : ARCHIVES) {
            copyArchive(name);
        }
        startBrowser();
        File dest = new File(root, "sample");
        for (String name : ARCHIVES) {
            tap(name);
            check("a.txt");
            // Only docs/a.txt is chosen, so the docs folder comes from mkdirs on its parent, not
            // from its own entry.
            click(R.id.buttonExtract);
            idle();
            // All three samples extract to the same sample folder, hence the delete after each.
            assertArrayEquals(name, new String[]{"docs"}, dest.list());
            assertArrayEquals(name, new String[]{"a.txt"}, new File(dest, "docs").list());
            assertEquals(name, "alpha\n", read(new File(dest, "docs/a.txt")));
            // The listing was refreshed after the task, so the new folder shows up.
            position("sample");
            FileUtils.deleteDirectory(dest);
        }
    }

    @Test
    public void selectAllTogglesEveryEntry() throws Exception {
        copyArchive("sample.7z");
        startBrowser();
        tap("sample.7z");
        // Two clicks select all and then clear all, so the extraction that follows writes nothing
        // and no folder is made.
        click(R.id.buttonSelectAll);
        click(R.id.buttonSelectAll);
        click(R.id.buttonExtract);
        idle();
        assertFalse(new File(root, "sample").exists());

        tap("sample.7z");
        click(R.id.buttonSelectAll);
        // After one click every row is checked, including the folder entry.
        assertTrue(((CheckBox) row(2).findViewById(R.id.checkBoxArchiveFile)).isChecked());
        click(R.id.buttonExtract);
        idle();
        assertEquals("alpha\n", read(new File(root, "sample/docs/a.txt")));
        assertEquals("bravo bravo\n", read(new File(root, "sample/b.txt")));
    }

    @Test
    public void stopCancelsRunningExtraction() throws Exception {
        copyArchive("sample.rar");
        startBrowser();
        tap("sample.rar");
        // Every entry is selected, but Stop is pressed before the work runs, so the visitor skips
        // them all and no folder appears.
        click(R.id.buttonSelectAll);
        stopTask(browser.findViewById(R.id.buttonExtract));
        assertFalse(new File(root, "sample").exists());
    }

    @Test
    public void unreadableArchiveShowsTheError() throws Exception {
        write(new File(root, "broken.zip"), text("not a zip"));
        startBrowser();
        tap("broken.zip");
        // The toast shows the exception's toString, which begins with its class name, and the path
        // stays at root.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("net.lingala.zip4j.exception.ZipException"));
        assertEquals(root.getPath(), ((TextView) browser.findViewById(R.id.textViewPath)).getText().toString());
    }
}
