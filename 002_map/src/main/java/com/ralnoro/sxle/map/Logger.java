package com.ralnoro.sxle.map;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Static class that keeps an error log pertaining to the current cfs.
 *
 */
public class Logger {

    /**
     * Both lists stay null until init runs. Logging and listener calls assert that they are set,
     * so init must come first.
     */
    private static ArrayList<LogItem> m_log = null; 
    private static ArrayList<ChangeListener> m_listeners = null; // Observers
    static boolean m_verbose = false;

    private Logger() {
    }

    /**
     * Initialize the logger.  Previous log purged.
     */
    public static void init() {
        // Listeners survive a re-init; only the log list is replaced.
        if(m_listeners == null) {
            m_listeners = new ArrayList<ChangeListener>(10);
        }
        m_log = new ArrayList<LogItem>();
        // The verbose flag is read only here. A later change to the context takes effect at the
        // next init.
        Logger.m_verbose = SXLEContext.verboseLogging();
        // The event source is the live log list itself.
        Logger.fireStateChanged(new ChangeEvent(m_log));
    }

    /**
     * Queue an error/warning/info etc. to the log.
     * @param item Item to enter
     */
    public static void log(LogItem item) {
        assert(m_log != null);
        m_log.add(item);
        fireStateChanged(new ChangeEvent(m_log));
    }

    /**
     * Overloaded.  Queues a non-tabulated message.
     * @param event Event description.
     * @param severity Error severity of event.
     */
    public static void log(String event, int severity) {
        assert(m_log != null);
        m_log.add(new LogItem(event, severity));
        fireStateChanged(new ChangeEvent(m_log));
    }
    
    /**
     * Overloaded.  Queues a non-tabulated message "verbosely" (log only if verbose logging turned on).
     * @param event Event description.
     * @param severity Error severity of event.
     */
    public static void logVerbose(String event, int severity) {
        // When verbose is off, the message is dropped outright, not stored at a lower severity.
        if (m_verbose) log(event, severity);
    }

    /**
     * Overloaded.
     * @param event Event description.
     * @param details Name/value pairs of additional information concerning event.
     * @param severity Error severity of event.
     */
    public static void log(String event, ArrayList<Tuple> details, int severity) {
        assert(m_log != null);
        m_log.add(new LogItem(event, details, severity));
        fireStateChanged(new ChangeEvent(m_log));
    }
    
    /**
     * Overloaded.  Log a tabulated message "verbosely" (log only if verbose logging turned on).
     * @param event Event description.
     * @param details Name/value pairs of additional information concerning event.
     * @param severity Error severity of event.
     */
    public static void logVerbose(String event, ArrayList<Tuple> details, int severity) {
        if (m_verbose) log(event, details, severity);
    }

    public static ArrayList<LogItem> getLog() {
        return m_log;
    }

    /**
     * 
     * @param cl Change-ee.
     */
    public static void addChangeListener(ChangeListener cl) {
        assert(m_listeners != null);
        m_listeners.add(cl);
    }

    /**
     * 
     * @param cl Change-ee.
     */
    public static void removeChangeListener(ChangeListener cl) {
        assert(m_listeners != null);
        m_listeners.remove(cl);
    }

    /**
     * Notify all change-ees that the log has changed.
     */
    public static void fireStateChanged(ChangeEvent e) {
        assert(m_listeners != null);
        // Listeners are called on the calling thread, in the order they registered.
        for(int l = 0; l < m_listeners.size(); l++) {
            (m_listeners.get(l)).stateChanged(e);
        }
    }

    // Add error properties to DOM
    private static void writeItemsToDom(Element parent, String name, Document doc) {

        // EventID is the item's position in the list at write time. After the sort in save, that
        // follows timestamp order.
        for(int i = 0; i < m_log.size(); i++) {
            LogItem li = m_log.get(i);
            Element event = doc.createElement(name);
            parent.appendChild(event);

            Element id = doc.createElement("EventID");
            event.appendChild(id);
            id.appendChild(doc.createTextNode(Integer.toString(i)));

            Element desc = doc.createElement("Description");
            event.appendChild(desc);
            desc.appendChild(doc.createTextNode(li.getDescription()));

            Element sev = doc.createElement("Severity");
            event.appendChild(sev);
            String sevText = "";
            switch(li.getSeverity()) {
                case LogItem.kSEV_WARN: sevText = "Warning"; break;
                case LogItem.kSEV_INFO: sevText = "Information"; break;
                // Any severity other than warning or info is written as "Error".
                default: sevText = "Error"; break;
            }
            sev.appendChild(doc.createTextNode(sevText));

            Element tstamp = doc.createElement("Timestamp");
            event.appendChild(tstamp);
            // The timestamp is formatted in the default time zone, and its offset is appended
            // below.
            SimpleDateFormat sdf = new SimpleDateFormat();
            sdf.applyPattern("yyyy-MM-dd'T'HH:mm:ss");

            GregorianCalendar cal = new GregorianCalendar();
            // The offset is taken at the item's own time, so daylight saving applies. For example,
            // an offset of -330 minutes gives min=30 and hrs=5, which is written as "-05:30".
            long tzo = cal.getTimeZone().getOffset(li.getTimestamp().getTime());
            tzo /= 60000L; // mSec -> minutes
            int min = Math.abs((int)(tzo % 60));
            int hrs = Math.abs((int)((tzo / 60) % 24));
            String tztxt = (tzo < 0 ) ? "-" : "+";
            tztxt += (hrs < 10) ? "0" : "";
            tztxt += (Integer.toString(hrs));
            tztxt += ":";
            tztxt += (min < 10) ? "0" : "";
            tztxt += Integer.toString(min); 

            String dt = sdf.format(li.getTimestamp());
            tstamp.appendChild(doc.createTextNode(dt + tztxt));

            if(li.hasDetails()) {
                // loop through tuples
                for(int d = 0; d < li.getDetails().size(); d++) {
                    Tuple tup = li.getDetails().get(d);
                    Element detail = doc.createElement("Detail");
                    // Detail elements go under the root, as siblings of Event. EventID and
                    // DetailID link each one back to its event.
                    parent.appendChild(detail);
                    Element evid = doc.createElement("EventID");
                    detail.appendChild(evid);
                    evid.appendChild(doc.createTextNode(Integer.toString(i)));

                    Element detid = doc.createElement("DetailID");
                    detail.appendChild(detid);
                    detid.appendChild(doc.createTextNode(Integer.toString(d)));

                    Element attr = doc.createElement("Item");
                    detail.appendChild(attr);
                    attr.appendChild(doc.createTextNode(tup.getAttribute()));

                    Element val = doc.createElement("Value");
                    detail.appendChild(val);
                    // A null value is written as empty text.
                    String v = (tup.getValue() == null) ? "" : tup.getValue();
                    val.appendChild(doc.createTextNode(v));
                    
                }
            }
        }
    }

    /**
     * 
     * @param f File to receive log
     */
    static public void save(File f) throws Exception {
        
        // Sort items
        LogItemComparator comp = new LogItemComparator();
        // Passing true keeps the natural order, so the oldest item comes first. The sort reorders
        // the live log in place and fires no change event.
        comp.setMode(LogItemComparator.BY_TIMESTAMP, true);
        Collections.sort(m_log, comp);  // Sort log by timestamp
        
        DocumentBuilderFactory xdbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder xdb = xdbf.newDocumentBuilder();
        Document doc = xdb.newDocument();
        Element root = doc.createElement("XMLMapperLog");
        doc.appendChild(root);
        writeItemsToDom(root, "Event", doc);
        // Write this to file
        TransformerFactory xtf = TransformerFactory.newInstance();
        Transformer xt = xtf.newTransformer();
        xt.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        xt.setOutputProperty(OutputKeys.INDENT, "yes");
        FileOutputStream fos = new FileOutputStream(f);
        try {
            xt.transform(new DOMSource(doc), new StreamResult(fos));
        } finally {
            fos.close();
        }
    }

    /**
     * Returns the last item in the log.
     * @return LogItem or null if log is empty.
     */
    public static LogItem lastItem() {
        // Returns null before init as well as when the log is empty.
        return (m_log == null || m_log.size() == 0) ? null : m_log.get(m_log.size()-1);
    }

    /**
     * Clear the log.
     *
     */
    public static void clear() {
        // Unlike init, this fires no change event and keeps the verbose setting.
        m_log = new ArrayList<LogItem>();
    }
}
