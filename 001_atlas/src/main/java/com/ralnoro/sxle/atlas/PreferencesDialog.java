/*
 * Modal preferences dialog that gathers several preference panels into tabs, loads every panel's
 * values when built, and on OK asks each panel to save before closing; Cancel closes without
 * saving. The AutoMap panel is created, loaded and saved in every case, even when its tab is not
 * shown.
 */
package com.ralnoro.sxle.atlas;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

public class PreferencesDialog
	extends JDialog
{
	private static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");

	private JTabbedPane m_tabbedPane = new JTabbedPane();
	private JButton m_btnOK;
	private JButton m_btnCancel;
	private PanelPreferencesUI m_panelPrefsUI = null;
	private PanelPreferencesProcessing m_panelPrefsProc = null;
	private PanelPreferencesAutoMap m_panelPrefsAutoMap = null;
	private PanelPreferencesExit m_panelPrefsExit = null;
	private PanelPreferencesFont m_panelPrefsFont = null;

	public PreferencesDialog()
	{
		super(XMLAtlasContext.getMainFrame());
		// Modal, so the caller's setVisible(true) blocks until OK or Cancel disposes the dialog.
		setModal(true);
		setResizable(false);
		this.getContentPane().setLayout(new BorderLayout(1, 1));
		setTitle(res.getString("PrefsDialogTitle.txt"));
		try
		{
			init();
			loadPreferences();
		}
		catch (Exception e)
		{
			// A failure in init or loadPreferences is only printed; the dialog is still packed,
			// centred and returned.
			e.printStackTrace();
		}
		pack();
		center();
	}

	private void init()
		throws Exception
	{
		// Sets the look and feel for the whole application, before the panels below are created so
		// they pick it up.
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

		m_panelPrefsUI = new PanelPreferencesUI();
		m_panelPrefsExit = new PanelPreferencesExit();
		m_panelPrefsProc = new PanelPreferencesProcessing();
		m_panelPrefsFont = new PanelPreferencesFont();
		m_panelPrefsAutoMap = new PanelPreferencesAutoMap(); 

		m_tabbedPane.addTab(res.getString("LabelGeneral.txt"), m_panelPrefsUI);
		m_tabbedPane.addTab(res.getString("LabelSaveOnExit.txt"), m_panelPrefsExit);
		m_tabbedPane.addTab(res.getString("LabelProcessing.txt"), m_panelPrefsProc);
		// The AutoMap tab is added only when the feature is on, although its panel was built above
		// regardless.
		if (XMLAtlasContext.autoMapEnabled)
			m_tabbedPane.addTab(res.getString("LabelAutoMap.txt"), m_panelPrefsAutoMap);
		m_tabbedPane.addTab(res.getString("LabelFont.txt"), m_panelPrefsFont);
		
		Dimension dfb = new Dimension(100, 20);
		MenuText mt = new MenuText ( "ButtonOK.txt");
		m_btnOK = new JButton(onOK);
		m_btnOK.getAccessibleContext().setAccessibleName(mt.getText());
		m_btnOK.setPreferredSize(dfb);
		m_btnOK.setSize(dfb);
		mt = new MenuText("ButtonCancel.txt");
		m_btnCancel = new JButton(onCancel);
		m_btnCancel.getAccessibleContext().setAccessibleDescription(mt.getText());
		m_btnCancel.setPreferredSize(dfb);
		m_btnCancel.setSize(dfb);

		Container cp = getContentPane();
		cp.add(m_tabbedPane, BorderLayout.NORTH);
		JPanel bodge = new JPanel();
		bodge.add(m_btnOK);
		bodge.add(m_btnCancel);
		cp.add(bodge, BorderLayout.SOUTH);
	}

	void savePreferences()
	{
		m_panelPrefsUI.savePreferences();
		m_panelPrefsExit.savePreferences();
		m_panelPrefsProc.savePreferences();
		m_panelPrefsFont.savePreferences();
		// Called even when the AutoMap tab is hidden, so its loaded values are written back
		// unchanged.
		m_panelPrefsAutoMap.savePreferences();
	}

	void loadPreferences()
	{
		m_panelPrefsUI.loadPreferences();
		m_panelPrefsExit.loadPreferences();
		m_panelPrefsProc.loadPreferences();
		m_panelPrefsFont.loadPreferences();
		m_panelPrefsAutoMap.loadPreferences();
	}

	private SaneAction onOK = new SaneAction("ButtonOK.txt", null)
	{
		public void predicate()
		{
			savePreferences();
			dispose();
		}
	};

	private SaneAction onCancel = new SaneAction("ButtonCancel.txt", null)
	{
		public void predicate()
		{
			dispose();
		}
	};

	private void center()
	{
		Dimension s = getSize();
		Rectangle r = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		// Example: a usable area of 1920 by 1040 and a 400 by 300 dialog give x = 960 - 200 = 760
		// and y = 520 - 150 = 370.
		int x = (r.width / 2) - (s.width / 2);
		int y = (r.height / 2) - (s.height / 2);
		setBounds(x, y, s.width, s.height);
	}
}
