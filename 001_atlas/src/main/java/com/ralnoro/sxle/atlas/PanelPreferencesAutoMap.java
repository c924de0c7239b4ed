/*
 * Edits one preference, whether ordinals are generated, through a single check box.
 * loadPreferences copies the stored value from SXLEContext into a field and the box. Clicking the
 * box copies its state into the field through onMakeOrds, and savePreferences writes the field
 * back.
 */
package com.ralnoro.sxle.atlas;

import com.ralnoro.sxle.map.SXLEContext;

import java.awt.GridBagConstraints;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class PanelPreferencesAutoMap extends GriddedPanel
{
    private static ResourceBundle res =
                                        ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");

    protected JCheckBox m_ckMakeOrds;
    protected boolean   m_makeOrds;

    public PanelPreferencesAutoMap()
    {
        m_ckMakeOrds = new JCheckBox(onMakeOrds);
        m_ckMakeOrds.getAccessibleContext()
            .setAccessibleName(res.getString("LabelAutoMapGenOrds.txt"));
        addComponent(m_ckMakeOrds, 1, 1);

        JPanel spacer = new JPanel();
        addFilledComponent(spacer, 3, 3, 1, 1, GridBagConstraints.HORIZONTAL);

        JPanel spacer2 = new JPanel();
        addFilledComponent(spacer2, 5, 1, 1, 3, GridBagConstraints.VERTICAL);

    }

    public void loadPreferences()
    {
        m_makeOrds = SXLEContext.genOrdinals();
        m_ckMakeOrds.setSelected(m_makeOrds);
    }

    /**
     * A failure to store the setting is printed and otherwise ignored, so the caller is not told.
     */
    public void savePreferences()
    {
        try
        {
            SXLEContext.updateGenOrdinals(m_makeOrds);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private SaneAction onMakeOrds = new SaneAction("LabelAutoMapGenOrds.txt", null)
    {
        public void predicate()
        {
            m_makeOrds = m_ckMakeOrds.isSelected();
        }
    };

}
