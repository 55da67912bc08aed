/*
 * Builds the Swing window for a Meddle installer with four tabs: Info, Install Client, Install
 * Server and About. The constructor creates every component, stores the ones that hold data in
 * fields, and wires the About buttons and the server-tab label to open web pages in the system
 * browser. The getters return those stored components themselves, so code outside the constructor
 * fills in versions, paths and lists and reacts to the location and install buttons. The
 * components start with fixed text, and the frame itself never updates them after construction.
 */
package net.cytevex.meddleinstaller;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.AbstractListModel;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import org.eclipse.wb.swing.FocusTraversalOnArray;

/**
 * A single frame holding the whole installer UI; it keeps no data of its own beyond references to
 * its components.
 */
public class InstallerFrame extends JFrame {

	/**
	 * Only components that the getters return are kept as fields; purely decorative labels, struts
	 * and glue stay local to the constructor.
	 */
	private JPanel contentPane;
	private JLabel labelMinecraftDirectory;
	private JComboBox<String> comboMinecraftVersion;
	private JComboBox<String> comboMeddleVersion;
	private JButton buttonChangeLocation;
	private JButton buttonInstallMeddle;
	private JList<String> listInstalledVersions;
	private JLabel labelMinecraftInstallationInfo;
	private JLabel labelLatestMeddle;
	private JLabel labelLatestMinecraft;
	private JLabel labelInstallerVersion;
	
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Swing components must be built and shown on the event dispatch thread, so creation is
		// queued there instead of running on the main thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					InstallerFrame frame = new InstallerFrame();
					frame.setVisible(true);
				} catch (Exception e) {
					// If construction throws, the trace is printed and no frame is shown, so the
					// program keeps running with no window.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public InstallerFrame() {
		setTitle("Meddle Manager");
		// Closing the window ends the whole JVM, not just this frame.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 517, 353);
		contentPane = new JPanel();
		// Only a 5-pixel top margin, so the tab strip sits slightly below the title bar while the
		// tabs' content reaches the left, right and bottom edges.
		contentPane.setBorder(new EmptyBorder(5, 0, 0, 0));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);
		
		// Tabs are added in the order Info, Install Client, Install Server, About, which gives
		// them indices 0 to 3 in this pane.
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		contentPane.add(tabbedPane, BorderLayout.CENTER);
		
		JPanel infoPanel = new JPanel();
		infoPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		tabbedPane.addTab("Info", null, infoPanel, null);
		// The layout is set after addTab, which still works because BoxLayout reads the panel's
		// children only when it lays them out.
		infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));
		
		JLabel lblLatestMinecraftVersion = new JLabel("Latest Minecraft Version:");
		lblLatestMinecraftVersion.setFont(new Font("Dialog", Font.BOLD, 14));
		lblLatestMinecraftVersion.setAlignmentY(TOP_ALIGNMENT);
		infoPanel.add(lblLatestMinecraftVersion);
		
		labelLatestMinecraft = new JLabel("unknown");
		labelLatestMinecraft.setFont(new Font("Dialog", Font.PLAIN, 12));
		labelLatestMinecraft.setAlignmentY(TOP_ALIGNMENT);
		infoPanel.add(labelLatestMinecraft);
		
		Component verticalStrut = Box.createVerticalStrut(10);
		infoPanel.add(verticalStrut);
		
		JLabel lblLatestMeddleVersion = new JLabel("Latest Meddle Version:");
		lblLatestMeddleVersion.setFont(new Font("Dialog", Font.BOLD, 14));
		lblLatestMeddleVersion.setAlignmentY(TOP_ALIGNMENT);
		infoPanel.add(lblLatestMeddleVersion);
		
		labelLatestMeddle = new JLabel("unknown");
		labelLatestMeddle.setFont(new Font("Dialog", Font.PLAIN, 12));
		infoPanel.add(labelLatestMeddle);
		
		Component verticalStrut_1 = Box.createVerticalStrut(10);
		infoPanel.add(verticalStrut_1);
		
		JLabel lblMinecraftInstallationInfo = new JLabel("Minecraft Installation:");
		lblMinecraftInstallationInfo.setFont(new Font("Dialog", Font.BOLD, 14));
		infoPanel.add(lblMinecraftInstallationInfo);
		
		labelMinecraftInstallationInfo = new JLabel("unknown");
		labelMinecraftInstallationInfo.setFont(new Font("Dialog", Font.PLAIN, 12));
		infoPanel.add(labelMinecraftInstallationInfo);
		
		Component verticalStrut_2 = Box.createVerticalStrut(10);
		infoPanel.add(verticalStrut_2);
		
		JLabel lblInstalledVersions = new JLabel("Installed Meddle Versions:");
		lblInstalledVersions.setFont(new Font("Dialog", Font.BOLD, 14));
		infoPanel.add(lblInstalledVersions);
		
		JPanel installedVersionsPanel = new JPanel();
		installedVersionsPanel.setBorder(new LineBorder(Color.BLACK));
		// Left alignment here matches the labels' default, so the bordered list box lines up with
		// the headings above it.
		installedVersionsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		infoPanel.add(installedVersionsPanel);
		// Zero rows means any number of rows in a single column, so the one scroll pane added
		// below fills the whole bordered panel.
		installedVersionsPanel.setLayout(new GridLayout(0, 1, 0, 0));
		
		listInstalledVersions = new JList<String>();
		listInstalledVersions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The model's array is fixed at one entry and the model has no method to change it, so
		// showing real versions means handing the list a new model via getListInstalledVersions.
		listInstalledVersions.setModel(new AbstractListModel<String>() {
			String[] values = new String[] {"(none found)"};
			public int getSize() {
				return values.length;
			}
			public String getElementAt(int index) {
				return values[index];
			}
		});
		JScrollPane scrollPane = new JScrollPane(listInstalledVersions);
		// The vertical bar is always shown so the list's width does not jump when items overflow;
		// horizontal scrolling is disabled, so long names are clipped.
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		installedVersionsPanel.add(scrollPane);
		
		JPanel installPanel = new JPanel();
		installPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		tabbedPane.addTab("Install Client", null, installPanel, null);
		installPanel.setLayout(new BoxLayout(installPanel, BoxLayout.Y_AXIS));
		
		JLabel lblMinecraftInstallation = new JLabel("Minecraft Installation:");
		lblMinecraftInstallation.setAlignmentY(Component.TOP_ALIGNMENT);
		lblMinecraftInstallation.setFont(new Font("Dialog", Font.BOLD, 14));
		installPanel.add(lblMinecraftInstallation);
		
		// This text is shown until other code sets the detected directory through
		// getLabelMinecraftDirectory.
		labelMinecraftDirectory = new JLabel("C:\\sdfsdfsdf");
		labelMinecraftDirectory.setAlignmentY(Component.TOP_ALIGNMENT);
		labelMinecraftDirectory.setVerticalAlignment(SwingConstants.TOP);
		labelMinecraftDirectory.setFont(new Font("Dialog", Font.PLAIN, 12));
		installPanel.add(labelMinecraftDirectory);
		
		Component verticalStrut_7 = Box.createVerticalStrut(5);
		installPanel.add(verticalStrut_7);
		
		buttonChangeLocation = new JButton("Change location...");
		buttonChangeLocation.setAlignmentY(Component.TOP_ALIGNMENT);
		buttonChangeLocation.setFont(new Font("Dialog", Font.PLAIN, 10));
		installPanel.add(buttonChangeLocation);
		
		Component verticalStrut_4 = Box.createVerticalStrut(10);
		installPanel.add(verticalStrut_4);
		
		JLabel lblMinecraftVersion = new JLabel("Minecraft Version:");
		lblMinecraftVersion.setAlignmentY(Component.TOP_ALIGNMENT);
		lblMinecraftVersion.setFont(new Font("Dialog", Font.BOLD, 14));
		installPanel.add(lblMinecraftVersion);
		
		comboMinecraftVersion = new JComboBox<String>();
		comboMinecraftVersion.setAlignmentX(Component.LEFT_ALIGNMENT);
		// BoxLayout stretches children up to their maximum size. Capping the height at 25 keeps
		// the combo from growing to fill the tab, while Short.MAX_VALUE leaves the width
		// unbounded.
		comboMinecraftVersion.setMaximumSize(new Dimension(Short.MAX_VALUE, 25));
		comboMinecraftVersion.setAlignmentY(Component.TOP_ALIGNMENT);
		comboMinecraftVersion.setFont(new Font("Arial", Font.PLAIN, 12));
		comboMinecraftVersion.addItem("(version)");
		installPanel.add(comboMinecraftVersion);
		
		Component verticalStrut_5 = Box.createVerticalStrut(10);
		installPanel.add(verticalStrut_5);
		
		JLabel lblMeddleVersion = new JLabel("Meddle Version:");
		lblMeddleVersion.setHorizontalAlignment(SwingConstants.LEFT);
		lblMeddleVersion.setHorizontalTextPosition(SwingConstants.LEFT);
		lblMeddleVersion.setAlignmentY(Component.TOP_ALIGNMENT);
		lblMeddleVersion.setFont(new Font("Dialog", Font.BOLD, 14));
		installPanel.add(lblMeddleVersion);
		
		comboMeddleVersion = new JComboBox<String>();
		comboMeddleVersion.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Same 25-pixel height cap as the Minecraft combo above, so both boxes keep the same
		// height.
		comboMeddleVersion.setMaximumSize(new Dimension(Short.MAX_VALUE, 25));
		comboMeddleVersion.setAlignmentY(Component.TOP_ALIGNMENT);
		comboMeddleVersion.setFont(new Font("Arial", Font.PLAIN, 12));
		// The combo starts with a single "(version)" entry, so code filling it in has to remove or
		// replace that item.
		comboMeddleVersion.addItem("(version)");
		installPanel.add(comboMeddleVersion);
		
		// A 40-pixel gap separates the version pickers from the install button.
		Component verticalStrut_6 = Box.createVerticalStrut(40);
		installPanel.add(verticalStrut_6);
		
		// Glue on both sides of the button splits the spare width equally, which centres the
		// button in the row.
		Box horizontalBox_1 = Box.createHorizontalBox();
		horizontalBox_1.setAlignmentX(Component.LEFT_ALIGNMENT);
		installPanel.add(horizontalBox_1);
		
		Component horizontalGlue_2 = Box.createHorizontalGlue();
		horizontalBox_1.add(horizontalGlue_2);
		
		buttonInstallMeddle = new JButton("Add Meddle Version to Launcher");
		horizontalBox_1.add(buttonInstallMeddle);
		buttonInstallMeddle.setAlignmentY(Component.TOP_ALIGNMENT);
		
		Component horizontalGlue_3 = Box.createHorizontalGlue();
		horizontalBox_1.add(horizontalGlue_3);
		buttonInstallMeddle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
			}
		});
		
		// Bottom glue takes any spare height, keeping the controls packed at the top of the tab
		// when the window grows.
		Component verticalGlue_2 = Box.createVerticalGlue();
		installPanel.add(verticalGlue_2);
		
		JPanel installServerPanel = new JPanel();
		tabbedPane.addTab("Install Server", null, installServerPanel, null);
		// A horizontal box with glue on both sides of the label centres it across the tab.
		installServerPanel.setLayout(new BoxLayout(installServerPanel, BoxLayout.X_AXIS));
		
		Component horizontalGlue = Box.createHorizontalGlue();
		installServerPanel.add(horizontalGlue);
		
		// A JLabel only renders the HTML as link-styled text and does not follow the href; the
		// click is handled by forumLinkListener, which is attached further down.
		JLabel lblUseTheServergenerator = new JLabel("<html><body><a href=''>Use the ServerGenerator tool for now.</a></body></html>");
		// The maximum size stops BoxLayout from widening the label, which leaves the spare width
		// to the two glues that centre it.
		lblUseTheServergenerator.setMaximumSize(new Dimension(214, 16));
		installServerPanel.add(lblUseTheServergenerator);
		lblUseTheServergenerator.setAlignmentX(Component.CENTER_ALIGNMENT);
		lblUseTheServergenerator.setHorizontalAlignment(SwingConstants.CENTER);
		lblUseTheServergenerator.setCursor(new Cursor(Cursor.HAND_CURSOR));
		
		Component horizontalGlue_1 = Box.createHorizontalGlue();
		installServerPanel.add(horizontalGlue_1);
		
		JPanel aboutPanel = new JPanel();
		tabbedPane.addTab("About", null, aboutPanel, null);
		// The vertical box is added with no constraint, which in BorderLayout means CENTER, so it
		// fills the whole tab.
		aboutPanel.setLayout(new BorderLayout(0, 0));
		
		Box verticalBox = Box.createVerticalBox();
		aboutPanel.add(verticalBox);
		
		// This glue and verticalGlue_1 at the bottom share the spare height equally, which centres
		// the About content vertically.
		Component verticalGlue = Box.createVerticalGlue();
		verticalBox.add(verticalGlue);
		
		// The name and version labels sit side by side in this row, so the version appears right
		// after "Meddle Manager ".
		Box horizontalBox = Box.createHorizontalBox();
		verticalBox.add(horizontalBox);
		
		JLabel lblMeddleManager = new JLabel("Meddle Manager ");
		lblMeddleManager.setFont(new Font("Dialog", Font.BOLD, 18));
		horizontalBox.add(lblMeddleManager);
		lblMeddleManager.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		// This text stays until other code sets the version through getLabelInstallerVersion.
		labelInstallerVersion = new JLabel("v-.--");
		labelInstallerVersion.setFont(new Font("Dialog", Font.BOLD, 18));
		horizontalBox.add(labelInstallerVersion);
		labelInstallerVersion.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		JLabel lblDevelopedBy = new JLabel("Developed by Sample Author");
		lblDevelopedBy.setAlignmentX(Component.CENTER_ALIGNMENT);
		verticalBox.add(lblDevelopedBy);
		
		Component verticalStrut_3 = Box.createVerticalStrut(40);
		verticalBox.add(verticalStrut_3);
		
		JPanel linkButtonsPanel = new JPanel();
		// The panel is capped at 200 by 50 pixels; after the two 5-pixel gaps of the 3-row grid,
		// about 40 pixels remain, or roughly 13 per button.
		linkButtonsPanel.setMaximumSize(new Dimension(200, 50));
		verticalBox.add(linkButtonsPanel);
		linkButtonsPanel.setLayout(new GridLayout(3, 1, 0, 5));
		
		JButton buttonViewWebsite = new JButton("View Website");
		buttonViewWebsite.setAlignmentY(Component.TOP_ALIGNMENT);
		linkButtonsPanel.add(buttonViewWebsite);
		buttonViewWebsite.setAlignmentX(Component.CENTER_ALIGNMENT);
		buttonViewWebsite.setHorizontalTextPosition(SwingConstants.CENTER);
		// Desktop.getDesktop throws when the platform has no desktop support, and browse can throw
		// I/O errors; the catch discards all of these, so a failed click simply does nothing.
		buttonViewWebsite.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					Desktop.getDesktop().browse(new URI("http://www.author-site.example/minecraft/"));
				} catch (Exception e1) { }
			}
		});
		
		// The anonymous listener for the donate button captures this local, so it must stay
		// effectively final; reassigning it would stop the code compiling.
		String donationUrl = "https://www.paypal.com/cgi-bin/webscr?cn=Add+special+instructions+to+the+addon+author()&business=sample.author%40mail.example&bn=PP-DonationsBF:btn_donateCC_LG.gif:NonHosted&lc=US&item_name=Meddle&cmd=_donations&rm=1&no_shipping=1&currency_code=USD";
		
		JButton buttonViewMinecraftForum = new JButton("View Minecraft Forum Page");
		buttonViewMinecraftForum.setAlignmentY(Component.BOTTOM_ALIGNMENT);
		linkButtonsPanel.add(buttonViewMinecraftForum);
		buttonViewMinecraftForum.setHorizontalTextPosition(SwingConstants.CENTER);
		buttonViewMinecraftForum.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		JButton buttonDonate = new JButton("Donate");
		buttonDonate.setAlignmentY(Component.TOP_ALIGNMENT);
		linkButtonsPanel.add(buttonDonate);
		buttonDonate.setAlignmentX(Component.CENTER_ALIGNMENT);
		buttonDonate.setHorizontalTextPosition(SwingConstants.CENTER);
		buttonDonate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					Desktop.getDesktop().browse(new URI(donationUrl));
				} catch (Exception e1) { }
			}
		});
		// The same forum address is repeated in forumLinkListener, so keep both literals in step.
		buttonViewMinecraftForum.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					Desktop.getDesktop().browse(new URI("http://www.minecraftforum.net/forums/mapping-and-modding/minecraft-mods/2488387-meddle-minecraft-tweakclass-mod-loader-1-9"));
				} catch (Exception e1) { }
			}
		});
		
		Component verticalGlue_1 = Box.createVerticalGlue();
		verticalBox.add(verticalGlue_1);
		
		
		// Only mouseClicked is overridden, so the link reacts to a press and release at the same
		// spot, not to hovering or dragging.
		MouseAdapter forumLinkListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				try {
					Desktop.getDesktop().browse(new URI("http://www.minecraftforum.net/forums/mapping-and-modding/minecraft-mods/2488387-meddle-minecraft-tweakclass-mod-loader-1-9"));
				} catch (Exception e1) { }
			}
		};
		
		// The label is the only component this listener is attached to.
		lblUseTheServergenerator.addMouseListener(forumLinkListener);
		
		// The focus policy is given an array whose only entry is the tabbed pane.
		contentPane.setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[]{tabbedPane}));
	}
	
	/**
	 * The getters return the live components, so any change made through them shows in the window
	 * at once and, like all Swing updates, should be made on the event dispatch thread.
	 */
	public JLabel getLabelMinecraftDirectory() {
		return labelMinecraftDirectory;
	}
	
	public JComboBox<String> getMinecraftVersionCombo() {
		return comboMinecraftVersion;
	}
	
	public JComboBox<String> getMeddleVersionCombo() {
		return comboMeddleVersion;
	}
	
	/**
	 * Both the location and install buttons are reached through their getters, so any action wired
	 * to them has to be added from outside the constructor.
	 */
	public JButton getButtonChangeLocation() {
		return buttonChangeLocation;
	}
	
	public JButton getButtonInstallMeddle() {
		return buttonInstallMeddle;
	}
	
	/**
	 * The list allows only single selection, so getSelectedValue on the returned list gives at
	 * most one version.
	 */
	public JList<String> getListInstalledVersions() {
		return listInstalledVersions;
	}
	
	/**
	 * Returns the label on the Info tab that shows the Minecraft installation; its text starts as
	 * "unknown".
	 */
	public JLabel getLabelMinecraftInstallationInfo() {
		return labelMinecraftInstallationInfo;
	}
	
	public JLabel getLabelLatestMeddle() {
		return labelLatestMeddle;
	}
	
	public JLabel getLabelLatestMinecraft() {
		return labelLatestMinecraft;
	}
	
	/**
	 * Returns the About-tab version label that sits next to the "Meddle Manager " title in the
	 * same row.
	 */
	public JLabel getLabelInstallerVersion() {
		return labelInstallerVersion;
	}
}
