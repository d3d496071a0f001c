/*
 * Holds one hashed image: its Uri, the readable local file if there is one, its hash variants, and
 * the width and height recorded with them. It writes itself in the binary layout that
 * ImageDatabase.readEntry reads back.
 */
package com.cybera.pixeq.cache;

import android.net.Uri;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

public final class CacheEntry {
	public final Uri uri;
	public final File file;
	public final Long[] hashes;
	// 图片的宽高
	private int width;
	private int height;
	public CacheEntry(Uri uri, File file, Long[] hashes, int width, int height) {
		this.uri = uri;
		this.file = file;
		this.hashes = hashes;
		this.width = width;
		this.height = height;
	}

	/**
	 * Fields are written in this order: UTF Uri, hash count, each hash as a long, width, height.
	 * readEntry must read them in the same order.
	 */
	public void write(DataOutputStream out) throws IOException {
		out.writeUTF(this.uri.toString());
		out.writeInt(this.hashes.length);

		for (long hash : this.hashes) {
			out.writeLong(hash);
		}
		out.writeInt(this.width);
		out.writeInt(this.height);
	}

	/**
	 * Equality uses the Uri alone, so the HashSet in addEntry counts two entries with the same Uri
	 * as one.
	 */
	@Override
	public boolean equals(Object obj) {
		return
				this == obj ||
						(obj != null &&
								getClass() == obj.getClass() &&
								this.uri.equals(((CacheEntry) obj).uri)
						);
	}

	@Override
	public int hashCode() {
		return uri.hashCode();
	}
}
