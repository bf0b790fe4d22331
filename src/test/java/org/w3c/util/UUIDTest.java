/*
 * Checks that UUID objects print in the 8-4-4-4-12 hex form, carry their creation time in the
 * leading digits, stay stable and compare by identity. It also runs UUID.main in child JVMs whose
 * PATH, working directory and hosts file vary, then checks which node value ends the last printed
 * line.
 */
package org.w3c.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests the generation, printing and comparison of UUIDs, and the address probe of a started program.
 */
public class UUIDTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/* Decodes the creation time from the leading hex digits of a printed UUID. */
	private static long time(String uuid)
	{
		// The clock's hex width picks how many leading digits to read; with an 11-digit clock, the
		// first 11 hex digits after removing dashes are parsed.
		int digits = Long.toHexString(System.currentTimeMillis()).length();
		return Long.parseLong(uuid.replace("-", "").substring(0, digits), 16);
	}

	@Test
	public void generatesAndPrints()
	{
		long before = System.currentTimeMillis();
		UUID a = new UUID();
		long after = System.currentTimeMillis();
		String s = a.toString();
		// Only the last group may use uppercase hex.
		assertTrue(s, s.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9A-Fa-f]{12}"));
		assertTrue(before <= time(s) && time(s) <= after);

		UUID b = new UUID();
		assertEquals(s, a.toString());
		assertFalse(a.equals(b));
		// Consecutive UUIDs must encode times at least 10 ms apart.
		assertTrue(time(b.toString()) - time(s) >= 10);
	}

	@Test
	public void compares()
	{
		UUID a = new UUID();
		assertTrue(a.equals(a));
		assertFalse(a.equals(null));
		assertFalse(a.equals(a.toString()));
	}

	/* Starts UUID.main in a child JVM in dir with the given PATH and options; returns the lines it prints. */
	private static List<String> run(File dir, String path, String... options) throws Exception
	{
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
		command.addAll(List.of(options));
		command.add("org.w3c.util.UUID");
		// Merging stderr into stdout makes the returned lines include error output.
		ProcessBuilder builder = new ProcessBuilder(command).directory(dir).redirectErrorStream(true);
		// The PATH decides which external commands the child can run; putting stubs first lets its
		// ipconfig.exe stand in for the real one.
		builder.environment().put("PATH", path);
		return new String(builder.start().getInputStream().readAllBytes()).lines().toList();
	}

	@Test
	public void findsTheAddress() throws Exception
	{
		String stubs = new File("stubs").getAbsolutePath() + File.pathSeparator + System.getenv("PATH");
		// The last 17 characters, such as 00-11-22-33-44-55, lose their dashes to give the 12
		// digits expected in net.mac.
		String first = new String(new ProcessBuilder("stubs/ipconfig.exe").start().getInputStream().readAllBytes()).lines().filter(l -> l.contains("Physical Address")).findFirst().get();
		File dir = tmp.newFolder();
		List<String> out = run(dir, stubs);
		String mac = Files.readString(new File(dir, "net.mac").toPath());
		assertEquals(first.substring(first.length() - 17).replace("-", ""), mac);
		assertTrue(out.toString(), out.get(out.size() - 1).endsWith("-" + mac));

		dir = tmp.newFolder();
		// A net.mac already in the working directory must be used as the node value.
		Files.writeString(new File(dir, "net.mac").toPath(), "0123456789ab");
		out = run(dir, stubs);
		assertTrue(out.toString(), out.get(out.size() - 1).endsWith("-0123456789ab"));

		MessageDigest md5 = MessageDigest.getInstance("MD5");
		HexFormat hex = HexFormat.of();
		dir = tmp.newFolder();
		// With an empty PATH, the node is the first 12 hex digits of the MD5 of the local host
		// address, and no net.mac is written.
		out = run(dir, "");
		String host = hex.formatHex(md5.digest(InetAddress.getLocalHost().getHostAddress().getBytes()));
		assertTrue(out.toString(), out.get(out.size() - 1).endsWith("-" + host.substring(0, 12)));
		assertFalse(new File(dir, "net.mac").exists());

		// With name lookups pointed at an empty hosts file, the node comes from the MD5 of the
		// line printed just before the last.
		out = run(tmp.newFolder(), "", "-Djdk.net.hosts.file=" + tmp.newFile());
		String nid = hex.formatHex(md5.digest(out.get(out.size() - 2).getBytes()));
		assertTrue(out.toString(), out.get(out.size() - 1).endsWith("-" + nid.substring(0, 12)));
	}
}
