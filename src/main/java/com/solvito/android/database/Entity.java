package com.solvito.android.database;

import java.io.Serializable;
import java.util.Map;

/**
 * base entity, base classes of all entities to be retrieved from the database. Please note that
 * final classes can never be mocked (due to the way libraries such as mockito work) and therefore
 * you should be careful about declaring a class final.
 * 
 *
 */
public abstract class Entity implements Serializable {

	private static final long serialVersionUID = -1237475039483147600L;

	@DatabaseField
	 public long oid;
	
	
	private Map<String, String> extraProperties;
	private boolean loadExtra;
	private ExtraPropertiesLoader loader;
	
	protected Entity() {
	}
	
	public long getOid() {
		return oid;
	}
	
	void setOid(final long aOid) {
		oid = aOid;
	}
	
	void setPropertiesLoader(final ExtraPropertiesLoader loader) {
		this.loader = loader;
		
	}
	
	/**
	 * Loaded once through the loader, which must be set first. The loader returns an empty map on
	 * failure, so a failed load is cached too.
	 */
	public Map<String, String> getExtraProperties() {
		if (extraProperties == null) {
			extraProperties = loader.loadExtraProperties(oid);
		}
		return extraProperties;
	}
	
    public void setExtraProperties(final Map<String, String> extraProperties) {
		this.extraProperties = extraProperties;
	}
	/**
	 * @return true if this entity should be further loaded when it's fetched
	 */
	public boolean isLoadExtra() {
		return loadExtra;
	}
	
	/**
	 * set to true if you want this entity to undergo more fetching
	 * @param loadExtra
	 */
	public void setLoadExtra(boolean loadExtra) {
		this.loadExtra = loadExtra;
	}
	public void baseInit() {
		
	}
	public void loadComplete() {
		
	}
	
	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		return equals((Entity) o);
	}

	/**
	 * so objects of the same class and id can be considered equal
	 * @param b
	 * @return
	 */
	public boolean equals(final Entity b) {
		if (this == b) {
			return true;
		}

		if (b == null || getClass() != b.getClass()) {
			return false;
		}
		
		if (oid != b.oid) {
			return false;
		}
		
		return true;
	}

	@Override
	public int hashCode() {
		// Narrowed to int, so oids that differ only above the low 32 bits share a hash code. Equal
		// entities still share hashes.
		return (int) oid;

	}
	
}
