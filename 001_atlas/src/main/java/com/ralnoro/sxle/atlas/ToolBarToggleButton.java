package com.ralnoro.sxle.atlas;

import javax.swing.Action;
import javax.swing.JToggleButton;

public class ToolBarToggleButton extends JToggleButton
{
    /** text-less toggle button for the given action, initially selected */
    public ToolBarToggleButton(Action act, String tip)
    {
       super(act);
       getAccessibleContext().setAccessibleName(tip);
       setRolloverEnabled(false);
       // Clears the text the action supplied. setSelected(true) starts the button pressed and
       // fires no ActionEvent.
       setText(null);
       setToolTipText(tip);
       setSelected(true);
    }
}
