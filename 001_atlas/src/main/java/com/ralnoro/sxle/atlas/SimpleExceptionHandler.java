/*
 * Builds a fatal-error report from a throwable (exception class, application version, message and
 * at most ten stack frames) and shows it in an error dialog owned by the main frame, then ends the
 * process with status -1. When debug mode is on, the dialog offers OK and Cancel, and Cancel
 * rethrows the throwable to the caller instead of exiting.
 */
package com.ralnoro.sxle.atlas;

import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Minimal Exception handler that shows a fatal error dialog and exits.
 */
public class SimpleExceptionHandler
{
    /** Resource bundle reference used to externalize displayed text */
    private static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");

    public SimpleExceptionHandler()
    {

    }

    public void handle(Throwable t) throws Throwable
    {
        JOptionPane errDlg = new JOptionPane();
        errDlg.setOptions(new String[]
        { res.getString("ButtonClose.txt") });
        String msg = res.getString("FATALERR.txt") + "\n" + "\n";
        msg += res.getString("FATALCONTACT.txt") + ":\n\n";
        msg += "    Exception: " + t.getClass().getName() + "\n";
        String errTxt = t.getLocalizedMessage();
        // Throwable.toString() with a null message yields just the class name, so Detail is never
        // printed as null.
        if (errTxt == null) errTxt = t.toString();
        msg += "    Version: " + XMLAtlasContext.getVersion() + "\n";
        msg += "    Detail: " + errTxt + "\n" + "\n";

        StackTraceElement ste[] = t.getStackTrace();
        if (ste != null)
        {
            // Caps the listing at ten frames: a 25-frame trace shows frames 0 to 9, and a 3-frame
            // trace shows all three.
            for (int i = 0; i < Math.min(ste.length, 10); i++)
            {
                msg += "    " + ste[i].getClassName();
                msg += "." + ste[i].getMethodName();
                // Frames without a source file name, such as native ones, get no file:line suffix.
                if (ste[i].getFileName() != null)
                {
                    msg += "(" + ste[i].getFileName();
                    msg += ":" + ste[i].getLineNumber() + ")";
                }
                msg = msg + "\n";
            }
        }
        msg += "\n" + res.getString("FATALEXIT.txt");
        if (XMLAtlasContext.debugEnabled)
        {
            msg += "\n\nDEBUG MODE: OK to exit, Cancel to throw exception.";

            int rc = JOptionPane.showConfirmDialog(XMLAtlasContext.getMainFrame(), msg,
                    res.getString("ErrTrapTitle.txt"), JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.ERROR_MESSAGE);
            t.printStackTrace();
            // Only an explicit Cancel rethrows; closing the dialog returns CLOSED_OPTION, which
            // falls through to exit.
            if (rc == JOptionPane.CANCEL_OPTION) throw (t);

            System.exit(-1);
        }
        else
        {
            // Here the trace is printed before the dialog, and the process exits however the
            // dialog is dismissed.
            t.printStackTrace();
            JOptionPane.showConfirmDialog(XMLAtlasContext.getMainFrame(), msg, res
                    .getString("ErrTrapTitle.txt"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
        }
    }
}
