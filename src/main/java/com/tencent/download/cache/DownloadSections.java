/*
 * Tracks per-section download progress as start, end and current byte positions, keyed by section
 * index in a concurrent map, alongside a hidden ".name.dltmp" file in the download directory.
 * loadSections reads that file as a long file size followed by three longs per section. It
 * replaces the map, file size and temp file reference only when every requested section is read
 * and none ends past fileSize - 1. bindFile sets the temp file path without reading it, and clear
 * deletes that file and empties the map.
 */
package com.tencent.download.cache;

import com.tencent.smtt.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DownloadSections {
	public static final class Section {
		public long currentPos;
		long endPos;
		public int sectionId = -1;
		public long startPos;

		protected Section(int sectionId) {
			this.sectionId = sectionId;
		}

		@Override
		public final String toString() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("sectionId=").append(this.sectionId).append(",startPos=").append(this.startPos)
					.append(",endPos=").append(this.endPos).append(",currentPos=").append(this.currentPos)
					.append(",");
			return buffer.toString();
		}
	}

	Map sections = new ConcurrentHashMap();
	protected File tempFile;
	protected long fileSize;

	public final Section getSection(int sectionId) {
		return (Section) this.sections.get( sectionId);
	}

	/**
	 * A new section covers nothing yet: endPos -1 marks an unset end, and any existing section
	 * with the same id is replaced.
	 */
	public final Section createSection(int sectionId) {
		Section section = new Section( sectionId);
		section.startPos = 0;
		section.endPos = -1;
		section.currentPos = 0;
		this.sections.put( sectionId, section);
		return section;
	}

	public final void clear() {
		Logger.log(DownloadSections.class.getSimpleName(), "clear, clearFiles=true");
		deleteTempFile();
		this.sections.clear();
	}

	/**
	 * For example ("/d", "a.apk") gives "/d/.a.apk.dltmp", a hidden file beside the download.
	 */
	private static File tempFileOf(String cdir, String cpName) {
		return new File(cdir, new StringBuilder().append(".").append(cpName).append(
				  ".dltmp").toString());
	}

	protected final void deleteTempFile() {
		File tempFile = this.tempFile;
		if ((tempFile != null) && (tempFile.exists()))
			tempFile.delete();
	}

	public final boolean loadSections(String fileDir, String fileName, long fileSize, int nSectionCount) {
		boolean bReturn = true;
		// Sections go into a local map so that a failed or partial read leaves this object's state
		// unchanged.
		Map sections = new ConcurrentHashMap();
		long nReadFileSize = 0L;
		File tempFile = tempFileOf(fileDir, fileName);
		RandomAccessFile rf = null;
		if ((tempFile != null) && (tempFile.exists())) {
			try {
				rf = new RandomAccessFile( tempFile, "r");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				bReturn = false;
			}
			if (rf != null) {
				// Layout: file size, then startPos, endPos and currentPos for each section
				try {
					try {
						nReadFileSize = rf.readLong();
					} catch (Exception e) {
						e.printStackTrace();
						bReturn = false;
					}
					if (bReturn) {
						int i = 0;
						// With nSectionCount 2 the file must hold 8 + 2 * 24 = 56 bytes; a shorter
						// file makes readLong throw EOFException and the load fails.
						while (i < nSectionCount) {
							try {
								Section section = new Section( i);
								section.startPos = rf.readLong();
								section.endPos = rf.readLong();
								section.currentPos = rf.readLong();
								sections.put( i, section);
								i++;
							} catch (Exception e) {
								e.printStackTrace();
								bReturn = false;
								break;
							}
						}
					}
				} finally {
					if (rf != null)
						try {
							rf.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			}
		} else {
			bReturn = false;
		}
		if (bReturn) {
			if (sections.size() == nSectionCount) {
				int count = 0;
				while (count < nSectionCount) {
					Section section = (Section) sections.get( count);
					// This rejects records that do not fit a file of fileSize bytes: endPos 1000
					// with fileSize 1000 fails, while an unset endPos of -1 passes.
					if ((section != null) && (section.endPos > (fileSize - 1))) {
						bReturn = false;
						break;
					}
					count++;
				}
			} else {
				bReturn = false;
			}
		}
		if (bReturn) {
			this.sections = sections;
			// The stored size comes from the file, not from the fileSize argument, which serves
			// only the bounds check.
			this.fileSize = nReadFileSize;
			this.tempFile = tempFile;
		}
		return bReturn;
	}

	public final long getFileSize() {
		return this.fileSize;
	}

	/**
	 * This sets the path without loading or creating the file, so a later clear deletes that file.
	 */
	public final void bindFile(String fileDir, String cpName) {
		this.tempFile = tempFileOf(fileDir, cpName);
	}
}
