/*
 * Edits a Map's settings: the emitted version, the character encoding and the validation type
 * (none, XML Schema or DTD). The constructor lays these controls out on the grid inherited from
 * MapGriddedPanel and wires each one to a SaneAction. Unless the panel is in init mode, the
 * action's predicate passes the changed component to updateObj, and updateMap writes the matching
 * value into the current Map and recomputes which controls are enabled. setMap copies the map's
 * encoding and validation back into the controls. Enablement depends on the map's version ID:
 * validation choices need at least Map.kMinVer, and DTD also needs a version below Map.kMV_1_2.
 */
package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.Column;
import com.ralnoro.sxle.map.Map;
import com.ralnoro.sxle.map.MapTreeModel;
import com.ralnoro.sxle.map.NamespaceList;
import com.ralnoro.sxle.map.Output;
import com.ralnoro.sxle.map.Table;
import com.ralnoro.sxle.map.XMLFile;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.nio.charset.Charset;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreePath;

public class PanelMapSettings extends MapGriddedPanel
    {
    // constants
    static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");

    // instance members
    JRadioButton m_rbNone;
    JRadioButton m_rbDTD;
    JRadioButton m_rbXSD;

    /**
     * Groups the three validation buttons so that selecting one deselects the others, which lets
     * setMap and clear show a single validation type.
     */
    ButtonGroup m_bgType;

    JLabel m_lVersion;
    JLabel m_lFile;
    JLabel m_lEncoding;

    JComboBox m_cbVersion;
    JComboBox m_cbEncoding;

    @SuppressWarnings("unchecked")
	public PanelMapSettings (int index)
	{
	super (index);

	int col = 1;
	int row = 1;

	// map and file options
	// row 1
	m_lVersion = new JLabel (res.getString("LabelVersion.txt"));
	addComponent (m_lVersion, row, col++);
	// The choices come from Map.EMITVERSIONS; updateMap stores the selected item's string form as
	// the map's version.
	m_cbVersion = new JComboBox (Map.EMITVERSIONS);
	m_cbVersion.getAccessibleContext().setAccessibleName (res.getString("LabelVersion.txt"));
	addFilledComponent (m_cbVersion, row, col++);
	m_cbVersion.addFocusListener(this);
	m_cbVersion.addActionListener (onChooseVersion);
	m_cbVersion.addKeyListener (this);
	// Filler with a 300-pixel minimum and preferred width, so the grid keeps room to the right of
	// the combo boxes.
	JPanel bogus0 = new JPanel();
	bogus0.setMinimumSize(new Dimension (300, 1));
	bogus0.setPreferredSize(new Dimension (300, 1));
	addFilledComponent(bogus0, row, col++, 1, 2, GridBagConstraints.BOTH);

	// row 2
	col = 1;
	row++;
	m_lEncoding = new JLabel (res.getString("LabelEncoding.txt"));
	addComponent (m_lEncoding, row, col++);
	// setMap selects an entry by Charset.name(), so a map whose charset name is not in this list
	// leaves the selection as it was.
	m_cbEncoding = new JComboBox(XMLFile.getEncodings());
	m_cbEncoding.getAccessibleContext().setAccessibleName (res.getString("LabelEncoding.txt"));
	addFilledComponent (m_cbEncoding, row, col++);
	m_cbEncoding.addFocusListener (this);
	m_cbEncoding.addActionListener (onChooseEncoding);
	m_cbEncoding.addKeyListener(this);

	// row 3
	col = 1;
	row++;
	JPanel gbvt = new JPanel();
	gbvt.setBorder (new TitledBorder (new EtchedBorder (EtchedBorder.LOWERED),
					  res.getString("LabelValType.txt")));
	// no validation
	m_rbNone = new JRadioButton (onSelectNone);
	gbvt.add (m_rbNone);

	// schema
	m_rbXSD = new JRadioButton (onSelectXSD);
	gbvt.add (m_rbXSD);

	// DTD
	m_rbDTD = new JRadioButton (onSelectDTD);
	gbvt.add (m_rbDTD);
	addComponent (gbvt, row, col++, 2, 1);

	// grouped selection for the radio buttons
	m_bgType = new ButtonGroup();
	m_bgType.add (m_rbNone);
	m_bgType.add (m_rbXSD);
	m_bgType.add (m_rbDTD);

	// validation source
	JPanel gbvs = new JPanel();
	gbvs.setBorder (new TitledBorder (new EtchedBorder (EtchedBorder.LOWERED),
					  res.getString("LabelSource.txt")));

	// rest of panel
	col = 1;
	row++;
	// Filler 450 pixels wide in the row below the validation group.
	JPanel bogus = new JPanel();
	bogus.setMinimumSize(new Dimension (450, 1));
	bogus.setPreferredSize(new Dimension (450, 1));
	addFilledComponent(bogus, row, col++, 2, 1, GridBagConstraints.BOTH);

	// initialize components
	enableComponents();
	}
    
    /**
     * It is enabled only when the current object is a Map whose version ID is at least
     * Map.kMinVer; the XSD action uses the same test.
     */
    public SaneAction onSelectNone = new SaneAction ("LabelNone.txt", null)
	{
	    @Override
	        public boolean isEnabled()
	    {
		boolean isMap = (m_curObj instanceof Map);
		boolean canValidate = false;

		if (isMap == true)
		    {
		    Map m = (Map) m_curObj;
		    if (m.getVersionID() >= Map.kMinVer)
			canValidate = true;
		    }

		return (isMap && canValidate);
	    }

	    public void predicate()
	    {
		// Returns while in init mode, so selections made between enterInitMode and exitInitMode,
		// as in clear, are not written back into the map.
		if (inInitMode())
		    return;

		updateObj (m_rbNone);
	    }
	};	
	    
    public SaneAction onSelectXSD = new SaneAction ("LabelSchema.txt", null)
	{
	    @Override
	        public boolean isEnabled()
	    {
		boolean isMap = (m_curObj instanceof Map);
		boolean canValidate = false;

		if (isMap == true)
		    {
		    Map m = (Map) m_curObj;
		    if (m.getVersionID() >= Map.kMinVer)
			canValidate = true;
		    }

		return (isMap && canValidate);
	    }

	    public void predicate()
	    {
		if (inInitMode())
		    return;

		updateObj (m_rbXSD);
	    }
	};	
	    
    public SaneAction onSelectDTD = new SaneAction ("LabelDTD.txt", null)
	{
	    @Override
	        public boolean isEnabled()
	    {
		boolean isMap = (m_curObj instanceof Map);
		boolean canValidate = false;
		boolean old = false;

		if (isMap == true)
		    {
		    Map m = (Map) m_curObj;
		    if (m.getVersionID() >= Map.kMinVer)
			canValidate = true;

		    // DTD is offered only for version IDs from Map.kMinVer up to but not including
		    // Map.kMV_1_2. For example, a map at kMV_1_2 returns false here, while None and XSD
		    // stay enabled.
		    if (m.getVersionID() < Map.kMV_1_2)
			old = true;
		    }

		return (isMap && canValidate && old);
	    }

	    public void predicate()
	    {
		if (inInitMode())
		    return;

		updateObj (m_rbDTD);
	    }
	};	
	    
    // file related
    public SaneAction onChooseVersion = new SaneAction()
	{
	    @Override
	        public boolean isEnabled()
	    {
		// Version and encoding can be changed for any Map, whatever its version ID.
		boolean isMap = (m_curObj instanceof Map);
		return (isMap);
	    }

	    public void predicate()
	    {
		if (inInitMode())
		    return;

		updateObj (m_cbVersion);
	    }
	};	
	    
    public SaneAction onChooseEncoding = new SaneAction()
	{
	    @Override
	        public boolean isEnabled()
	    {
		boolean isMap = (m_curObj instanceof Map);
		return (isMap);
	    }

	    public void predicate()
	    {
		if (inInitMode())
		    return;

		updateObj (m_cbEncoding);
	    }
	};	
	    
    @Override
	protected boolean checkEnabled()
    {
	// The panel applies only when the current object is a Map.
	return (m_curObj instanceof Map);
    }

    @Override
	protected void detachListeners()
    {
	// Removes the actions that the constructor and attachListeners registered, so changes to the
	// controls no longer reach updateObj until attachListeners runs again.
	m_rbNone.removeActionListener(onSelectNone);
	m_rbDTD.removeActionListener(onSelectDTD);
	m_rbXSD.removeActionListener(onSelectXSD);
            
	m_cbVersion.removeActionListener(onChooseVersion);
	m_cbEncoding.removeActionListener(onChooseEncoding);
    }

    @Override
	protected void attachListeners()
    {
	// setAction registers each action as its component's listener and refreshes the component's
	// enabled state from isEnabled. invokeLater runs this on the event dispatch thread after the
	// events already queued.
	SwingUtilities.invokeLater(new Runnable()
	    {
		public void run()
		{
		    m_rbNone.setAction (onSelectNone);
		    m_rbDTD.setAction (onSelectDTD);
		    m_rbXSD.setAction (onSelectXSD);
                    
                    
		    m_cbVersion.setAction (onChooseVersion);
		    m_cbEncoding.setAction (onChooseEncoding);
		}
	    });
    }
    
    @Override
	protected void enableComponents()
    {
	boolean isMap = (m_curObj instanceof Map);
	boolean isTable = (m_curObj instanceof Table);
	boolean isColumn = (m_curObj instanceof Column);
                
	boolean isValid = isMap || isTable || isColumn;
                
	enterInitMode();

	m_cbVersion.setEnabled(isMap);
	m_cbEncoding.setEnabled(isMap);

	boolean canValidate = false;
	boolean old = false;
	if (isMap == true)
	    {
	    Map m = (Map) m_curObj;

	    if (m.getVersionID() >= Map.kMinVer)
		canValidate = true;

	    if (m.getVersionID() < Map.kMV_1_2)
		old = true;
	    }
	// Mirrors the actions' isEnabled checks. For example, a map at or above kMinVer but below
	// kMV_1_2 enables all three buttons, while one at kMV_1_2 or later disables only DTD.
	m_rbNone.setEnabled (isMap && canValidate);
	m_rbDTD.setEnabled (isMap && canValidate && old);
	m_rbXSD.setEnabled (isMap && canValidate);
                
	exitInitMode();
	}
    
    @Override
	protected void setMap (Map m)
    {
	m_cbVersion.setSelectedIndex(0);
	// Selects by charset name, the same form of string that updateMap later passes to
	// Charset.forName.
	m_cbEncoding.setSelectedItem(m.getEncoding().name());

	// A validation code other than these three leaves the radio selection unchanged.
	switch (m.getValidation())
	    {
	    case Map.kVT_NONE:
		m_rbNone.setSelected (true);
		break;

	    case Map.kVT_XSD:
		m_rbXSD.setSelected (true);
		break;

	    case Map.kVT_DTD:
		m_rbDTD.setSelected (true);
		break;
	    }

	// Runs last, so enablement reflects this map's version ID.
	enableComponents();
	}
    
    /**
     * Selecting a table, column, namespace list or output puts nothing into these controls.
     */
    @Override
	protected void setTable (Table t)
    {
	return;
    }
    
    @Override
	protected void setColumn (Column c)
    {
	return;
    }

    @Override
	protected void setNamespaceList (NamespaceList nsl )
    {
	return;
    }
    
    @Override
	protected void updateNamespaceList(Component comp)
    {
	return;
    }
    
    @Override
	protected void clear()
    {
	enterInitMode();
	    
	// After clear, the group shows no validation.
	m_rbNone.setSelected (true);
	    
	exitInitMode();

    }
    
    @Override
	protected void updateMap (Component comp)
    {
	if (inInitMode())
	    return;

	// Requires m_curObj to be a Map; any other type makes this cast throw ClassCastException.
	Map map = (Map) m_curObj;

	if (comp == m_rbXSD)
	    {
	    map.setValidation(Map.kVT_XSD);
	    }

	if (comp == m_rbDTD)
	    {
	    map.setValidation(Map.kVT_DTD);
	    }

	if (comp == m_rbNone)
	    {
	    map.setValidation(Map.kVT_NONE);
	    }
                
	if (comp == m_cbVersion)
	    {
	    map.setVersion(m_cbVersion.getSelectedItem().toString());
	    // Firing a structure change from the path of the tree's first row tells the tree model's
	    // listeners to rebuild everything under it, so the tree reflects the new version.
	    TreePath tp = XMLAtlasContext.getMainFrame().m_mapView.getPathForRow(0);
	    MapTreeModel mtm = (MapTreeModel) XMLAtlasContext.getMainFrame().m_mapView.getModel();
	    TreeModelEvent tme = new TreeModelEvent(mtm, tp);

	    mtm.fireTreeStructureChanged(tme);
	    }

	if (comp == m_cbEncoding)
	    {
	    // Charset.forName throws if the selected name is illegal or not supported by the running
	    // JVM.
	    map.setEncoding(Charset.forName(m_cbEncoding.getSelectedItem().toString()));
	    }

	// Runs again because a new version can move the map across kMV_1_2 and so change whether DTD
	// is allowed.
	enableComponents();
	}
    
    @Override
	protected void updateTable (Component comp)
    {
	if (inInitMode())
	    return;

	Table table = (Table) m_curObj;
	}
    
    @Override
	protected void updateColumn (Component comp)
    {
	if (inInitMode())
	    return;

	Column column = (Column) m_curObj;
	}
    
    @Override
	protected void setOutput (Output output)
    {
    }

    @Override
	protected void updateOutput(Component comp)
    {
    }


    }
