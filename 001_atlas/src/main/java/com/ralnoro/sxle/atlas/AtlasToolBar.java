/*
 * Builds the main frame's horizontal rollover toolbar: after construction, init adds buttons bound
 * to the parent's file and auto-map actions, in groups split by fixed-size separators.
 * updateActions then keeps each button's enabled state in step with its action.
 */
package com.ralnoro.sxle.atlas;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JToolBar;

public class AtlasToolBar
extends
		 JToolBar
{
	// localized messages from resources file
	static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");

	// references to parent windows and subordinates
	final AtlasMainFrame m_parent;
	
	private static int m_height = 28;
	/**
	 * Separator is 8 wide and 30 high (28 + 2).
	 */
	private static Dimension m_dSeparator = new Dimension(8,m_height+2);

	public AtlasToolBar(AtlasMainFrame parent)
	{
		super(res.getString("MenuTools.txt"),JToolBar.HORIZONTAL);
		setRollover(true);
		m_parent = parent;
	}

	public void init()
	{

		// The order of add calls sets the left-to-right button order.
		add(new ToolBarButton(m_parent.onFileOpenXML,res.getString("ToolTipOpenXML.txt")));
		addSeparator(m_dSeparator);

		add(new ToolBarButton(m_parent.onFileOpenXSD,res.getString("ToolTipOpenXSD.txt")));
		addSeparator(m_dSeparator);

		add(new ToolBarButton(m_parent.onFileOpenMap,res.getString("ToolTipOpenMap.txt")));
		add(new ToolBarButton(m_parent.onFileSaveMap,res.getString("ToolTipSaveMap.txt")));
		addSeparator(m_dSeparator);

		add(new ToolBarButton(m_parent.onFileSaveSAS,res.getString("ToolTipSaveSAS.txt")));
		// The flag is read only once, here, so changing it later neither adds nor removes the
		// auto-map buttons.
		if (XMLAtlasContext.autoMapEnabled)
		{
			addSeparator(m_dSeparator);
			add(new ToolBarButton(m_parent.onAutoMap,res.getString("ToolTipAutoMap.txt")));
			add(new ToolBarButton(m_parent.onAutoMapXSD,res.getString("ToolTipAutoMapXSD.txt")));
		}

	}

	// handle enabling/disabling actions
	public void updateActions()
	{
		for (int c=0; c<getComponentCount(); c++)
		{
			Component comp = getComponent(c);
			if (comp instanceof ToolBarButton)
			{
				ToolBarButton tbb = (ToolBarButton) comp;
				Action a = tbb.getAction();
				// A button without an action stays disabled; the rest copy their action's current
				// isEnabled result.
				tbb.setEnabled(a != null && a.isEnabled());
			}
		}
	}

}
