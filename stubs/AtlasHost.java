// Stand-in for a host program that embeds the Atlas (outside code, not part of the Atlas).
// It opens the window embedded, waits until Return or Cancel closes it, and prints the tables
// of the map it gets back.
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

import com.ralnoro.sxle.atlas.AtlasMainFrame;
import com.ralnoro.sxle.map.Logger;
import com.ralnoro.sxle.map.Map;
import com.ralnoro.sxle.map.Table;

public class AtlasHost {
    public static void main(String[] args) throws Exception {
        Logger.init();
        final AtlasMainFrame[] frame = new AtlasMainFrame[1];
        final CountDownLatch closed = new CountDownLatch(1);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame[0] = new AtlasMainFrame(false);
                frame[0].addWindowListener(new WindowAdapter() {
                    public void windowClosed(WindowEvent e) { closed.countDown(); }
                });
                frame[0].setVisible(true);
            }
        });
        closed.await();
        Map map = frame[0].getCurrentMap();
        System.out.println("Map " + map.getName() + ":");
        for (Table t : map.getTables())
            System.out.println("  " + t.getName() + " (" + t.getColumnCount() + " columns)");
        System.exit(0);
    }
}
