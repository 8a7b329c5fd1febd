/*
 * Tests the Amazon and Google Play resource wizards, which unpack zip archives into an unpacked
 * data path and report to an IResourceWizardClient. Client records each progress file name, "OK",
 * "FAIL" or "FAIL message", and counts the finishes in ends. await idles the main looper until
 * that many finishes have arrived. Amazon unpacks a built-in asset; Google Play first waits for
 * its expansion file download, relayed by Game, then unpacks the built-in archive and the
 * expansion file in turn.
 */
package com.lanmenix.RSEngine;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Assets: rs.zip (a.txt "alpha", sub/b.txt "beta"), broken.zip (an entry failing its CRC). */
@RunWith(RobolectricTestRunner.class)
public class ResourceWizardTest {
	/** A game's download service; the stand-in downloads nothing. */
	public static class Dl extends Service {
		public IBinder onBind(Intent i) { return null; }
	}

	/** A game's Activity: download state 1 means done, anything else failed. */
	public static class Game extends Activity implements IDownloaderClient {
		GooglePlayResourceWizard w = new GooglePlayResourceWizard(Dl.class);
		/**
		 * Only state 1 counts as a finished download.
		 */
		public void onDownloadStateChanged(int s) { w.onFinishedDownload(s == 1); }
	}

	static class Client implements IResourceWizardClient {
		List<String> got = new ArrayList<>();
		int ends;
		/**
		 * Records only the file name; the "" entries in the expected lists are reports with an
		 * empty name made at the start of an archive.
		 */
		public void DisplayUnpackingProgress(String a, String e, float p) { got.add(e); }
		public void OnResourceWizardSuccess() { got.add("OK"); ends++; }
		public void OnResourceWizardFail() { got.add("FAIL"); ends++; }
		public void OnResourceWizardFail(String m) { got.add("FAIL " + m); ends++; }
	}

	Client c = new Client();

	List<String> await(int ends) throws Exception {
		// At most 1000 rounds of 10 ms, about 10 s; the list is returned even if the count was not
		// reached, so the assertion then shows what did arrive.
		for (int i = 0; i < 1000 && c.ends < ends; i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
		return c.got;
	}

	static String read(String dir, String f) throws IOException {
		return new String(Files.readAllBytes(new File(dir, f).toPath()));
	}

	static byte[] zip(String entry, String text) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			z.putNextEntry(new ZipEntry(entry));
			z.write(text.getBytes());
		}
		return b.toByteArray();
	}

	Game game(byte[] obb) throws IOException {
		Game g = Robolectric.buildActivity(Game.class).setup().get();
		g.w.init(g, c);
		// Registers the main expansion file, version 1, with obb's byte length.
		g.w.AddAPK(true, 1, obb.length);
		return g;
	}

	/** Writes the expansion file where a finished download leaves it. */
	static void deliver(Game g, byte[] obb) throws IOException {
		// Uses the downloader library's own naming for main expansion file version 1, so the
		// wizard finds it where a download would put it.
		File f = new File(Helpers.generateSaveFileName(g, Helpers.getExpansionAPKFileName(g, true, 1)));
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), obb);
	}

	AmazonResourceWizard amazon(String arch) {
		AmazonResourceWizard w = new AmazonResourceWizard();
		w.init(Robolectric.buildActivity(Activity.class).setup().get(), c);
		w.SetBuiltInResourceArchive(arch);
		w.PrepareResources();
		return w;
	}

	@Test
	public void amazonUnpacksBuiltInArchiveOnce() throws Exception {
		AmazonResourceWizard w = amazon("rs.zip");
		assertEquals(Arrays.asList("", "a.txt", "sub/b.txt", "OK"), await(1));
		String dir = AmazonResourceWizard.getUnpackedDataPath(RuntimeEnvironment.getApplication());
		assertEquals("alpha", read(dir, "a.txt"));
		assertEquals("beta", read(dir, "sub/b.txt"));
		// The archive is already unpacked, so this second call reports "OK" at once with no
		// progress entries.
		w.PrepareResources();
		assertEquals(Arrays.asList("", "a.txt", "sub/b.txt", "OK", "OK"), c.got);
	}

	@Test
	public void amazonReportsBrokenArchiveEachTime() throws Exception {
		AmazonResourceWizard w = amazon("broken.zip");
		// Index 2 follows the "" and one file name, so the failure comes while unpacking, with a
		// message.
		assertTrue(await(1).get(2).startsWith("FAIL "));
		w.PrepareResources();
		// The second run fails again at index 5, three entries later, so the earlier failure is
		// not reused.
		assertTrue(await(2).get(5).startsWith("FAIL "));
	}

	@Test
	public void googlePlayDownloadsThenUnpacksBoth() throws Exception {
		byte[] obb = zip("c.txt", "gamma");
		Game g = game(obb);
		g.w.SetBuiltInResourceArchive("rs.zip");
		g.w.PrepareResources();
		g.w.onResume();
		Intent s = shadowOf(g.getApplication()).getNextStartedService();
		assertEquals(Dl.class.getName(), s.getComponent().getClassName());
		g.w.getMessengerForDownloadSerice().send(Message.obtain(null, 0));
		// The state sent here is 0, not 1, so the wizard reports a plain failure.
		assertEquals(Arrays.asList("FAIL"), await(1));
		deliver(g, obb);
		// With the file in place, a state of 1 unpacks the built-in archive first and then the
		// expansion file, each starting with its "" entry.
		g.w.getMessengerForDownloadSerice().send(Message.obtain(null, 1));
		assertEquals(Arrays.asList("FAIL", "", "a.txt", "sub/b.txt", "", "c.txt", "OK"), await(2));
		String dir = GooglePlayResourceWizard.getUnpackedDataPath(g);
		// All three files land in the same unpacked directory.
		assertEquals("alphabetagamma", read(dir, "a.txt") + read(dir, "sub/b.txt") + read(dir, "c.txt"));
	}

	@Test
	public void googlePlayRefusesEntryOutsideTarget() throws Exception {
		// The entry name climbs out of the target directory.
		byte[] obb = zip("../x", "evil");
		Game g = game(obb);
		deliver(g, obb);
		g.w.PrepareResources();
		// The failure follows only the "" entry, so nothing from the archive is reported as
		// unpacked.
		assertTrue(await(1).get(1).startsWith("FAIL "));
		assertFalse(new File(GooglePlayResourceWizard.getUnpackedDataPath(g), "../x").exists());
	}
}
