/*
 * Tests drive the CreateGZImage window and the GIFOutputStream command line, then read the written
 * images back and check that the bytes held in their comment blocks give the input again, either
 * as is, as the one zip entry, or gunzipped. The doit helper runs the window's doit on the test
 * thread while a second thread waits for the modal file dialog and fills it in or leaves it empty.
 * Output images are written under the working directory with the gzimgtest prefix. After each
 * test, cleanUp removes them and disposes the window.
 */
import static org.junit.Assert.*;

import java.awt.FileDialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CreateGZImageTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * JUnit builds a new instance for each test, so each test starts with a fresh window and its
	 * default settings.
	 */
	CreateGZImage win = new CreateGZImage();

	@After public void cleanUp() {
		win.dispose();
		for (File f : new File(".").listFiles()) {
			// Only the outputs in the working directory are removed here; the input in the
			// temporary folder is removed by the rule.
			if (f.getName().startsWith("gzimgtest")) f.delete();
		}
	}

	File input(int len) throws IOException {
		byte[] data = new byte[len];
		// Seeding with the length makes the data the same on every run for a given size.
		new Random(len).nextBytes(data);
		File f = tmp.newFile("gzimgtest.rom");
		Files.write(f.toPath(), data);
		return f;
	}

	/** Runs doit() and answers its file dialog with f, or cancels it when f is null. */
	void doit(final File f) throws Exception {
		// Kept so the answering thread can read the stack of the thread blocked in doit.
		final Thread caller = Thread.currentThread();
		Thread answer = new Thread() {
			public void run() {
				while (true) {
					for (Window w : Window.getWindows()) {
						// hide it only once show() waits in its modal loop, else the hide is lost
						if (w instanceof FileDialog && w.isShowing()
								&& Arrays.toString(caller.getStackTrace()).contains("WaitDispatchSupport.enter")) {
							FileDialog fd = (FileDialog) w;
							if (f != null) {
								// The directory is given with a trailing separator so that it
								// joins directly with the file name.
								fd.setDirectory(f.getParent() + File.separator);
								fd.setFile(f.getName());
							}
							fd.setVisible(false);
							return;
						}
					}
					// Polls every 50 ms with no time limit, so a dialog that never opens leaves
					// the test waiting in join.
					try { Thread.sleep(50); } catch (InterruptedException e) { return; }
				}
			}
		};
		answer.start();
		win.doit();
		// Joining makes sure the dialog has been answered before the test checks any file.
		answer.join();
	}

	/** The payload carried by a GIF's comment sub-blocks or a JPEG's comment segments. */
	static byte[] payload(String... names) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String name : names) {
			File f = new File(name);
			BufferedImage img = ImageIO.read(f);
			assertEquals(1, img.getWidth());
			assertEquals(1, img.getHeight());
			byte[] d = Files.readAllBytes(f.toPath());
			if (name.endsWith(".gif")) {
				// From offset 36 on, each sub-block is a length byte followed by that many bytes,
				// and a zero length ends the chain.
				int p = 36;
				for (; d[p] != 0; p += 1 + (d[p] & 0xFF)) out.write(d, p + 1, d[p] & 0xFF);
				// The zero terminator must be the second-to-last byte, with only one byte after
				// it.
				assertEquals(d.length - 2, p);
			} else {
				// Skips the two start bytes, then steps over segments by their big-endian length
				// until the scan marker. Only comment segments are kept, without their two length
				// bytes, so a length of 65535 gives 65533 payload bytes.
				int p = 2;
				for (int n; d[p + 1] != (byte) 0xDA; p += 2 + n) {
					n = (d[p + 2] & 0xFF) << 8 | (d[p + 3] & 0xFF);
					if (d[p + 1] == (byte) 0xFE) out.write(d, p + 4, n - 2);
				}
			}
		}
		return out.toByteArray();
	}

	static byte[] bytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) out.write(b);
		return out.toByteArray();
	}

	@Test public void gifCommandLineWrapsTheFile() throws Exception {
		// 865 bytes make three full 255-byte sub-blocks and one of 100.
		File in = input(255 * 3 + 100);
		GIFOutputStream.main(new String[] {in.getPath(), "gzimgtest.gif"});
		assertArrayEquals(Files.readAllBytes(in.toPath()), payload("gzimgtest.gif"));
	}

	@Test public void zipIsTheDefaultAndHoldsRomGb() throws Exception {
		File in = input(5000);
		win.gif = true;
		win.splitCheckbox.setState(false);
		doit(in);
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(payload("gzimgtest.gif")));
		ZipEntry e = zip.getNextEntry();
		assertEquals("rom.gb", e.getName());
		assertArrayEquals(Files.readAllBytes(in.toPath()), bytes(zip));
		assertNull(zip.getNextEntry());
		// The intermediate zip must not be left in the working directory.
		assertFalse(new File("temp.zip").exists());
	}

	@Test public void zipTakesAnEmptyFileAndReportsAMissingOne() throws Exception {
		win.gif = true;
		win.splitCheckbox.setState(false);
		doit(input(0));
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(payload("gzimgtest.gif")));
		assertEquals("rom.gb", zip.getNextEntry().getName());
		assertEquals(0, bytes(zip).length);
		// A missing input makes zip return null.
		assertNull(new SimpleZip().zip(new String[] {"gzimgtest.zip", tmp.getRoot() + "/none.rom"}));
	}

	@Test public void gzipPayloadGunzipsToTheInput() throws Exception {
		File in = input(5000);
		win.gif = true;
		win.splitCheckbox.setState(false);
		win.gzipCheckbox.setState(true);
		doit(in);
		assertArrayEquals(Files.readAllBytes(in.toPath()),
				bytes(new GZIPInputStream(new ByteArrayInputStream(payload("gzimgtest.gif")))));
	}

	@Test public void jpegWholeCarriesTheInput() throws Exception {
		// 204800 bytes take three full 65533-byte comment segments plus one of 8201.
		File in = input(200 * 1024);
		win.splitCheckbox.setState(false);
		win.noCompressionCheckbox.setState(true);
		doit(in);
		assertArrayEquals(Files.readAllBytes(in.toPath()), payload("gzimgtest.jpg"));
	}

	@Test public void splitGifPartsFitTheChosenSize() throws Exception {
		// Under the default 100KB part size, this input must spread over exactly three parts.
		File in = input(250 * 1024);
		win.gif = true;
		win.noCompressionCheckbox.setState(true);
		doit(in);
		for (int i = 1; i <= 3; i++) assertTrue(new File("gzimgtest_" + i + ".gif").length() <= 102400);
		assertFalse(new File("gzimgtest_4.gif").exists());
		assertArrayEquals(Files.readAllBytes(in.toPath()),
				payload("gzimgtest_1.gif", "gzimgtest_2.gif", "gzimgtest_3.gif"));
	}

	@Test public void splitJpegAtExactMultipleLeavesNoEmptyPart() throws Exception {
		// Sized so the split ends exactly at the close of the second part, so no empty third part
		// may appear.
		File in = input(2 * (500 * 1024 - 631));
		win.size = 500 * 1024;
		win.noCompressionCheckbox.setState(true);
		doit(in);
		for (int i = 1; i <= 2; i++) assertTrue(new File("gzimgtest_" + i + ".jpg").length() <= 500 * 1024);
		assertFalse(new File("gzimgtest_3.jpg").exists());
		assertArrayEquals(Files.readAllBytes(in.toPath()), payload("gzimgtest_1.jpg", "gzimgtest_2.jpg"));
	}

	@Test public void cancelledDialogWritesNothing() throws Exception {
		String[] before = new File(".").list();
		win.gif = true;
		doit(null);
		String[] after = new File(".").list();
		Arrays.sort(before);
		Arrays.sort(after);
		assertArrayEquals(before, after);
	}

	void pressKB(int times) {
		for (int i = 0; i < times; i++) {
			win.actionPerformed(new ActionEvent(win.sizeButton, ActionEvent.ACTION_PERFORMED, win.sizeButton.getActionCommand()));
		}
	}

	@Test public void kbButtonStepsTo500AndWrapsTo100() {
		pressKB(8);
		assertEquals("500KB", win.sizeButton.getLabel());
		assertEquals(500 * 1024, win.size);
		pressKB(1);
		assertEquals("100KB", win.sizeButton.getLabel());
		assertEquals(100 * 1024, win.size);
	}
}
