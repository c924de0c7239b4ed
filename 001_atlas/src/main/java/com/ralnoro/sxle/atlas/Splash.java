package com.ralnoro.sxle.atlas;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Splash screen window, shown centered on the screen for a given time.
 */
@SuppressWarnings({ "serial" })
public class Splash extends JWindow
{
    /** i18n Resource Bundle */
    static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");

    /**
     * Shows the splash image and hides it after <code>waitTime</code> milliseconds
     * or when the user clicks on it.
     */
    public Splash(Frame f, final int waitTime)
    {
        // Create the window
        super(f);

        // Set the window's bounds, centering the window
        JLabel label = new JLabel(new SaneIcon("Splash.image"));
        getContentPane().add(label, BorderLayout.CENTER);
        // pack() sizes the window before it is centered.
        pack();

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension labelDim = label.getPreferredSize();
        // Centering uses the default toolkit's screen size, so the window may not sit centered on
        // a multi-screen setup.
        setLocation(screenSize.width / 2 - (labelDim.width / 2), screenSize.height / 2
                - (labelDim.height / 2));

        addMouseListener(new MouseAdapter()
        {
            /** 
             * Hides and disposes the splash when the user clicks on it.
             */
            public void mousePressed(MouseEvent me)
            {
                // A click closes the splash early; the timed close still runs later on the already
                // disposed window.
                setVisible(false);
                dispose();
            }
        });

        final int pause = waitTime;

        // the splasher thread sleeps, then the executioner hides
        // the splash on the event dispatch thread
        final Runnable executioner = new Runnable()
        {
            public void run()
            {
                setVisible(false);
                dispose();
            }
        };
        final Runnable splasher = new Runnable()
        {
            public void run()
            {
                try
                {
                    // Sleeping happens off the event dispatch thread so the UI keeps running;
                    // invokeAndWait moves the hide back onto it.
                    Thread.sleep(pause); // wait for 'pause' millisecs
                    SwingUtilities.invokeAndWait(executioner);
                }
                catch (Exception e)
                {
                    // If the sleep is interrupted or the close fails, the error is only printed
                    // and the splash stays up until clicked.
                    e.printStackTrace();
                }
            }
        };
        // The window is shown before the thread starts, so the wait counts from when it appears.
        setVisible(true);

        // An unknown thread-name key throws before the thread starts, leaving the splash visible.
        Thread splashThread = new Thread(splasher, res.getString("SplashThreadName.txt"));
        splashThread.start();
    }
}
