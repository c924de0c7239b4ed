/*
 * Base for tabbed editor panes that show one map-tree object and write edits back to it. setObject
 * records the object and enables or disables this pane's tab. When the pane is showing or a
 * refresh forces it, setObject also clears the fields and calls the matching set method inside
 * init mode. Subclasses attach their field listeners in attachListeners and remove them in
 * detachListeners, so loading the fields triggers no writes. Focus, key and change events call
 * updateObj, which runs the update method for the current object's type and then tells the tree
 * model that the node changed.
 */
package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.Column;
import com.ralnoro.sxle.map.Map;
import com.ralnoro.sxle.map.MapTreeModel;
import com.ralnoro.sxle.map.Namespace;
import com.ralnoro.sxle.map.NamespaceList;
import com.ralnoro.sxle.map.Output;
import com.ralnoro.sxle.map.Table;

import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeModelEvent;

public abstract class MapGriddedPanel
        extends GriddedPanel
        implements
            FocusListener,
            KeyListener,
            ChangeListener
{
    /**
     * Set by the public setObject; the fire helpers build their events from m_te's source and
     * path, so that setObject must have been called first.
     */
    private MapTreeModel m_mtm = null;
    private TreeModelEvent m_te = null;
    protected Object m_curObj = null;
    /**
     * Nesting depth of init mode; listeners are detached when it goes from 0 to 1 and reattached
     * when it returns to 0.
     */
    protected int m_semInit = 0;
    // tab index of this pane in the parent tabbed pane
    protected int m_index;
    protected static final boolean EVT_TRACE = false;

    /**
     * index must be this pane's tab index in the parent JTabbedPane, because setObject casts the
     * parent and enables or disables that tab.
     */
    public MapGriddedPanel(int index)
    {
        this(new Insets(3, 3, 3, 3));
        m_index = index;
    }

    protected MapGriddedPanel(Insets insets)
    {
        super(insets);
    }

    protected abstract void updateMap(java.awt.Component c);

    protected abstract void updateTable(java.awt.Component c);

    protected abstract void updateColumn(java.awt.Component c);

    protected abstract void updateNamespaceList(java.awt.Component c);

    protected abstract void updateOutput(java.awt.Component c);

    protected abstract void setMap(Map m);

    protected abstract void setTable(Table t);

    protected abstract void setColumn(Column c);

    protected abstract void setNamespaceList(NamespaceList n);

    protected abstract void setOutput(Output o);

    protected abstract void enableComponents();

    protected abstract void clear();

    protected abstract boolean checkEnabled();

    protected abstract void detachListeners();

    protected abstract void attachListeners();

    public void setObject(Object o, MapTreeModel mtm, TreeModelEvent te)
    {
        m_mtm = mtm;
        m_te = te;
        setObject(o);
    }

    public void focusGained(FocusEvent fevt)
    {
        java.awt.Component c = fevt.getComponent();
        updateObj(c);
    }

    public void refresh()
    {
        setObject(m_curObj, true);
    }

    private void setObject(Object o)
    {
        setObject(o, false);
    }

    /**
     * The tab's enabled state is updated even while the pane is hidden, but the fields are filled
     * only when the pane is showing or force is true, as refresh passes. The type checks are
     * separate ifs, so an object of several of these types gets each matching set method.
     */
    private void setObject(Object o, boolean force)
    {
        m_curObj = o;
        JTabbedPane tabber = (JTabbedPane) getParent();
        tabber.setEnabledAt(m_index, checkEnabled());
        if (!force && !isShowing())
            return;
        enterInitMode();
        clear();
        if (o instanceof Namespace)
        {
            Namespace ns = (Namespace) o;
            // A Namespace is shown and edited through its parent, and m_curObj keeps that parent
            // for later updateObj calls.
            o = m_curObj = ns.getParent();
        }
        enableComponents();
        if (o instanceof Map)
            setMap((Map) o);
        if (o instanceof Table)
            setTable((Table) o);
        if (o instanceof Column)
            setColumn((Column) o);
        if (o instanceof NamespaceList)
            setNamespaceList((NamespaceList) o);
        if (o instanceof Output)
            setOutput((Output) o);
        exitInitMode();
    }

    /**
     * Writes edits from component c into the current object. The Namespace-to-parent step runs
     * before the NamespaceList check, so a namespace edit goes to its parent list. The tree is not
     * notified during init mode, while the fields are being loaded.
     */
    public void updateObj(java.awt.Component c)
    {
        if (m_curObj == null)
            return;

        if (m_curObj instanceof Map)
            updateMap(c);
        if (m_curObj instanceof Table)
            updateTable(c);
        if (m_curObj instanceof Column)
            updateColumn(c);
        if (m_curObj instanceof Namespace)
        {
            m_curObj = ((Namespace) m_curObj).getParent();
        }
        if (m_curObj instanceof NamespaceList)
            updateNamespaceList(c);
        if (m_curObj instanceof Output)
            updateOutput(c);
        if (!inInitMode() && m_mtm != null && m_te != null)
            m_mtm.fireTreeNodesChanged(m_te);
    }

    public void focusLost(FocusEvent fevt)
    {
        java.awt.Component c = fevt.getComponent();
        updateObj(c);
    }

    protected java.awt.Color stateColor(boolean enabled)
    {
        java.awt.Color enabledColor = UIManager.getColor("ComboBox.background");
        java.awt.Color disabledColor = UIManager.getColor("TextField.inactiveBackground");
        if (enabled)
            return enabledColor;
        return disabledColor;
    }

    /**
     * keyPressed, keyTyped and keyReleased each call updateObj, so one keystroke writes back and
     * notifies the tree up to three times.
     */
    public void keyPressed(KeyEvent ke)
    {
        java.awt.Component c = ke.getComponent();
        updateObj(c);
    }

    public void keyTyped(KeyEvent ke)
    {
        java.awt.Component c = ke.getComponent();
        updateObj(c);
    }

    public void keyReleased(KeyEvent ke)
    {
        java.awt.Component c = ke.getComponent();
        updateObj(c);
    }

    public void stateChanged(ChangeEvent ce)
    {
        Object o = ce.getSource();
        if (o instanceof java.awt.Component)
            updateObj((java.awt.Component) o);
    }

    /**
     * Synchronized with exitInitMode so that the counter and listener toggling stay paired. For
     * example, enter, enter, exit leaves m_semInit at 1 with listeners still detached.
     */
    protected synchronized void enterInitMode()
    {
        if (m_semInit++ == 0)
            detachListeners();
    }

    protected synchronized void exitInitMode()
    {
        // The assert is checked only when assertions are enabled; otherwise an unmatched exit
        // drives the counter negative.
        assert (m_semInit > 0);
        if (--m_semInit == 0)
            attachListeners();
    }

    protected boolean inInitMode()
    {
        return m_semInit > 0;
    }

    /**
     * Reuses the stored event's source and tree path, so the children are reported relative to the
     * node this pane edits; each index must match the object at the same position in obs.
     */
    protected void fireTreeNodesInserted(int[] indices, Object[] obs)
    {
        TreeModelEvent e = new TreeModelEvent(m_te.getSource(), m_te.getTreePath(), 
                                              indices, obs);
        m_mtm.fireTreeNodesInserted(e);
    }
    
    protected void fireTreeNodesRemoved(int[] indices, Object[] obs)
    {
        TreeModelEvent e = new TreeModelEvent(m_te.getSource(), m_te.getTreePath(), 
                                              indices, obs);
        m_mtm.fireTreeNodesRemoved(e);
    }
    
    protected void fireTreeNodesChanged(int[] indices, Object[] obs)
    {
        TreeModelEvent e = new TreeModelEvent(m_te.getSource(), m_te.getTreePath(), 
                                              indices, obs);
        m_mtm.fireTreeNodesChanged(e);
    }
}
