package com.ralnoro.sxle.map;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.SortedMap;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * A very simple implementation of the File class appropriate for
 * loading and interpreting XML files.
 */
public class XMLFile extends File {

    /** serialize */
    private static final long serialVersionUID = -3634734482389718149L;

    // These fields are required to keep things straight
    // around the BOM characters discovered at the front of
    // many XML files.
    String        m_encoding = null; // BOM-detected encoding. May be null.
    // BOM data length
    int           m_BOMlen = 0;

    // These are used read the file into a byte buffer.
    // Later, the byte buffer is decoded into a CharBuffer
    // of the correct encoding.
    FileInputStream m_fis = null;
    /**
     * The stream and channel stay open from construction until close(). getContents() maps the
     * file through m_fc, so closing either one earlier makes later reads fail.
     */
    FileChannel     m_fc = null;

    /** Resources */
    static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.map.Resources");

    /** Line separator for pop-up messages */
    private static final String EOL = System.getProperty("line.separator");

    /**
     * Constructor
     * 
     * @param pathname path string to an XML file
     * @throws FileNotFoundException if the file cannot be opened
     * @throws IOException if the start of the file cannot be read
     */
    public XMLFile(String pathname) throws FileNotFoundException, IOException {
        super(pathname);
       // Set up initial parameters from the file content
       try {
          // Opening the file here means a missing or unreadable path fails construction with
          // FileNotFoundException, not a later call.
          m_fis = new FileInputStream(this);
          m_fc = m_fis.getChannel();
          // detectBOM() reads through m_fc, so the channel must exist before this call.
          detectBOM();
       }
       catch (IOException e) {
          throw e;
       }
    }

    /**
     * Constructor
     * 
     * @param file an existing File object
     * @throws FileNotFoundException if the file cannot be opened
     * @throws IOException if the start of the file cannot be read
     */
    public XMLFile(File file) throws FileNotFoundException, IOException {
        super(file.getPath());
       // Set up initial parameters from the file content
       try {
          m_fis = new FileInputStream(this);
          m_fc = m_fis.getChannel();
          detectBOM();
       }
       catch (IOException e) {
          throw e;
       }
    }

    /** 
     * @return the encoding detected by checking BOM, or forced by a data transfer.
     */
    public String getEncoding() {
        return m_encoding;
    }

    /**
     * Force an encoding specification.
     * @param encoding
     */
    public void setEncoding(String encoding) {
        m_encoding = encoding;
    }

    /** 
     * Exacting BOM detection. Note that either order or padding is required.
     * If any of the popular encodings are seen forward or reversed, but not padded correctly
     * an "unknown" encoding will result.  Every BOM specification seen takes a xxxx0000
     * form, but we include a more appropriate test for forward and backwards as well.
     * @throws IOException, if one is encountered
     */
    private void detectBOM() throws IOException {
       /* Some simple cases, as seen by Java */
       /*
        * UTF-16, big-endian  -->  ==   -2   -1    0    w
        * UTF-16, little-endian  -->   -1   -2    w    0
        * UTF-32, big-endian  -->    0    0   w \u003d
        * UTF-32, little-endian  -->  w \u003d    0    0
        * UTF-8  -->   -17   -69   -65   w
        */
       m_encoding = null;
       // Both fields are reset so that a repeat call cannot keep a result from an earlier
       // detection.
       m_BOMlen = 0;
       // Read the first four bytes of the file
       ByteBuffer code = ByteBuffer.allocateDirect(4);
       try {
          // This is a positional read at offset 0, so it does not move the channel position.
          // allocateDirect zero-fills the buffer, so a file shorter than four bytes is compared
          // with zeros in the unread slots.
          m_fc.read(code, 0L);
       }
       catch (IOException e) {
          throw e;
       }

       // Absolute get(index) ignores the buffer position, so no flip() is needed after the read.
       byte b1 = code.get(0);
       byte b2 = code.get(1);
       byte b3 = code.get(2);
       byte b4 = code.get(3);

       // The tests are separate ifs, not else-if, so a later match overwrites an earlier one. Each
       // test needs all four bytes exact, so two patterns that share a leading pair do not
       // collide.
       if (b1 == (byte) 0xFF && b2 == (byte) 0xFE &&
           b3 == (byte) 0x3C && b4 == (byte) 0x00) {
           // UTF-16LE = xxxx0000
           m_encoding = "UTF-16LE";
           // Only the two BOM bytes are counted here. The BOM-less pattern tests below leave
           // m_BOMlen at 0.
           m_BOMlen = 2;
       }
       if (b1 == (byte) 0xFE && b2 == (byte) 0xFF &&
           b3 == (byte) 0x00 && b4 == (byte) 0x3C) {
           // UTF-16BE = xxxx0000
           m_encoding = "UTF-16BE";
           m_BOMlen = 2;
       }
       // There is no BOM in this case. The encoding is inferred from where the zero bytes fall,
       // and m_BOMlen stays 0.
       if (b1 == (byte) 0x3C && b2 == (byte) 0x00 &&
           b3 == (byte) 0x3F && b4 == (byte) 0x00) {
           // UTF-16LE = xxxx0000
           m_encoding = "UTF-16LE";
       }
       if (b1 == (byte) 0x00 && b2 == (byte) 0x3C &&
           b3 == (byte) 0x00 && b4 == (byte) 0x3F) {
           // UTF-16BE = xxxx0000
           m_encoding = "UTF-16BE";
       }
       // This shares its first two bytes with the UTF-16LE BOM test above and differs only in the
       // trailing pair.
       if (b1 == (byte) 0xFF && b2 == (byte) 0xFE &&
           b3 == (byte) 0x00 && b4 == (byte) 0x00) {
           // UTF-32LE = xxxx0000
           m_encoding = "UTF-32LE";
           m_BOMlen = 4;
       }
       if (b1 == (byte) 0x00 && b2 == (byte) 0x00 &&
           b3 == (byte) 0xFE && b4 == (byte) 0xFF) {
           // UTF-32BE = xxxx0000
           m_encoding = "UTF-32BE";
           m_BOMlen = 4;
       }
       if (b1 == (byte) 0x3C && b2 == (byte) 0x00 &&
           b3 == (byte) 0x00 && b4 == (byte) 0x00) {
           // UTF-32LE = xxxx0000
           m_encoding = "UTF-32LE";
       }
       if (b1 == (byte) 0x00 && b2 == (byte) 0x00 &&
           b3 == (byte) 0x00 && b4 == (byte) 0x3C) {
           // UTF-32BE = xxxx0000
           m_encoding = "UTF-32BE";
       }
       if (b1 == (byte) 0xEF && b2 == (byte) 0xBB && b3 == (byte) 0xBF) {
           // UTF-8 = xxxxxxxx
           m_encoding = "UTF-8";
           m_BOMlen = 3;
       }
       if (b1 == (byte) 0x4C && b2 == (byte) 0x6F && b3 == (byte) 0xA7 && b4 == (byte) 0x94) {
          // EBCDIC = xxxxxxxx
          m_encoding = "IBM037";
       }
    }

    /**
     * @return a CharBuffer from a MappedByteBuffer of the File's contents, decoded
     * per the prescription supplied (if there was one), or per the Default encoding of the
     * current locale.
     * @throws IOException 
     */
    public CharBuffer getContents() throws IOException  {
        // Create a MappedByteBuffer onto the file input stream, past any byte-order mark
        MappedByteBuffer txtMBB = m_fc.map(FileChannel.MapMode.READ_ONLY, m_BOMlen, this.length() - m_BOMlen);

        // Assign a default encoding, if necessary
        if (m_encoding == null)
            m_encoding = getDefaultEncoding().name();

        // Protect against bad specification
        Charset           charset;
        // An unknown or unsupported name shows a dialog listing every available charset and
        // returns null, so callers must handle a null result. A null m_encoding has already been
        // replaced by the default name, and that name persists for later calls.
        try {
            charset = Charset.forName(m_encoding);
        }
        catch (Exception e) {
            String msg = e.toString();
            msg += EOL + EOL +
                   res.getString("MsgAvailableEncodings.txt") + EOL;
            SortedMap<String, Charset> map = Charset.availableCharsets();
            Iterator<String> it = map.keySet().iterator();
            int ctr = 0;
            while(it.hasNext()) {
                String charsetName = it.next();
                // The counter is pre-incremented, so a line break follows the 8th, 16th, ... name,
                // and a space follows the others.
                msg += charsetName + ((++ctr % 8 == 0) ? EOL : " ");
            }

            JOptionPane.showMessageDialog(null, msg, 
                    res.getString("MsgErrEncoding.txt"), JOptionPane.ERROR_MESSAGE);
            return null;
        }
        // Load the decoder
        CharsetDecoder    cd = charset.newDecoder();

        // Decode the mapped bytes into characters
        CharBuffer        cb = cd.decode(txtMBB);

        // newDecoder() reports malformed input by default. Bytes that do not fit the encoding make
        // decode() throw CharacterCodingException, an IOException, rather than yield replacement
        // characters.
        return(cb);
    }

    /**
     * Provide a list of the known encodings
     * @return the list of charset names, in sorted order
     */
    public static Vector<String> getEncodings() {
        // availableCharsets() is a sorted map keyed by canonical name, so the vector comes out in
        // that order without aliases.
        SortedMap<String, Charset> charsets = Charset.availableCharsets();
        Vector<String> enc = new Vector<String>(charsets.size());
        Iterator<String> it = charsets.keySet().iterator();
        while(it.hasNext()) {
            enc.add(it.next());
        }
        return(enc);
    }

    /**
     * @return the actual default Charset (one of the system defaults),
     * falling back to UTF-8 if the default name is not supported.
     */
    public static Charset getDefaultEncoding() {
        // The reader on System.in reports the platform default charset name.
        InputStreamReader isr = new InputStreamReader(System.in);
        String defEnc = isr.getEncoding();
        Charset defCharset = null;
        Charset utfCharset = null;

        try {
            // UTF-8 is looked up first so that the catch below already has it as the fallback.
            // Swapping these two lines would return null when the default name is rejected.
            utfCharset = Charset.forName("UTF-8");
            defCharset = Charset.forName(defEnc);  // User default
        }
        catch (Exception e) {
            defCharset = utfCharset;
            // Every Java platform must support UTF-8, so this is null only if that lookup itself
            // failed.
            if (defCharset == null)
                e.printStackTrace();
        }
        return(defCharset);
    }

    /**
     * Close the underlying channel and input stream.
     */
    public void close()  {
        // Each close failure is ignored so that the other close still runs. After this call
        // getContents() can no longer map the file.
        if (m_fc != null)
           try {
              m_fc.close();
           }
           catch (IOException e) {
              // ignore
           }
        if (m_fis != null)
           try {
              m_fis.close();
           }
           catch (IOException e) {
              // ignore            
           }

    }
}
