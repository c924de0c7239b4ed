package com.ralnoro.sxle.atlas;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for one file extension. Directories are always shown.
 */
public class ExtensionFileFilter extends FileFilter {

	/** extension without the dot, compared ignoring case */
	private String m_extension;

	/** shown as it is in the chooser's file type list */
	private String m_description;

	public ExtensionFileFilter(String extension, String description) {
		m_extension = extension;
		m_description = description;
	}

	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		return dot >= 0
				&& name.substring(dot + 1).equalsIgnoreCase(m_extension);
	}

	public String getDescription() {
		return m_description;
	}
}
