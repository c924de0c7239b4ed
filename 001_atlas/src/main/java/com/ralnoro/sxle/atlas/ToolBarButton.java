package com.ralnoro.sxle.atlas;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public class ToolBarButton extends JButton
{
    /** icon-only toolbar button for the given action, with tooltip */
    public ToolBarButton(Action act, String tip)
    {
       super((Icon) act.getValue(Action.SMALL_ICON));
       getAccessibleContext().setAccessibleName(tip);
       setAction(act);
       // setAction copies the action's name and tooltip onto the button, so text is cleared and
       // the tooltip set afterwards.
       setText(null);
       setToolTipText(tip);
    }
}
