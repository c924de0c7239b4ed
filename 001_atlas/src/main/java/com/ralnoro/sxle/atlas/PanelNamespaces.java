package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.Column;
import com.ralnoro.sxle.map.Map;
import com.ralnoro.sxle.map.Namespace;
import com.ralnoro.sxle.map.NamespaceList;
import com.ralnoro.sxle.map.Output;
import com.ralnoro.sxle.map.Table;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel that lists the namespaces of a NamespaceList and can add, edit and remove them. List
 * selection events refresh the button states.
 */
public class PanelNamespaces extends MapGriddedPanel implements ListSelectionListener
    {
    // constants
    static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");

    // instance members
    PanelNamespaces m_me;
    
    JScrollPane m_scrNS;
    JButton m_btnAddNS;
    JButton m_btnDelNS;
    JButton m_btnEditNS;
    JList m_lbNS;

    /**
     * Construct an instance of this panel.
     */
    public PanelNamespaces (int index)
	{
	super (index);

	m_me = this;

	//---------------------------   FLOW PANEL    ---------------------------------------

	JPanel gbvt = new JPanel();
	GridBagLayout gbl = new GridBagLayout();
	GridBagConstraints constraints = new GridBagConstraints();

	constraints.anchor = GridBagConstraints.WEST;
	constraints.insets = new Insets (3, 3, 3, 3);
	gbl.setConstraints (gbvt, constraints);

	// defines
	Dimension dimButton = new Dimension (100, 22);

	//---------------------------   INTERNAL TABLE JPANEL    ---------------------------------------

	// namespaces as a JList and its container
	gbvt.setBorder (new TitledBorder (res.getString ("LabelNamespaces.txt")));

	m_lbNS = new JList();
	m_lbNS.getAccessibleContext().setAccessibleName (res.getString("LabelNamespaces.txt"));

	m_lbNS.setFocusable (true);
	m_lbNS.addFocusListener (this);

	m_lbNS.addListSelectionListener (this);
	m_scrNS = new JScrollPane (m_lbNS);

	// The list spans rows 1 to 3 in column 1, and the buttons stack beside it in column 2: add in
	// row 1, remove in row 2, edit in row 3. The list has the only non-zero weights, so it takes
	// all extra space.
	gbl.addLayoutComponent (m_scrNS, new GridBagConstraints
				     (1, 1, // x, y
				      1, 3, // width, height
				      2.0, 4.0, // weightx, weighty
				      GridBagConstraints.NORTHWEST, // align
				      GridBagConstraints.BOTH, // how to expand  when not enough space
				      new Insets (3, 3, 3, 3), // padding
				      3, 3));
	gbvt.add (m_scrNS);

	// edit selected namespaces
	m_btnEditNS = new JButton (onEditNS);
	m_btnEditNS.getAccessibleContext().setAccessibleName (onEditNS.getName());
	m_btnEditNS.setSize (dimButton);
	m_btnEditNS.setPreferredSize (dimButton);
	m_btnEditNS.setMinimumSize (dimButton);
	m_btnEditNS.setMaximumSize (dimButton);

	gbl.addLayoutComponent (m_btnEditNS, new GridBagConstraints
				     (2, 3, // x, y
				      1, 1, // width, height
				      0.0, 0.0, // weightx, weighty
				      GridBagConstraints.NORTHWEST, // align
				      GridBagConstraints.NONE, // how to expand  when not enough space
				      new Insets (3, 3, 3, 3), // padding
				      3, 3));
	gbvt.add (m_btnEditNS);

	// add namespaces
	m_btnAddNS = new JButton (onAddNS);
	m_btnAddNS.getAccessibleContext().setAccessibleName (onAddNS.getName());
	m_btnAddNS.setSize (dimButton);
	m_btnAddNS.setPreferredSize (dimButton);
	m_btnAddNS.setMinimumSize (dimButton);
	m_btnAddNS.setMaximumSize (dimButton);

	gbl.addLayoutComponent (m_btnAddNS, new GridBagConstraints
				     (2, 1, // x, y
				      1, 1, // width, height
				      0.0, 0.0, // weightx, weighty
				      GridBagConstraints.NORTHWEST, // align
				      GridBagConstraints.NONE, // how to expand  when not enough space
				      new Insets (3, 3, 3, 3), // padding
				      3, 3));
	gbvt.add (m_btnAddNS);

	// remove namespaces
	m_btnDelNS = new JButton (onDelNS);
	m_btnDelNS.getAccessibleContext().setAccessibleName (onDelNS.getName());
	m_btnDelNS.setSize (dimButton);
	m_btnDelNS.setPreferredSize (dimButton);
	m_btnDelNS.setMinimumSize (dimButton);
	m_btnDelNS.setMaximumSize (dimButton);

	gbl.addLayoutComponent (m_btnDelNS, new GridBagConstraints
				     (2, 2, // x, y
				      1, 1, // width, height
				      0.0, 0.0, // weightx, weighty
				      GridBagConstraints.NORTHWEST, // align
				      GridBagConstraints.NONE, // how to expand  when not enough space
				      new Insets (3, 3, 3, 3), // padding
				      3, 3));
	gbvt.add (m_btnDelNS);

	//-----------------------   FINAL PANEL COMPLETATION ----------------------------

	// final panel completion
	gbvt.setLayout(gbl);
	gbvt.doLayout();
	addFilledComponent(gbvt, 2, 1, 2, 1, GridBagConstraints.BOTH);

	// initialize components
	enableComponents();
	}
    
    // methods
    /**
     * Enable components based on the state of the currently selected Atlas object
     */
    @Override
	protected void enableComponents()
    {
	boolean isNS = (m_curObj instanceof NamespaceList);
	boolean isMap = (m_curObj instanceof Map);
	boolean isTable = (m_curObj instanceof Table);
	boolean isColumn = (m_curObj instanceof Column);
                
	boolean isValid = isMap || isTable || isColumn;

	boolean isOrdColumn = isColumn && ((Column) m_curObj).isOrdinal();
	boolean isCondColumn = isColumn && ((Column) m_curObj).hasCondition ();
	boolean isNormColumn = isColumn && !isOrdColumn;

	m_lbNS.setBackground (stateColor(isNS));
	m_scrNS.setEnabled (isNS);

	m_btnAddNS.setEnabled (isNS);
	// Edit and remove need a selected entry as well as a NamespaceList.
	m_btnDelNS.setEnabled (isNS && (m_lbNS.getSelectedIndex() >= 0));
	m_btnEditNS.setEnabled (isNS && (m_lbNS.getSelectedIndex() >= 0));
	}

    /**
     * Attach the relevant components in this panel to the current map context.
     */
    @Override
	protected void setMap ( Map m )
    {
	return;
    }
    
    /**
     * Attach the relevant components in this panel to the current table context.
     */
    @Override
	protected void setTable ( Table t )
    {
	return;
    }
    
    /**
     * Attach the relevant components in this panel to the current NS context.
     */
    @Override
	protected void setNamespaceList ( NamespaceList nsl )
    {
	m_lbNS.removeAll();

	// The list shows a copy of the namespaces. Every action below resets the list data after
	// changing the NamespaceList. An empty list gets a fresh empty model.
	if (nsl.hasChildren() == true)
	    m_lbNS.setListData(new Vector(nsl));
	else
	    m_lbNS.setModel (new DefaultListModel());
    }
    
    /**
     * Attach the relevant components in this panel to the current column context.
     */
    @Override
	protected void setColumn ( Column c )
    {
	return;
    }

    /**
     * Update the model in response to a change made in the map panel.
     */
    @Override
	protected void updateMap (Component comp)
    {
	if (inInitMode())
	    return;

	Map map = (Map) m_curObj;
    }

    /**
     * Update the model in response to a change made in the table panel.
     */
    @Override
	protected void updateTable (Component comp )
    {
	if (inInitMode())
	    return;

	Table table = (Table) m_curObj;
	}

    /**
     * Update the model in response to a change made in the column panel.
     */
    @Override
	protected void updateColumn (Component comp )
    {
    }

    /**
     * Update the model in response to a change made in the NS panel.
     */
    @Override
	protected void updateNamespaceList (Component comp)
    {
	if (inInitMode())
	    return;

	// NS related
	if (comp == m_lbNS)
	    {
	    }
	}

    /**
     * Clear the panel of specifics related to the selected objects.
     */
    @Override
	protected void clear()
    {
	enterInitMode();
	
	m_lbNS.setModel (new DefaultListModel());

	exitInitMode();

    }
    
    // actions
    //-------------------------------  NAMESPACE ACTIONS   -------------------------------------------
    public SaneAction onAddNS = new SaneAction ("ButtonAddEtc.txt", null)
	{
	    public void predicate()
	    {
		if (inInitMode())
		    return;

		if ((m_curObj instanceof NamespaceList) == true)
		    {
		    // The dialog starts with an empty prefix and URI. A null result adds nothing.
		    DlgNamespace dns = new DlgNamespace ("", "");

		    dns.setVisible (true);

		    Namespace ns = dns.getNamespace();
		    if (ns != null)
			{
			NamespaceList nl = (NamespaceList) m_curObj;

			nl.add(ns);
			m_lbNS.setListData (new Vector (nl));

			int[] indices = new int[1];
			// The position is looked up after the add, so the tree event reports where the
			// namespace actually landed. A duplicate is not stored and fires no event.
			indices [0] = nl.indexOf (ns);
			Object[] obs = new Object[1];
			obs [0] = ns;
			if (indices [0] >= 0)
			    fireTreeNodesInserted (indices, obs);
			}
		    }

		// updateObj runs whether or not a namespace was added.
		updateObj (m_lbNS);
	    }
	};

    public SaneAction onEditNS = new SaneAction ("ButtonEdit.txt", null)
	{
	    @Override
	    public boolean isEnabled()
	    {
		boolean isColumn = (m_curObj instanceof Column);
		return isColumn;
	    }

	    public void predicate()
	    {
		if (inInitMode())
		    return;

		if ((m_curObj instanceof NamespaceList) == true)
		    {
		    // This relies on a selection being present. enableComponents enables the edit button
		    // only when one is.
		    Namespace ns = (Namespace) m_lbNS.getSelectedValue();
		    DlgNamespace dns = new DlgNamespace (ns.getPrefix(), ns.getURI());

		    dns.setVisible (true);

		    Namespace nsnew = dns.getNamespace();
		    if (nsnew != null)
			{
			NamespaceList nl = (NamespaceList)m_curObj;

			// The old entry's position is read before it is replaced. The replacement takes over
			// the old entry's index value.
			int index = nl.indexOf (ns);
			nsnew.setIndex (ns.getIndex());
			nl.set (index, nsnew);

			m_lbNS.setListData (new Vector (nl));

			int[] indices = new int[1];
			indices [0] = index;
			Object[] obs = new Object[1];
			obs [0] = nsnew;
			// The change is reported at the same position the old entry held.
			fireTreeNodesChanged (indices, obs);
			}
		    }

		updateObj (m_lbNS);
	    }
	};

    public SaneAction onDelNS = new SaneAction ("ButtonRemove.txt", null)
	{
	    public void predicate()
	    {
		if (inInitMode())
		    return;

		if ((m_curObj instanceof NamespaceList) == true)
		    {
		    Namespace ns = (Namespace) m_lbNS.getSelectedValue();

		    if (ns != null)
			{
			NamespaceList nsl = (NamespaceList)m_curObj;

			int[] indices = new int[1];
			// The position is captured before removal because the entry can no longer be found
			// afterwards.
			indices [0] = nsl.indexOf (ns);
			nsl.remove (ns);
			// Removing the last namespace swaps in an empty model instead of an empty copy.
			if (nsl.hasChildren() == true)
			    {
			    m_lbNS.setListData (new Vector (nsl));
			    }
			else
			    {
			    m_lbNS.setModel (new DefaultListModel());
			    }
			Object[] obs = new Object[1];
			obs [0] = ns;
			fireTreeNodesRemoved (indices, obs);
			}
		    }

		updateObj (m_lbNS);
	    }
	};


    //-------------------------------  LIST ACTIONS   -------------------------------------------
    public void valueChanged (ListSelectionEvent e)
    {
	// Selection changes decide whether edit and remove are enabled.
	enableComponents();
    }

    //-----------------------------   OTHER LISTENERS    --------------------------------------

    /**
     * Whether this panel applies to the current object: a namespace list or a namespace.
     */
    @Override
	protected boolean checkEnabled()
    {
        // The panel applies to a NamespaceList or to a single Namespace. Its actions act only on a
        // NamespaceList.
        if ((m_curObj instanceof NamespaceList == false) &&
			(m_curObj instanceof Namespace == false))
	    {
            return false;
        }
        else
	    {
            return true;
        }
    }
    
    /**
     * Detach the relevant listeners on the enclosed components in this panel as well as
     * any ancillary listeners that are in play for this panel.
     */
    @Override
	protected void detachListeners()
    {
    }

    /**
     * Attach the relevant listeners on the enclosed components in this panel as well as
     * any ancillary listeners that needed to operate for this panel.
     */
    @Override
	protected void attachListeners()
    {
	SwingUtilities.invokeLater(new Runnable()
	    {
		public void run()
		{
		}
	    });
    }

    @Override
	protected void setOutput (Output output) 
    {
	return;
    }
    
    @Override
	protected void updateOutput(Component comp)
    {
    }


    }
