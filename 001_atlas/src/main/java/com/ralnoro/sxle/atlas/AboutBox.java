/*
 * Builds a modal About dialog that shows the product title and version, the operating system, the
 * Java runtime and the Xerces parser version, and offers OK, Legal Notices and System Info
 * buttons. The constructor runs init to lay out labels and titled panels, then packs the dialog
 * and centers it on the screen. Each button is driven by a SaneAction field: OK closes the dialog
 * through a window-closing event, and Legal and Info create their child dialog on first use and
 * reuse it after that. All user-visible text comes from the shared Resources bundle.
 */
package com.ralnoro.sxle.atlas;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.apache.xerces.impl.Version;

/**
 * Standard About dialog box
 *
 */
public class AboutBox extends JDialog {

  /** Self pointer */
  protected AboutBox m_me = null;
  
  /** Locale sensitive resource bundle */
  private static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");

  /** Pointer to the legal notice box */
  protected LegalNoticeBox m_lnBox = null;

  /** Pointer to the info box */
  protected InfoBox m_infoBox = null;

  private JButton m_btnOK;

  private JButton m_btnLegal;

  private JButton m_btnInfo;

  /**
   * Basic Constructor
   * 
   * @param parent Parent frame
   */
  public AboutBox(Frame parent) {
    // Modal, so setVisible(true) on this dialog blocks the caller until it is closed.
    super(parent, true);
    
    // Save the self pointer
    m_me = this;
    
    // Disable resize
    setResizable(false);

    // Attempt to initialize UI
    try {
      // Field initializers, including onOK, onLegal and onInfo, have already run here because Java
      // runs them right after the super call, so init can build buttons from those actions. Any
      // exception, including a look-and-feel failure, is only printed, and the dialog is still
      // packed and centered with whatever had been added.
      init();
    }
    // Initialization failed
    catch (Exception e) {
      e.printStackTrace();
    }
    
    // Pack it and center on screen
    pack();
    // Centering must follow pack, because center reads getSize, which only reflects the preferred
    // layout size after packing.
    center();
  }

  /**
   * Initialization
   */
  private void init() throws Exception {
    // Use the system LAF
    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

    // Reference to content pane
    Container cp = getContentPane();

    // Set the UI properties
    setTitle(res.getString("AboutBoxTitle.txt"));

    // Set up the insets
    Insets margin = new Insets(5, 5, 5, 5);

    // Gridbag layout
    GridBagLayout gbl = new GridBagLayout();

    // Gridbag constraints
    GridBagConstraints stockGBC = new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
        GridBagConstraints.NONE, margin, 3, 3);

    gbl.setConstraints(cp, stockGBC);

    // Main application label
    JLabel lProduct = new JLabel(res.getString("AtlasTitle.txt"));
    lProduct.setIcon(new SaneIcon("IconAppLarge.image"));
    lProduct.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));

    // Vendor name / product name
    JLabel lName = new JLabel(res.getString("AtlasFullTitle.txt"));
    lName.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));

    // OK button
    this.m_btnOK = new JButton(onOK);
    // One Dimension of 120 by 24 is shared as the preferred size of all three buttons, so they
    // stack at equal size.
    Dimension dfb = new Dimension(120, 24);
    this.m_btnOK.setPreferredSize(dfb);
    this.m_btnOK.getAccessibleContext().setAccessibleName(res.getString("ButtonOK.txt"));

    // Legal notices button
    this.m_btnLegal = new JButton(onLegal);
    this.m_btnLegal.setPreferredSize(dfb);
    this.m_btnLegal.getAccessibleContext().setAccessibleName(res.getString("AboutLegalNotices.txt"));

    // Info button
    this.m_btnInfo = new JButton(onInfo);
    this.m_btnInfo.setPreferredSize(dfb);
    this.m_btnInfo.getAccessibleContext().setAccessibleName(res.getString("AboutSystemInfo.txt"));

    // Version label
    JLabel lVersion = new JLabel();
    lVersion.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
    // A null or empty version string from the context is replaced by the bundle's unknown text, so
    // the version label is never blank.
    String ver = XMLAtlasContext.getVersion();
    if (ver == null || ver.length() < 1) {
      ver = res.getString("AboutUnknown.txt");
    }
    lVersion.setText(ver);

    // OS Version label
    String OS = System.getProperty(res.getString("Prop_os_name.txt")) + " ";
    // The OS line joins name, version and patch level with spaces; the property keys themselves
    // come from the bundle, and a property the JVM does not define is concatenated as the text
    // null.
    OS += System.getProperty(res.getString("Prop_os_version.txt")) + " ";
    OS += System.getProperty(res.getString("Prop_sun_os_patch_level.txt"));
    JLabel lOS = new JLabel(OS);
    lOS.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));

    // JRE name label
    JLabel lJRE = new JLabel(System.getProperty(res.getString("Prop_java_runtime_name.txt")));
    lJRE.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));

    // JVM vendor label
    JLabel lVMVendor = new JLabel(System.getProperty(res.getString("Prop_java_vm_vendor.txt")));
    lVMVendor.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));

    // Xerces version label
    JLabel lXercesVer = new JLabel(Version.getVersion());
    lXercesVer.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
    
    // JVM name and version label
    String VM = System.getProperty(res.getString("Prop_java_vm_name.txt")) + " ";
    VM += System.getProperty(res.getString("Prop_java_vm_version.txt"));
    JLabel lVM = new JLabel(VM);
    lVM.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
    
    // Bump up the font
    Font f = lProduct.getFont();
    f = f.deriveFont(Font.BOLD, 20f);
    if (f != null) {
      lProduct.setFont(f);
    }

    // Create the Version panel
    JPanel versionPanel = new JPanel();
    versionPanel.setLayout(new BoxLayout(versionPanel, BoxLayout.Y_AXIS));
    versionPanel.setBorder(BorderFactory.createTitledBorder(res.getString("AboutProductInfor.txt")));
    // Fixed preferred sizes, all 300 wide, with heights of 60, 45 and 90 for the two-, one- and
    // four-label panels, keep the left column's width from following the length of the label text.
    versionPanel.setPreferredSize(new Dimension(300, 60));
    versionPanel.add(lName);
    versionPanel.add(lVersion);
    versionPanel.getAccessibleContext().setAccessibleName(res.getString("AboutProductInfor.txt"));
    
    // Create the OS panel
    JPanel systemPanel = new JPanel();
    systemPanel.setLayout(new BoxLayout(systemPanel, BoxLayout.Y_AXIS));
    systemPanel.setBorder(BorderFactory.createTitledBorder(res.getString("AboutOSInfo.txt")));
    systemPanel.setPreferredSize(new Dimension(300, 45));
    systemPanel.add(lOS);
    systemPanel.getAccessibleContext().setAccessibleName(res.getString("AboutOSInfo.txt"));
    
    // Create the Java Panel
    JPanel javaPanel = new JPanel();
    javaPanel.setLayout(new BoxLayout(javaPanel, BoxLayout.Y_AXIS));
    javaPanel.setBorder(BorderFactory.createTitledBorder(res.getString("AboutJavaEnv.txt")));
    javaPanel.setPreferredSize(new Dimension(300, 90));
    javaPanel.add(lJRE);
    javaPanel.add(lVMVendor);
    javaPanel.add(lVM);
    javaPanel.add(lXercesVer);
    javaPanel.getAccessibleContext().setAccessibleName(res.getString("AboutJavaEnv.txt"));
    
    // Product title label
    GridBagConstraints gbcProd = (GridBagConstraints)stockGBC.clone();
    // Each component gets its own clone of stockGBC, so the gridy and other changes made for it
    // never leak into the template; the left column stacks product, version, system and Java in
    // rows 1 to 4.
    gbl.addLayoutComponent(lProduct, gbcProd);
    cp.add(lProduct);

    // Product version panel
    GridBagConstraints gbcVer = (GridBagConstraints)stockGBC.clone();
    gbcVer.gridy = 2;
    gbl.addLayoutComponent(versionPanel, gbcVer);
    cp.add(versionPanel);
    
    // OS version panel
    GridBagConstraints gbcSys = (GridBagConstraints)stockGBC.clone();
    gbcSys.gridy = 3;
    gbl.addLayoutComponent(systemPanel, gbcSys);
    cp.add(systemPanel);
    
    // Java Panel
    GridBagConstraints gbcJava = (GridBagConstraints)stockGBC.clone();
    gbcJava.gridy = 4;
    gbl.addLayoutComponent(javaPanel, gbcJava);
    cp.add(javaPanel);

    // Buttons
    JPanel buttonPanel = new JPanel();
    GridBagLayout btnGBL = new GridBagLayout();
    buttonPanel.setLayout(btnGBL);

    // Inside the button panel, the buttons reuse the same template in rows 1, 2 and 3 of a single
    // column.
    GridBagConstraints gbcOK = (GridBagConstraints)stockGBC.clone();
    btnGBL.addLayoutComponent(m_btnOK, gbcOK);
    buttonPanel.add(m_btnOK);

    GridBagConstraints gbcLegal = (GridBagConstraints)stockGBC.clone();
    gbcLegal.gridy = 2;
    btnGBL.addLayoutComponent(m_btnLegal, gbcLegal);
    buttonPanel.add(m_btnLegal);

    GridBagConstraints gbcInfo = (GridBagConstraints)stockGBC.clone();
    gbcInfo.gridy = 3;
    btnGBL.addLayoutComponent(m_btnInfo, gbcInfo);
    buttonPanel.add(m_btnInfo);

    // Button Panel
    GridBagConstraints gbcBtn = (GridBagConstraints)stockGBC.clone();
    // The button panel sits in column 2 and spans the four rows on the left, anchored to the top
    // so the buttons line up with the product title.
    gbcBtn.gridx = 2;
    gbcBtn.gridheight = 4;
    gbcBtn.fill = GridBagConstraints.NONE;
    gbcBtn.anchor = GridBagConstraints.NORTH;
    gbl.addLayoutComponent(buttonPanel, gbcBtn);
    // The components were added with cp.add while the content pane still had its default layout,
    // so their placement comes from the constraints registered directly on gbl through
    // addLayoutComponent, which take effect once gbl is installed below.
    cp.add(buttonPanel);

    // Set the final layout
    cp.setLayout(gbl);
  }

  /** Display this dialog centered on the screen */
  private void center() {
    Dimension s = getSize();
    Rectangle r = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    // With maximum window bounds of 1280 by 1000 and a 500 by 300 dialog, x is 640 minus 250 = 390
    // and y is 500 minus 150 = 350; only the width and height of the bounds are used.
    int x = ((r.width / 2) - (s.width / 2));
    int y = ((r.height / 2) - (s.height / 2));
    setBounds(x, y, s.width, s.height);
  }

  // OK Button
  private SaneAction onOK = new SaneAction("ButtonOK.txt", null) {
    @Override
    public void predicate() {
      // Firing WINDOW_CLOSING sends OK down the same path as the title-bar close button, so the
      // dialog's default close operation and any window listeners apply.
      m_me.dispatchEvent(new WindowEvent(m_me, WindowEvent.WINDOW_CLOSING));
    }
  };

  // Legal button
  private SaneAction onLegal = new SaneAction("AboutLegalNotices.txt", null) {
    @Override
    public void predicate() {
      // The legal notice dialog is created on the first click with this dialog as its owner and
      // kept in m_lnBox; later clicks re-pack and show the same instance.
      if (m_lnBox == null) {
        m_lnBox = new LegalNoticeBox(m_me);
      }
      m_lnBox.pack();
      m_lnBox.setVisible(true);
    }
  };

  // Info button
  private SaneAction onInfo = new SaneAction("AboutSystemInfo.txt", null) {
    @Override
    public void predicate() {
      // Same create-once, reuse-later pattern as the legal button, held in m_infoBox.
      if (m_infoBox == null) {
        m_infoBox = new InfoBox(m_me);
      }
      m_infoBox.pack();
      m_infoBox.setVisible(true);
    }
  };
}
