package com.ralnoro.sxle.atlas;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * Base action whose menu text, mnemonic and icon
 * are taken from the resource bundle.
 * 
 */
public abstract class SaneAction extends AbstractAction implements Action
{
    /** Resource bundle reference used to externalize all displayed resources */
    private static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");

    /**
     * Key to store the menu text mnemonic index with an Action instance.
     */
    public static final String MNEMONIC_INDEX = "MnemonicIndex";

    /**
     * Defines an <code>Action</code> object whose text and icon come from the given resource keys.
     */
    public SaneAction (String resActionName, String resImageName)
    {
       // The menu text must exist before init runs, because NAME and MNEMONIC_KEY are both read
       // from it.
       super();
       init(resActionName, resImageName);
    }

    /** base constructor (no resource keys, no icon) */
    public SaneAction()
    {
        super();
        // No resource keys, so the menu text is built from a null key and no icon is set.
        init(null, null);
    }

    /** reference to this action's menutext */
    private MenuText m_menuText = null;

    /** reference to this action's icon */
    private SaneIcon m_icon = null;

    /** reference to this action's event */
    private ActionEvent m_actEvent = null;

    /**
     * define predicate() as an abstract method, implemented by each instance.
     */
    protected abstract void predicate();

    /**
     * Provide an Resource Bundle Key to pull all our info from the ResourceBundle
     */
    private void init(String resActionName, String resImageName)
    {
        m_menuText = new MenuText(resActionName);
        putValue(AbstractAction.NAME, m_menuText.getText());
        // The icon is optional: without an image key SMALL_ICON stays unset and getIcon() returns
        // null.
        if (resImageName != null) {
            m_icon = new SaneIcon(resImageName);
            putValue(AbstractAction.SMALL_ICON, m_icon);
        }
        putValue(AbstractAction.MNEMONIC_KEY, new Integer(m_menuText.getMnemonic()));
    }

    /** return the m_menuText's value (without the shortcut underscore) */
    public String getName()
    {
        return m_menuText.getText();
    }

    /** return this action's menu text (text, mnemonic and mnemonic index) */
    public MenuText getMenuText()
    {
        return m_menuText;
    }

    /** return the small icon used for representing this action */
    public SaneIcon getIcon()
    {
        return m_icon;
    }

    /** 
     * stores the event and runs predicate() later on the event dispatch thread
     */
    public void actionPerformed(final ActionEvent event)
    {
        // The event is kept because predicate() runs later and takes no arguments; a second action
        // before that run replaces it.
        m_actEvent = event;

        // predicate() runs on a later turn of the event dispatch thread, after actionPerformed has
        // returned, not inside it.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                predicate();
            }
        });
    }

      private static final boolean LATER = true;
}
