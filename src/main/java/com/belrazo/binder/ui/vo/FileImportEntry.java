/*
 * Holds an id with active and enabled flags. Two entries are equal when their ids match, whatever
 * their flags, and the hash is built from the id alone, so equals and hashCode stay consistent.
 */
package com.belrazo.binder.ui.vo;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class FileImportEntry {
	/**
	 * Since equality goes by id only, any entry with id -1 equals EMPTY.
	 */
	public static final FileImportEntry EMPTY = new FileImportEntry(-1,false);
	public static final FileImportEntry MORE = new FileImportEntry(17,false);

	private int id;
	private boolean active;
	private boolean enabled;

	public FileImportEntry(int id) {
		this(id,false);
	}

	public FileImportEntry(int id, boolean active) {
		this.id = id;
		this.active = active;
	}

	public int getId() {
		return id;
	}

	/**
	 * Changing the id of an entry already used as a hash set element or map key changes its hash,
	 * so it can no longer be found there.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		FileImportEntry that = (FileImportEntry) obj;

		return new EqualsBuilder().append(id, that.id).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(id).toHashCode();
	}
}
