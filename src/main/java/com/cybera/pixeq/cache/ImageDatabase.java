/*
 * Keeps every hashed image in memory and groups images that share any hash. entriesByUri holds one
 * entry per Uri, and entriesByHash maps each hash to its group's list. addEntry is the only place
 * entries are inserted, used both for fresh hashes and by load, so loaded entries are regrouped
 * the same way. save and load write and read a versioned binary file in the app cache directory.
 * Every public method is synchronized.
 */
package com.cybera.pixeq.cache;

import android.net.Uri;

import com.cybera.pixeq.PixeqApplication;
import com.cybera.pixeq.media.ScanCancelFlag;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ImageDatabase {
	private LinkedHashMap<Uri, CacheEntry> entriesByUri;
	/**
	 * Many keys share one list object: each hash of each entry in a group maps to the same
	 * ArrayList.
	 */
	private LinkedHashMap<Long, ArrayList<CacheEntry>> entriesByHash;

	/**
	 * Starts at 0, so the first addition notifies the listener.
	 */
	private long lastNotifyTime;

	public ImageDatabase() {
		this.entriesByHash = new LinkedHashMap<Long, ArrayList<CacheEntry>>();
		this.entriesByUri = new LinkedHashMap<Uri, CacheEntry>();
	}

	public synchronized CacheEntry getEntry(Uri uri) {
		return this.entriesByUri.get(uri);
	}

	public synchronized CacheEntry addEntry(Uri uri, Long[] hashes, int width, int height) {
		CacheEntry entry = this.entriesByUri.get(uri);

		// A known Uri returns the existing entry unchanged, and the new hashes and size are
		// ignored.
		if (entry == null) {
			entry = new CacheEntry(uri, findFile(uri), hashes, width, height);

			this.entriesByUri.put(uri, entry);

			HashSet<Long> newHashesSet = new HashSet<Long>();
			HashSet<CacheEntry> newEntriesSet = new HashSet<CacheEntry>();

			newEntriesSet.add(entry);

			// Example: A holds {1, 2} and B holds {2, 3}. Adding B finds A through hash 2, so
			// hashes 1, 2 and 3 all map to one list [A, B].
			for (long hash : hashes) {
				newHashesSet.add(hash);

				ArrayList<CacheEntry> existingEntries = this.entriesByHash.get(hash);

				if (existingEntries != null) {
					for (CacheEntry existingEntry : existingEntries) {
						newEntriesSet.add(existingEntry);

						for (long existingHash : existingEntry.hashes) {
							newHashesSet.add(existingHash);
						}
					}
				}
			}

			// List order follows HashSet iteration, not insertion order.
			ArrayList<CacheEntry> newEntriesList = new ArrayList<CacheEntry>(newEntriesSet);

			for (long newHash : newHashesSet) {
				// Rebinding replaces the older lists of the merged entries with the new group
				// list.
				this.entriesByHash.put(newHash, newEntriesList);
			}

			if (newEntriesList.size() > 0) {
				long t = System.currentTimeMillis();

				// Notifies at most once per 1000 ms. Additions inside that window raise no call of
				// their own.
				if (t - lastNotifyTime > 1000) {
					PixeqApplication.getResultListener().onResultsChanged();
					lastNotifyTime = t;
				}
			}
		}

		return entry;
	}

	private static File findFile(Uri uri) {
		File file = null;
		try {
			// File(URI) accepts only absolute file: URIs; a content: Uri throws here, and the
			// catch leaves null.
			file = new File(new URI(uri.toString()));

			if (file.exists() && file.canRead()) {
				return file;
			}
			file = null;
		} catch (Exception ignored) {
		}

		return file;
	}

	public synchronized ArrayList<ArrayList<CacheEntry>> getHashGroups() {
		ArrayList<ArrayList<CacheEntry>> result = new ArrayList<ArrayList<CacheEntry>>();

		for (ArrayList<CacheEntry> hashGroup : this.entriesByHash.values()) {
			// There is one shallow copy per hash key, so a group whose members have three distinct
			// hashes appears three times.
			result.add((ArrayList<CacheEntry>) hashGroup.clone());
		}

		return result;
	}

	public synchronized void save() {
		File file = new File(PixeqApplication.getContext().getCacheDir(), "imagedb.cache");

		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {

			// Layout: version, entry count, then each entry as written by CacheEntry.write.
			out.writeInt(1); // version
			out.writeInt(this.entriesByUri.size());

			for (Map.Entry<Uri, CacheEntry> entry : this.entriesByUri.entrySet()) {
				entry.getValue().write(out);
			}
		} catch (Exception ignored) {
		}
	}

	public synchronized void load(final ScanCancelFlag cancelFlag) {
		File file = new File(PixeqApplication.getContext().getCacheDir(), "imagedb.cache");

		try (DataInputStream in = new DataInputStream((new FileInputStream(file)))) {

			int version = in.readInt();

			// Any other version is skipped and leaves the database as it was.
			if (version == 1) {
				int count = in.readInt();

				// Cancelling stops before the next entry, and entries already read stay in memory.
				while (count-- > 0 && !cancelFlag.cancelled) {
					readEntry(this, in);
				}
			}
		} catch (Exception ignored) {
		}
	}

	private static CacheEntry readEntry(ImageDatabase db, DataInputStream in) throws IOException {
		String uriStr = in.readUTF();

		Uri uri = Uri.parse(uriStr);
		Long[] hashes = new Long[in.readInt()];

		for (int i = 0; i < hashes.length; i++) {
			hashes[i] = in.readLong();
		}

		int width = in.readInt();
		int height = in.readInt();

		// Goes through addEntry, so groups and notifications are rebuilt. A Uri already in memory
		// keeps its current entry.
		return db.addEntry(uri, hashes, width, height);
	}
}
