/*
 * Tests drive the installer through its Swing window while user.home points at a fresh temporary
 * folder and HTTP goes through a loopback proxy. That proxy is either a closed port or an
 * in-process HttpServer serving fixed version lists. Helpers walk the component tree to find
 * buttons, labels, lists and combos. Clicks that open a modal dialog or file chooser run on a side
 * thread, so waitFor can find the dialog and it can be closed on the event thread. tearDown stops
 * the server and disposes every window, so a later test's waitFor sees only its own windows.
 */
package net.cytevex.meddleinstaller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * Drives the installer as MeddleInstaller.main joins it, in a temporary home folder, with the
 * version lists read through a loopback proxy (by default a port where nothing listens).
 */
public class MeddleInstallerTest {

	/**
	 * Gives each test an empty home folder that JUnit deletes afterwards.
	 */
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/**
	 * Not created by setUp; the tests expect the installer to pick it as the default game folder
	 * under the temporary home.
	 */
	private File minecraftDir;
	/**
	 * Stays null unless a test called serve, which is why tearDown checks it.
	 */
	private HttpServer server;


	@Before
	public void setUp() throws IOException {
		// Must be set before any MeddleInstaller is built, because findsGameFolderOrShowsUnknown
		// expects the folder label to follow this home.
		System.setProperty("user.home", home.getRoot().getAbsolutePath());
		minecraftDir = new File(home.getRoot(), ".minecraft");
		System.setProperty("http.proxyHost", "127.0.0.1");
		// Binding port 0 takes a free port, and closing it leaves nothing listening there, so
		// version fetches fail locally by default.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
	}


	@After
	public void tearDown() {
		if (server != null) server.stop(0);
		// Leftover dialogs or frames would otherwise be found by waitFor in the next test.
		for (Window window : Window.getWindows()) window.dispose();
	}


	/** Serves each path's body for any host, as a proxy is asked for whole URLs. */
	private void serve(Map<String, String> bodies) throws IOException {
		// Port 0 lets the system choose a free port, and backlog 0 asks for the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Only the path is looked up, so requests for both version hosts share one table keyed
			// by path.
			String body = bodies.get(exchange.getRequestURI().getPath());
			byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
			// A length of -1 tells the server there is no body; 0 would mean a chunked reply.
			// Unknown paths get 404 with no body.
			exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		// Replaces the closed port from setUp, so it must run before started() for the installer's
		// fetches to reach this server.
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}


	/**
	 * Builds the installer and calls run(), which the tests expect to show the frame and load the
	 * version lists; tests that only construct it skip both.
	 */
	private MeddleInstaller started() {
		MeddleInstaller installer = new MeddleInstaller();
		installer.run();
		return installer;
	}


	/**
	 * Depth-first and pre-order, so a container is added before its children; the root itself is
	 * never tested, and matches append to the list that is passed in and returned.
	 */
	private static <T> List<T> all(Container root, Class<T> type, List<T> found) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) found.add(type.cast(c));
			if (c instanceof Container) all((Container)c, type, found);
		}
		return found;
	}


	/**
	 * Returns the first button in tree order whose text matches exactly, and fails the test if
	 * none does.
	 */
	private static AbstractButton button(Container root, String text) {
		for (AbstractButton b : all(root, AbstractButton.class, new ArrayList<AbstractButton>())) {
			if (text.equals(b.getText())) return b;
		}
		throw new AssertionError("no button " + text);
	}


	/** Waits for a showing window that holds a component of the given type. */
	private static <T> T waitFor(Class<T> type) throws InterruptedException {
		// Polls 200 times at 50 ms, about ten seconds, before giving up.
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				// Windows that are not showing are skipped, so a disposed window that is still
				// listed is not matched.
				List<T> found = window.isShowing() ? all(window, type, new ArrayList<T>()) : new ArrayList<T>();
				if (!found.isEmpty()) return found.get(0);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no window with " + type.getSimpleName());
	}


	/** Runs the action, which shows a modal message, and returns that message once closed. */
	private static String message(Runnable action) throws Exception {
		// The action runs off the test thread because a modal dialog blocks its caller until it
		// closes.
		Thread thread = new Thread(action);
		thread.start();
		JOptionPane pane = waitFor(JOptionPane.class);
		String message = String.valueOf(pane.getMessage());
		// Disposing on the event thread closes the dialog, which lets the blocked action return.
		SwingUtilities.invokeAndWait(((Window)pane.getTopLevelAncestor())::dispose);
		thread.join(10000);
		// Fails if the action is still blocked ten seconds after its dialog closed.
		assertFalse(thread.isAlive());
		return message;
	}


	/** Clicks the button, picks the folder in the chooser it opens and approves or cancels. */
	private static void choose(AbstractButton button, File folder, boolean approve) throws Exception {
		// The chooser blocks the clicking thread, so the click runs on its own thread while this
		// one drives the chooser.
		Thread click = new Thread(button::doClick);
		click.start();
		JFileChooser chooser = waitFor(JFileChooser.class);
		// The selection and the approve or cancel happen on the event thread, as the chooser is a
		// Swing component.
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(folder);
			if (approve) chooser.approveSelection();
			else chooser.cancelSelection();
		});
		click.join(10000);
		assertFalse(click.isAlive());
	}


	/**
	 * Copies entries in index order so assertions can compare the list's toString.
	 */
	private static List<String> items(ListModel<String> model) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < model.getSize(); i++) items.add(model.getElementAt(i));
		return items;
	}


	private static List<String> items(JComboBox<String> combo) {
		return items(combo.getModel());
	}


	/**
	 * The walk includes the root and every nested path, giving a snapshot to compare before and
	 * after a call.
	 */
	private List<Path> filesUnderHome() throws IOException {
		try (Stream<Path> paths = Files.walk(home.getRoot().toPath())) {
			return paths.collect(Collectors.toList());
		}
	}


	@Test
	public void startShowsWindowWithTabsAndVersion() {
		MeddleInstaller installer = started();
		InstallerFrame frame = installer.installerFrame;
		assertTrue(frame.isShowing());
		assertEquals("Meddle Manager", frame.getTitle());
		JTabbedPane tabs = all(frame, JTabbedPane.class, new ArrayList<JTabbedPane>()).get(0);
		String[] titles = new String[tabs.getTabCount()];
		for (int i = 0; i < titles.length; i++) titles[i] = tabs.getTitleAt(i);
		assertArrayEquals(new String[] {"Info", "Install Client", "Install Server", "About"}, titles);
		// The About tab is index 3, and the version label must sit inside it.
		assertTrue(all((Container)tabs.getComponentAt(3), JLabel.class, new ArrayList<JLabel>()).contains(frame.getLabelInstallerVersion()));
		assertEquals("0.9.1", frame.getLabelInstallerVersion().getText());
	}


	@Test
	public void bareWindowShowsPlaceholders() throws Exception {
		// Starts the frame alone, without an installer, so only its built-in placeholder texts
		// show.
		InstallerFrame.main(new String[0]);
		InstallerFrame frame = (InstallerFrame)waitFor(JTabbedPane.class).getTopLevelAncestor();
		assertEquals("Meddle Manager", frame.getTitle());
		assertEquals("unknown", frame.getLabelLatestMinecraft().getText());
		assertEquals("v-.--", frame.getLabelInstallerVersion().getText());
		assertEquals("[(version)]", items(frame.getMeddleVersionCombo()).toString());
	}


	@Test
	public void versionListsFillInfoAndCombosNewestFirst() throws Exception {
		Map<String, String> bodies = new HashMap<String, String>();
		// The entry without an id is skipped and the rest keep their given order, so 16w05b,
		// listed first, becomes the latest.
		bodies.put("/Minecraft.Download/versions/versions.json",
				"{\"versions\":[{\"id\":\"16w05b\"},{\"id\":\"1.8.9\"},{\"type\":\"release\"},{\"id\":\"1.8\"}]}");
		// Only "meddle" entries count, and the -beta and -alpha ones are dropped. The rest sort
		// numerically by part: 10 > 9 gives 1.10 first, and 1.2.1 goes above 1.2. A plain string
		// sort would put 1.9 first.
		bodies.put("/maven/versions.json", "{\"libraries\":[{\"name\":\"meddle\",\"version\":\"1.9\"},"
				+ "{\"name\":\"meddle\",\"version\":\"1.10\"},{\"name\":\"meddle\",\"version\":\"1.2\"},"
				+ "{\"name\":\"meddle\",\"version\":\"1.2.1\"},{\"name\":\"meddle\",\"version\":\"1.11-beta\"},"
				+ "{\"name\":\"meddle\",\"version\":\"2.0-alpha\"},{\"name\":\"other\",\"version\":\"3.0\"}]}");
		serve(bodies);
		InstallerFrame frame = started().installerFrame;
		assertEquals("16w05b", frame.getLabelLatestMinecraft().getText());
		assertEquals("[16w05b, 1.8.9, 1.8]", items(frame.getMinecraftVersionCombo()).toString());
		assertEquals("1.10", frame.getLabelLatestMeddle().getText());
		assertEquals("[1.10, 1.9, 1.2.1, 1.2]", items(frame.getMeddleVersionCombo()).toString());
	}


	@Test
	public void versionListsUnansweredLeaveUnknownAndNothingToInstall() throws Exception {
		// No serve call, so both fetches hit the closed proxy port.
		InstallerFrame frame = started().installerFrame;
		assertEquals("unknown", frame.getLabelLatestMinecraft().getText());
		assertEquals("unknown", frame.getLabelLatestMeddle().getText());
		assertTrue(items(frame.getMinecraftVersionCombo()).isEmpty());
		assertTrue(items(frame.getMeddleVersionCombo()).isEmpty());
		AbstractButton install = frame.getButtonInstallMeddle();
		// With both combos empty, the Minecraft version is the one reported.
		assertEquals("Invalid Minecraft version!", message(install::doClick));
	}


	@Test
	public void findsGameFolderOrShowsUnknown() {
		// Only the constructor runs here, and it already fills both folder labels.
		MeddleInstaller installer = new MeddleInstaller();
		InstallerFrame frame = installer.installerFrame;
		assertEquals(minecraftDir.getAbsolutePath(), frame.getLabelMinecraftDirectory().getText());
		assertEquals(minecraftDir.getAbsolutePath(), frame.getLabelMinecraftInstallationInfo().getText());
		assertTrue(frame.getButtonInstallMeddle().isEnabled());

		// A null folder shows Unknown! and disables installing.
		installer.setMinecraftDirectory(null);
		assertTrue(frame.getLabelMinecraftDirectory().getText().contains("Unknown!"));
		assertTrue(frame.getLabelMinecraftInstallationInfo().getText().contains("Unknown!"));
		assertFalse(frame.getButtonInstallMeddle().isEnabled());
	}


	@Test
	public void changeLocationUpdatesFolderAndCancelKeepsIt() throws Exception {
		InstallerFrame frame = started().installerFrame;
		File other = home.newFolder("other");
		// A folder under versions in the newly chosen location, which should show up in the
		// installed list after the change.
		assertTrue(new File(other, "versions/1.9-meddle-1.3").mkdirs());
		AbstractButton change = button(frame, "Change location...");

		choose(change, other, true);
		assertEquals(other.getAbsolutePath(), frame.getLabelMinecraftDirectory().getText());
		assertEquals(other.getAbsolutePath(), frame.getLabelMinecraftInstallationInfo().getText());
		assertEquals("[1.9-meddle-1.3]", items(frame.getListInstalledVersions().getModel()).toString());

		// Cancelling must leave the folder and the list as the approved choice set them.
		choose(change, minecraftDir, false);
		assertEquals(other.getAbsolutePath(), frame.getLabelMinecraftDirectory().getText());
		assertEquals("[1.9-meddle-1.3]", items(frame.getListInstalledVersions().getModel()).toString());
	}


	@Test
	public void listsInstalledMeddleVersionsNewestFirst() {
		MeddleInstaller installer = new MeddleInstaller();
		JList<String> list = installer.installerFrame.getListInstalledVersions();
		// With no versions folder, the list shows one placeholder entry.
		assertEquals("[<None found!>]", items(list.getModel()).toString());

		// "1.8" has no -meddle- part and is left out; the rest are listed newest first.
		for (String name : new String[] {"1.8-meddle-1.2", "1.9-meddle-1.3", "1.8"}) {
			assertTrue(new File(minecraftDir, "versions/" + name).mkdirs());
		}
		installer.refreshInstalledMeddleVersions();
		assertEquals("[1.9-meddle-1.3, 1.8-meddle-1.2]", items(list.getModel()).toString());
	}


	@Test
	public void installWritesVersionJsonAndListsIt() throws Exception {
		InstallerFrame frame = started().installerFrame;
		// The fetches failed, so the combos are empty and the versions are added by hand.
		frame.getMinecraftVersionCombo().addItem("1.8");
		frame.getMeddleVersionCombo().addItem("1.2");
		AbstractButton install = frame.getButtonInstallMeddle();
		assertEquals("Successfully installed!", message(install::doClick));

		File json = new File(minecraftDir, "versions/1.8-meddle-1.2/1.8-meddle-1.2.json");
		String text = new String(Files.readAllBytes(json.toPath()), "UTF-8");
		// Fails, printing the text, if any run of capital letters in angle brackets is left in the
		// file.
		assertFalse(text, text.matches("(?s).*<[A-Z]+>.*"));
		JSONObject version;
		try (FileReader reader = new FileReader(json)) {
			version = (JSONObject)new JSONParser().parse(reader);
		}
		assertEquals("1.8-meddle-1.2", version.get("id"));
		assertEquals("1.8", version.get("inheritsFrom"));
		assertEquals("snapshot", version.get("type"));
		// Expects a four-digit year, seconds precision and a numeric offset with no colon.
		assertTrue(((String)version.get("time")).matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d[+-]\\d{4}"));
		assertEquals("[1.8-meddle-1.2]", items(frame.getListInstalledVersions().getModel()).toString());
		// The install button must be usable again after a successful install.
		assertTrue(install.isEnabled());
	}


	@Test
	public void installRefusesMissingOrEscapingVersions() throws Exception {
		MeddleInstaller installer = new MeddleInstaller();
		// Comparing this snapshot with one taken afterwards proves no refused call wrote anything.
		List<Path> before = filesUnderHome();
		assertEquals("Invalid Minecraft version!", message(() -> installer.installMeddle(null, "1.2")));
		assertEquals("Invalid Meddle version!", message(() -> installer.installMeddle("1.8", null)));
		// A version holding ".." or a slash would place files outside the versions folder; each
		// such case gets this one message.
		assertEquals("Invalid Minecraft or Meddle version!", message(() -> installer.installMeddle("../../evil", "1.2")));
		assertEquals("Invalid Minecraft or Meddle version!", message(() -> installer.installMeddle("1.8", "1.2/evil")));
		assertEquals(before, filesUnderHome());
	}


	@Test
	public void webLinksDoNothingWithoutBrowser() {
		InstallerFrame frame = new InstallerFrame();
		// Each link must have exactly one listener, and clicking it must not throw when no browser
		// is available.
		for (String text : new String[] {"View Website", "View Minecraft Forum Page", "Donate"}) {
			AbstractButton link = button(frame, text);
			assertEquals(1, link.getActionListeners().length);
			link.doClick();
		}
		for (JLabel label : all(frame, JLabel.class, new ArrayList<JLabel>())) {
			if (!label.getText().contains("ServerGenerator")) continue;
			MouseListener[] listeners = label.getMouseListeners();
			assertEquals(1, listeners.length);
			// Calls the label's single listener directly with a one-click event, as there is no
			// real mouse.
			listeners[0].mouseClicked(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		}
	}
}
