/*
 * Writes a Meddle launcher profile into a Minecraft directory from a small Swing installer. main
 * builds the object: the constructor guesses the directory from the operating system and hands it
 * to setMinecraftDirectory, which updates the labels, the install button and the list of installed
 * profiles. run then downloads the Meddle and Minecraft version lists, fills the two combo boxes,
 * attaches the button listeners and shows the frame. Installing fills placeholders in a bundled
 * template JSON and writes it under versions/. MINECRAFT_DIR, the two version lists and
 * installerFrame are state shared by all of these methods.
 */
package net.cytevex.meddleinstaller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class MeddleInstaller {


	public static final String VERSION = "0.9.1";
	/**
	 * The directory all installs and listings use. It is null when no directory could be found,
	 * and it should only be changed through setMinecraftDirectory so the labels, button and list
	 * stay in step.
	 */
	public File MINECRAFT_DIR;

	List<String> minecraftVersions = new ArrayList<String>();
	List<String> meddleVersions = new ArrayList<String>();

	/**
	 * Field initializers run before the constructor body, so the frame already exists when the
	 * constructor calls setMinecraftDirectory.
	 */
	InstallerFrame installerFrame = new InstallerFrame();


	public MeddleInstaller() {
		setMinecraftDirectory(getMinecraftDirectory());
	}


	/**
	 * Matches substrings of the lowercased os.name, testing "win" before "mac"; any other name,
	 * for example "FreeBSD", falls through to "linux".
	 */
	public static String getOS() {
		String os = System.getProperty("os.name").toLowerCase();
		if (os.contains("win")) return "windows";
		else if (os.contains("mac")) return "osx";
		return "linux";
	}


	public static File getMinecraftDirectory() {
		String os = getOS();

		// If APPDATA is unset, File treats the null parent as absent and the result is the
		// relative path ".minecraft".
		if (os.equals("windows")) return new File(System.getenv("APPDATA"), ".minecraft");
		else if (os.equals("linux")) return new File(System.getProperty("user.home"), ".minecraft");
		else if (os.equals("osx")) return new File(System.getProperty("user.home"), "Library/Application Support/minecraft");

		return null;
	}


	/**
	 * Generates a version json file for Meddle. Returns a list of lines.
	 */
	public List<String> generateVersionJson(String mcVersion, String meddleVersion) throws IOException {
		/* Template version json! */

		InputStream templateStream = MeddleInstaller.class.getClassLoader().getResourceAsStream("version_template.json");
		// Returns null when the template resource is not on the classpath.
		if (templateStream == null) return null;

		InputStreamReader isr = new InputStreamReader(templateStream);
		BufferedReader br = new BufferedReader(isr);

		// The pattern gives local time with a numeric zone offset without a colon, such as +0100.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		String time = df.format(new Date());
		String type = "snapshot";

		List<String> list = new ArrayList<String>();
		String line;
		try {
			while ((line = br.readLine()) != null) {
				// String.replace substitutes every occurrence, so a placeholder may appear several
				// times on one template line.
				line = line.replace("<MEDDLEVERSION>", meddleVersion).replace("<MCVERSION>", mcVersion);
				line = line.replace("<TIME>", time).replace("<TYPE>", type);
				list.add(line);
			}
		} finally {
			br.close();
		}
		return list;
	}


	/**
	 * Installs Meddle for the given minecraft and meddle version!
	 */
	public void installMeddle(String mcVersion, String meddleVersion) {
		/* Error checking! */

		if (mcVersion == null) {
			// A null selection occurs when the combo box is empty, for example after the version
			// download failed.
			JOptionPane.showMessageDialog(installerFrame, "Invalid Minecraft version!");
			return;
		}

		if (meddleVersion == null) {
			JOptionPane.showMessageDialog(installerFrame, "Invalid Meddle version!");
			return;
		}


		/* Create the json! */

		List<String> json;
		try {
			json = generateVersionJson(mcVersion, meddleVersion);
		} catch (IOException e1) {
			JOptionPane.showMessageDialog(installerFrame, "Error generating version json!");
			return;
		}


		/* Where to save it! */

		File versionsDir = new File(MINECRAFT_DIR, "versions/");
		// The folder and the JSON file share one name; Minecraft "1.8" with Meddle "1.2" gives
		// versions/1.8-meddle-1.2/1.8-meddle-1.2.json.
		File meddleDir = new File(MINECRAFT_DIR, "versions/" + mcVersion + "-meddle-" + meddleVersion + "/");
		File jsonFile = new File(meddleDir, mcVersion + "-meddle-" + meddleVersion + ".json");
		String separator = System.getProperty("line.separator");

		try {
			// Version strings become path segments, so a value such as "../x" or one containing a
			// separator would place the folder or file outside versions/; the canonical parent
			// checks reject those before anything is created.
			if (!isDirectChild(versionsDir, meddleDir) || !isDirectChild(meddleDir, jsonFile)) {
				JOptionPane.showMessageDialog(installerFrame, "Invalid Minecraft or Meddle version!");
				return;
			}
		} catch (IOException e) {
			JOptionPane.showMessageDialog(installerFrame, "Error writing version json!");
			return;
		}


		/* Save it! */

		meddleDir.mkdirs();
		try {
			PrintStream stream = new PrintStream(new FileOutputStream(jsonFile));
			// Every line, the last one included, ends with the platform line separator.
			for (String line : json) stream.print(line + separator);
			stream.close();
			// PrintStream swallows write errors, so a failed write is only seen here.
			if (stream.checkError()) throw new IOException("Could not write " + jsonFile);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(installerFrame, "Error writing version json!");
			return;
		}

		JOptionPane.showMessageDialog(installerFrame, "Successfully installed!");
	}


	/**
	 * Returns true if the child resolves to an entry directly inside the parent directory.
	 */
	private static boolean isDirectChild(File parent, File child) throws IOException {
		// getCanonicalFile resolves "." and ".." segments and also works for paths that do not
		// exist yet; for example, versions/a/../b becomes versions/b, whose parent is versions.
		File childParent = child.getCanonicalFile().getParentFile();
		return childParent != null && childParent.equals(parent.getCanonicalFile());
	}


	/**
	 * Refresh the list of installed meddle versions
	 */
	public void refreshInstalledMeddleVersions() {
		File versionsDir = new File(MINECRAFT_DIR, "versions/");

		JList<String> list = installerFrame.getListInstalledVersions();

		DefaultListModel<String> listModel = new DefaultListModel<String>();
		if (versionsDir.exists()) {

			List<String> versions = new ArrayList<String>();
			File[] files = versionsDir.listFiles();
			for (File f : files) {
				// Only folders whose names contain "-meddle-", the pattern installMeddle uses,
				// count as Meddle installs.
				if (f.isDirectory() && f.getName().contains("-meddle-")) versions.add(f.getName());
			}
			// Reverse string order, so "1.9-meddle-x" is listed before "1.8-meddle-x" and also
			// before "1.10-meddle-x".
			Collections.sort(versions, Collections.reverseOrder());
			for (String s : versions) listModel.addElement(s);

		}
		// A placeholder entry keeps the list from appearing blank when nothing is installed or
		// versions/ is missing.
		if (listModel.size() < 1) listModel.addElement("<None found!>");
		list.setModel(listModel);
	}


	/**
	 * Sets the current used minecraft directory!
	 */
	public void setMinecraftDirectory(File dir) {
		MINECRAFT_DIR = dir;
		installerFrame.getButtonInstallMeddle().setEnabled(MINECRAFT_DIR != null);
		// A null directory shows a red "Unknown!" label through HTML, which Swing labels render.
		String directoryName = MINECRAFT_DIR != null ? MINECRAFT_DIR.getAbsolutePath() : "<html><body><font color='red'>Unknown!</font></body></html>";
		installerFrame.getLabelMinecraftDirectory().setText(directoryName);
		installerFrame.getLabelMinecraftInstallationInfo().setText(directoryName);
		// The installed list depends on the directory, so it is rebuilt on every change.
		refreshInstalledMeddleVersions();
	}


	/**
	 * Run the installer!
	 */
	public void run() {

		installerFrame.getLabelInstallerVersion().setText(VERSION);

		/* Remote info */

		refreshMeddleVersions();
		refreshMinecraftVersions();


		/* Populate lists */

		installerFrame.getMinecraftVersionCombo().removeAllItems();
		for (String version : minecraftVersions) {
			installerFrame.getMinecraftVersionCombo().addItem(version);
		}

		installerFrame.getMeddleVersionCombo().removeAllItems();
		for (String version : meddleVersions) {
			installerFrame.getMeddleVersionCombo().addItem(version);
		}


		/* Events */

		/* Change minecraft dir */

		JButton changeMCDirectoryButton = installerFrame.getButtonChangeLocation();
		changeMCDirectoryButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				JFileChooser fc = new JFileChooser();
				// The chooser opens in the current directory when there is one.
				if (MINECRAFT_DIR != null) fc.setCurrentDirectory(MINECRAFT_DIR);
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int returnVal = fc.showOpenDialog(installerFrame);
				if (returnVal == JFileChooser.APPROVE_OPTION) setMinecraftDirectory(fc.getSelectedFile());
			}

		});

		/* Install meddle */

		JButton installButton = installerFrame.getButtonInstallMeddle();
		installButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The button shows "Installing..." and stays disabled while installMeddle runs;
				// installMeddle reports its own outcome in dialogs, then the text and enabled
				// state are restored.
				JButton button = (JButton)e.getSource();
				String originalText = button.getText();
				button.setText("Installing...");
				button.setEnabled(false);
				installMeddle((String)installerFrame.getMinecraftVersionCombo().getSelectedItem(), (String)installerFrame.getMeddleVersionCombo().getSelectedItem());
				// Rebuilds the list so a newly written profile appears at once.
				refreshInstalledMeddleVersions();
				button.setText(originalText);
				button.setEnabled(true);
			}

		});


		installerFrame.setVisible(true);
	}


	public static void main(String[] args) {
		MeddleInstaller installer = new MeddleInstaller();
		installer.run();
	}


	/**
	 * Downloads a file via http and returns the data downloaded. Returns null if there was an error.
	 */
	public static byte[] downloadFile(String urlstring) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			URL url = new URL(urlstring);
			URLConnection connection = url.openConnection();

			InputStream is = connection.getInputStream();

			// Reads in chunks of up to 1024 bytes until read returns -1, keeping the whole
			// response in memory.
			byte[] downloadbuffer = new byte[1024];
			int count;

			try {
				while ((count = is.read(downloadbuffer)) != -1) baos.write(downloadbuffer, 0, count);

				baos.close();
				return baos.toByteArray();
			} finally {
				// The input stream is closed whether the copy succeeds or throws.
				is.close();
			}
		} catch (IOException e) {
			// A malformed URL is also an IOException, so it yields null as well; callers treat
			// null as "no versions".
			return null;
		}
	}


	/**
	 * Refreshes the list of Meddle versions
	 */
	public void refreshMeddleVersions() {
		meddleVersions.clear();
		// A failed download or parse leaves the list empty, and the latest label then reads
		// "unknown".
		byte[] rawVersionsJson = downloadFile("http://www.mod-repo.example/maven/versions.json");
		if (rawVersionsJson != null) {

			ByteArrayInputStream input = new ByteArrayInputStream(rawVersionsJson);
			InputStreamReader isr = new InputStreamReader(input);
			JSONParser parser = new JSONParser();
			Object o = null;
			try {
				// A parse error is printed and o stays null, so the instanceof check below skips
				// processing.
				o = parser.parse(isr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (o instanceof JSONObject) {
				JSONObject json = (JSONObject)o;
				// Expects a "libraries" array whose entries carry "name" and "version"; only
				// entries named "meddle" are kept.
				JSONArray libraries = (JSONArray)json.get("libraries");
				for (Object itemObject : libraries) {
					if (itemObject instanceof JSONObject) {
						JSONObject item = (JSONObject)itemObject;
						String name = (String)item.get("name");
						if (name != null) {
							if (name.equals("meddle")) {
								String version = (String)item.get("version");
								if (version != null) {
									// Any version string containing "alpha" or "beta" is left out
									// of the list.
									if (!version.contains("alpha") && !version.contains("beta")) meddleVersions.add(version);
								}
							}
						}
					}
				}
			}

		}
		// Sorting is newest first by the dot-separated numeric parts, so "1.10" sorts ahead of "1.9".
		// The first entry after sorting becomes the "latest" label.
		Collections.sort(meddleVersions, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				String[] partsA = a.split("\\."), partsB = b.split("\\.");
				for (int i = 0; i < Math.min(partsA.length, partsB.length); i++) {
					// Parts that are both all digits compare as numbers and other parts compare as
					// strings, with b and a swapped so that larger values come first; for "1.2"
					// against "1.3", 3 beats 2, so "1.3" comes first.
					int c = partsA[i].matches("\\d+") && partsB[i].matches("\\d+") ? Long.compare(Long.parseLong(partsB[i]), Long.parseLong(partsA[i])) : partsB[i].compareTo(partsA[i]);
					if (c != 0) return c;
				}
				// When all shared parts are equal, the version with more parts comes first, so
				// "1.2.1" precedes "1.2".
				return partsB.length - partsA.length;
			}
		});
		String latest = "unknown";
		if (meddleVersions.size() > 0) latest = meddleVersions.get(0);
		installerFrame.getLabelLatestMeddle().setText(latest);
	}


	/**
	 * Refreshes the list of minecraft versions
	 */
	public void refreshMinecraftVersions() {
		minecraftVersions.clear();
		// Keeps the "id" of every entry in the file's order without any filter; the first id
		// becomes the latest label, relying on the feed's own ordering.
		byte[] rawVersionsJson = downloadFile("http://s3.amazonaws.com/Minecraft.Download/versions/versions.json");
		if (rawVersionsJson != null) {
			ByteArrayInputStream input = new ByteArrayInputStream(rawVersionsJson);
			InputStreamReader isr = new InputStreamReader(input);
			JSONParser parser = new JSONParser();
			Object o = null;
			try {
				o = parser.parse(isr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (o instanceof JSONObject) {
				JSONObject json = (JSONObject)o;
				// The "versions" array is expected to hold objects, and any element that is not an
				// object is skipped.
				JSONArray versions = (JSONArray)json.get("versions");
				for (Object itemObject : versions) {
					if (itemObject instanceof JSONObject) {
						JSONObject item = (JSONObject)itemObject;
						String version = (String)item.get("id");
						if (version != null) minecraftVersions.add(version);
					}
				}
			}
		}
		String latest = "unknown";
		if (minecraftVersions.size() > 0) latest = minecraftVersions.get(0);
		installerFrame.getLabelLatestMinecraft().setText(latest);
	}

}
