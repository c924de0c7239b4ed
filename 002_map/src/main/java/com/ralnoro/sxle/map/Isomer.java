package com.ralnoro.sxle.map;

import java.util.ArrayList;

/**
 * An individual node in a SAS object, its own Atom <i>and</i> a copy of those of
 * its ancestors is the complete story of this datum's existence.
 *
 */
public class Isomer extends Molecule {
    private static final long serialVersionUID = -5248340251753589220L;

    private int m_maxLen = 0; // Maximum length of values
    public Counter m_refCount = null;
    private int m_probDatatype = 0; // XSI type as enumerated in Datatype.
    private ArrayList<String> m_enumData = null;

    /**
     * ZeroParmCtor
     */
    public Isomer() {
    }

    /**
     * Copy constructor; children, counter and enumerated data are shared.
     * @param iso Isomer to copy
     */
    public Isomer(Isomer iso) {
        // The parent is copied as is. The copy therefore points at the same parent as the source.
        setName(iso.getName());
        m_description = iso.m_description;
        m_hasAttrs = iso.m_hasAttrs;
        m_type = iso.m_type;
        m_children = iso.m_children;
        m_probDatatype = iso.m_probDatatype;
        m_refCount = iso.m_refCount;
        m_accumulate = iso.m_accumulate;
        m_maxLen = iso.m_maxLen;
        m_parent = iso.m_parent;
        m_value = iso.m_value;
        m_enumData = iso.m_enumData;
        m_namespace = iso.m_namespace;
    }

    /**
     * 
     * @param iso
     * @return True if type, name and namespace agree.
     */
    public boolean matches(Isomer iso) {
        if(this.getType() != iso.getType()) {
            return false;
        }
        // Names are compared with case, unlike the Format lookups.
        if(this.getName().compareTo(iso.getName()) != 0) {
            return false;
        }

        if(this.getNamespace() == null) {
            if(iso.getNamespace() == null) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            if(iso.getNamespace() == null) {
                return false;
            }
            else {
                return this.getNamespace().matches(iso.getNamespace().getURI());
            }
        }
    }


    /**
     * 
     * @param child
     * @return Reference to existing child with this name, or to new one.
     */
    public Isomer tryAddChild(Isomer child) {
        Isomer sib = null;
        if(child.getNamespace() == null) {
            // Without a namespace, any child with this name counts as a match. With a namespace,
            // the name and the URI must both match.
            sib = (Isomer)getChildNamed(child.getName());
        }
        else {
            sib = (Isomer)getChildMatching(child.getName(), child.getNamespace().getURI());
        }
        if(sib == null) {
            // The child that is added is a copy, so the caller's object is never attached. Callers
            // must continue with the returned reference, which also shares the argument's children
            // and counter.
            Isomer kid = new Isomer(child);
            this.addChild(kid);
            return kid;
        }
        else {
            return sib;
        }
    }

    /**
     * 
     * @return If datatype can be resolved to an XML type, then said type is encoded
     * in an integer according to the definitions in Datatype.
     */
    public int getDatatype() {
        return m_probDatatype;
    }
    /**
     * 
     * @param dtName XSD-compliant type name
     */
    public void setXSDDatatype(String dtName) {
        m_probDatatype = Datatype.simplifyXSDType(dtName);
    }

    /**
     * 
     * @return For GUI display, e.g. AtomTree dlgs: the name with its reference count
     * in round brackets, prefixed by the namespace URI in braces when there is one.
     */
    public String toString() {
        // Without a counter, only the bare name is shown, with no namespace either.
        if(m_refCount == null) return this.getName();
            String nm = this.getName() + "(" + Integer.toString(m_refCount.get()) + ")";
            if(this.hasNamespace()) nm = "{" + m_namespace.getURI() + "}" + nm;
            return nm;
    }

    public int getLength() {
        return m_maxLen;
    }

    /**
     * 
     * @param len
     */
    public void setLength(int len) {
        m_maxLen = len;
    }

    /**
     * 
     * @return True if a datatype has been resolved.
     */
    public boolean hasSample() {
        // kDT_UNKNOWN means no datatype has been resolved.
        return (m_probDatatype == Datatype.kDT_UNKNOWN) ? false : true;
    }

    /**
     * 
     * @return New Sample of this isomer's datatype.
     */
    public Sample getSample() {
        // m_probDatatype is used directly as an index into Datatype.DATATYPE.
        Sample s = new Sample(Datatype.DATATYPE[m_probDatatype]);
        s.setDatatype(m_probDatatype);
        return s;
    }

    /**
     * 
     * @param c Reference to Counter assigned to this isomer.
     */
    public void setCounter(Counter c) {
        m_refCount = c;
    }

    /**
     * 
     * @return Reference to Counter assigned to the Atom.
     */
    public Counter getCounter() {
        return m_refCount;
    }

    /**
     * 
     * @return True if an ancestor has the same name.
     */
    public boolean isRecursive() {
        // Only names are compared, with case. Namespaces are ignored, so same-named ancestors in
        // different namespaces still count as recursion.
        Atom p = this.getParent();
        while(p != null) {
            if(p.getName().compareTo(getName()) == 0)
                return true;
            p = p.getParent();
        }
        return false;
    }

    /**
     * If isomer has enumerated data values.
     * @return True if there is at least one enumerated value.
     */
    public boolean hasEnum() {
        return (m_enumData == null || m_enumData.size() <= 0)? false : true;
    }

    /**
     * Get enumerated data (values), if any.
     * @return List of enumerated values.
     */
    public ArrayList<String> getEnum() {
        return m_enumData;
    }

    /**
     * Set enumerated values.
     * @param data List of values.
     */
    public void setEnum(ArrayList<String> data) {
        m_enumData = data;
    }

    /**
     * Add an enumerated value.
     * @param val Value to add.
     */
    public void addEnumValue(String val) {
        // The list is created on the first add, so getEnum stays null until then or until setEnum.
        if(m_enumData == null) m_enumData = new ArrayList<String>();
        m_enumData.add(val);
    }
}
